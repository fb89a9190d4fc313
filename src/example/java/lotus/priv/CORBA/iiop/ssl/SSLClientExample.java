package lotus.priv.CORBA.iiop.ssl;

import java.net.Socket;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

import lotus.priv.CORBA.iiop.Connection;
import lotus.priv.CORBA.iiop.ORB;
import lotus.priv.CORBA.iiop.Profile;

/**
 * Example of the ORB's side: makes an ORB and a profile whose SSL component names the given
 * association options and SSL port, asks SSLSecurity for a connection and a socket, completes
 * their handshakes and prints what came back.
 *
 * Arguments: key store, password, host, SSL port, target requires, target supports.
 */
public class SSLClientExample
{
   public static void main( String[] args ) throws Exception
   {
      Properties props = new Properties();
      props.setProperty( "domino.keystore", args[0] );
      props.setProperty( "domino.kspassword", args[1] );
      props.setProperty( "lotus.priv.CORBA.SSLEnabled", "true" );
      ORB orb = new ORB( props );

      String host     = args[2];
      int    port     = Integer.parseInt( args[3] );
      int    requires = Integer.parseInt( args[4] );
      int    supports = Integer.parseInt( args[5] );

      // The SSL component: a big endian CDR encapsulation of three shorts
      byte[] component = { 0, 0, (byte)( supports >> 8 ), (byte)supports,
                           (byte)( requires >> 8 ), (byte)requires,
                           (byte)( port >> 8 ), (byte)port };
      Profile profile = new Profile( host, port, Map.of( SSLSecurity.TAG_SSL_SEC_TRANS, component ) );

      SSLSecurity security = new SSLSecurity( orb.getORBState() );
      try
      {
         Connection conn = security.createSSLConnection( orb, profile, true );
         if( conn == null )
         {
            System.out.println( "connection: null" );
         }
         else
         {
            System.out.println( "connection: " + conn.getHost() + ":" + conn.getPort() + " "
                                + handshake( conn.getSocket() ) );
         }
         Socket socket = security.createSSLSocket( host + ":" + port, null );
         System.out.println( "socket: " + socket.getInetAddress().getHostName() + ":"
                             + socket.getPort() + " " + handshake( socket ) );
      }
      catch( Exception e )
      {
         System.out.println( e );
         System.exit( 1 );
      }
   }

   // Complete the handshake and return the cipher suite agreed
   private static String handshake( Socket socket ) throws Exception
   {
      SSLSocket sslSocket = (SSLSocket)socket;
      sslSocket.startHandshake();
      String suite = sslSocket.getSession().getCipherSuite();
      sslSocket.close();
      return suite;
   }
}
