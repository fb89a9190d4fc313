/*
 * These tests start one TLS server on a free loopback port before any test runs. Its key stores
 * are made with keytool in a temporary directory shared by all tests. Each test builds an ORB
 * whose properties name a key store and the SSL switch, then calls SSLSecurity. The profile helper
 * encodes the SSL tagged component so that tests can vary the requires and supports values, the
 * port and the byte order. The server and port are static and shared, and the server is closed
 * once after all tests.
 */
package lotus.priv.CORBA.iiop.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import lotus.priv.CORBA.iiop.Connection;
import lotus.priv.CORBA.iiop.ORB;
import lotus.priv.CORBA.iiop.Profile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.INTERNAL;

/*
 * The ORB's calls of SSLSecurity against a TLS server on localhost whose certificate the key
 * store server.jks holds; other.jks does not hold it.
 */
class SSLSecurityTest
{
   @TempDir
   static Path dir;

   static SSLServerSocket server;
   static int             port;

   /**
    * Each call runs the JDK's keytool to make a new self-signed RSA key pair for CN=localhost,
    * valid for two days, in a JKS store whose store and key password are both changeit. Two calls
    * therefore give two unrelated certificates.
    */
   static String keyStore( String name ) throws Exception
   {
      String file = dir.resolve( name + ".jks" ).toString();
      Process keytool = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair",
         "-alias", name, "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "JKS",
         "-keystore", file, "-storepass", "changeit", "-keypass", "changeit" ).inheritIO().start();
      // A non-zero exit code from keytool fails the setup before the server starts.
      assertEquals( 0, keytool.waitFor() );
      return file;
   }

   @BeforeAll
   static void startServer() throws Exception
   {
      // The server presents the key from server.jks. The ORB in the tests names the same file, so
      // the client sees the server's self-signed certificate there.
      KeyStore ks = KeyStore.getInstance( "JKS" );
      try( FileInputStream in = new FileInputStream( keyStore( "server" ) ) )
      {
         ks.load( in, "changeit".toCharArray() );
      }
      // other.jks is made only for the test whose handshake must fail.
      keyStore( "other" );
      KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
      kmf.init( ks, "changeit".toCharArray() );
      SSLContext context = SSLContext.getInstance( "TLS" );
      // Null trust managers and a null random source leave both at the JSSE defaults.
      context.init( kmf.getKeyManagers(), null, null );
      // Port 0 lets the system choose a free port, with a backlog of 50, bound to the loopback
      // address only.
      server = (SSLServerSocket)context.getServerSocketFactory().createServerSocket( 0, 50, InetAddress.getLoopbackAddress() );
      port = server.getLocalPort();
      // Each connection is accepted, handshaken and closed. Failed handshakes, such as the
      // other.jks case, are swallowed so the loop keeps serving.
      Thread accept = new Thread( () ->
      {
         while( true )
         {
            try( SSLSocket socket = (SSLSocket)server.accept() )
            {
               // The 5-second read timeout stops a client that never sends a handshake from
               // holding up the single accept thread.
               socket.setSoTimeout( 5000 );
               socket.startHandshake();
            }
            catch( Exception e )
            {
               // Once stopServer closes the socket, accept throws and this check ends the thread.
               if( server.isClosed() )
                  return;
            }
         }
      } );
      // As a daemon thread, it cannot keep the JVM alive after the tests.
      accept.setDaemon( true );
      accept.start();
   }

   @AfterAll
   static void stopServer() throws Exception
   {
      server.close();
   }

   /**
    * For the store name "missing", the key store property names a file that does not exist.
    */
   static ORB orb( String store, boolean sslEnabled )
   {
      Properties props = new Properties();
      props.setProperty( "domino.keystore", dir.resolve( store + ".jks" ).toString() );
      props.setProperty( "domino.kspassword", "changeit" );
      props.setProperty( "lotus.priv.CORBA.SSLEnabled", Boolean.toString( sslEnabled ) );
      return new ORB( props );
   }

   // A profile whose SSL component is a CDR encapsulation in that byte order
   static Profile profile( int requires, int supports, int sslPort, boolean littleEndian )
   {
      // The component is laid out as a byte-order flag (0 means big-endian), one padding byte,
      // then three 16-bit values: supports, requires and port, high byte first. For example, port
      // 40000 (0x9C40) gives the bytes 0x9C and 0x40.
      byte[] c = { 0, 0, (byte)( supports >> 8 ), (byte)supports, (byte)( requires >> 8 ), (byte)requires,
                   (byte)( sslPort >> 8 ), (byte)sslPort };
      // Little-endian sets the flag to 1 and swaps the two bytes of each value, so 40000 becomes
      // 0x40 and 0x9C.
      if( littleEndian )
         c = new byte[] { 1, 0, c[3], c[2], c[5], c[4], c[7], c[6] };
      // The profile's plain port is 1. A connection that reaches the server therefore shows the
      // component's port was used.
      return new Profile( "localhost", 1, Map.of( SSLSecurity.TAG_SSL_SEC_TRANS, c ) );
   }

   /**
    * The handshake runs on the calling thread, and the socket is closed afterwards by
    * try-with-resources. A socket that is not an SSLSocket fails the cast.
    */
   static String handshake( Socket socket ) throws Exception
   {
      try( SSLSocket sslSocket = (SSLSocket)socket )
      {
         sslSocket.startHandshake();
         return sslSocket.getSession().getCipherSuite();
      }
   }

   @Test
   void connectionToTheTagsPortCompletesTheHandshake() throws Exception
   {
      ORB orb = orb( "server", true );
      Connection conn = new SSLSecurity( orb.getORBState() ).createSSLConnection( orb, profile( 4, 4, port, false ), true );
      assertEquals( "localhost", conn.getHost() );
      assertEquals( port, conn.getPort() );
      // The ORB's connection table holds the new connection under the key host:port.
      assertSame( conn, orb.getConnectionTable().get( "localhost:" + port ) );
      // A session that never completed a handshake reports SSL_NULL_WITH_NULL_NULL, so any other
      // suite shows the handshake succeeded.
      assertNotEquals( "SSL_NULL_WITH_NULL_NULL", handshake( conn.getSocket() ) );
      // the key store read for the context is closed again
      String keyStore = dir.resolve( "server.jks" ).toFile().getCanonicalPath();
      // On Linux, /proc/self/fd lists the process's open descriptors. None may resolve to
      // server.jks once the connection is made.
      for( File fd : new File( "/proc/self/fd" ).listFiles() )
         assertNotEquals( keyStore, fd.getCanonicalPath() );
   }

   @Test
   void trustStoreWithoutTheServersCertificateFailsTheHandshake() throws Exception
   {
      ORB orb = orb( "other", true );
      Connection conn = new SSLSecurity( orb.getORBState() ).createSSLConnection( orb, profile( 4, 4, port, false ), true );
      // The connection itself is still created. The certificate is rejected only when the
      // handshake runs.
      assertThrows( SSLHandshakeException.class, () -> handshake( conn.getSocket() ) );
   }

   @Test
   void badComponentOrMissingKeyStoreIsINTERNAL()
   {
      ORB orb = orb( "server", true );
      SSLSecurity security = new SSLSecurity( orb.getORBState() );
      // A supports value of 2 against a requires value of 4 is refused with INTERNAL.
      assertThrows( INTERNAL.class, () -> security.createSSLConnection( orb, profile( 4, 2, port, false ), true ) );
      // A profile with no SSL component, and no test-port setting, is also INTERNAL.
      assertThrows( INTERNAL.class, () -> security.createSSLConnection( orb,
         new Profile( "localhost", port, Collections.emptyMap() ), true ) );
      // A key store file that does not exist fails when the connection is created, not when the
      // ORB is built.
      ORB missing = orb( "missing", true );
      assertThrows( INTERNAL.class, () -> new SSLSecurity( missing.getORBState() )
         .createSSLConnection( missing, profile( 4, 4, port, false ), true ) );
   }

   @Test
   void noConnectionWhenOnlyNullSuitesWouldDoOrSSLIsOff()
   {
      ORB orb = orb( "server", true );
      SSLSecurity security = new SSLSecurity( orb.getORBState() );
      // A requires value of 1 or 2 gives null instead of a connection.
      assertNull( security.createSSLConnection( orb, profile( 1, 4, port, false ), true ) );
      assertNull( security.createSSLConnection( orb, profile( 2, 4, port, false ), true ) );
      ORB off = orb( "server", false );
      // With SSLEnabled set to false, even a valid profile gives null.
      assertNull( security.createSSLConnection( off, profile( 4, 4, port, false ), true ) );
   }

   @Test
   void socketForHostColonPort() throws Exception
   {
      // The target is a single "host:port" string, split into host and port by SSLSecurity.
      Socket socket = new SSLSecurity( orb( "server", true ).getORBState() ).createSSLSocket( "localhost:" + port, null );
      assertEquals( port, socket.getPort() );
      handshake( socket );
   }

   @Test
   void propertiesFileTurnsDebugOnAndSetsTheTestPort() throws Exception
   {
      Path file = dir.resolve( "ssl.properties" );
      // The file sets the client test port to the live server's port, together with an SSL port of
      // 1234 and SSLDebug set to false.
      Files.write( file, ( "lotus.priv.CORBA.SSLDebug=false\nlotus.priv.CORBA.SSLClientTestPort=" + port
                           + "\nlotus.priv.CORBA.SSLPort=1234\n" ).getBytes() );
      ORB orb = orb( "server", true );
      // The URL must be on the ORB state before SSLSecurity is built from the ORB below.
      orb.getORBState().setProperty( "lotus.priv.CORBA.SSLPropertiesURL", file.toUri().toString() );

      PrintStream old = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut( new PrintStream( printed, true ) );
      Connection conn;
      try
      {
         // the test port stands in for the component, which this profile lacks
         conn = new SSLSecurity( orb ).createSSLConnection( orb, new Profile( "localhost", 1, Collections.emptyMap() ), true );
      }
      finally
      {
         System.setOut( old );
      }
      // The connection's port comes from the file's test port, not from the SSL port or the
      // profile's port 1.
      assertEquals( port, conn.getPort() );
      handshake( conn.getSocket() );
      // The test expects this trace line on standard output even though the file sets SSLDebug to
      // false.
      assertTrue( printed.toString().contains( " SSLSecurity.createSSLSocket - target_requires 4" ) );

      // A string that is not a URL is rejected with INTERNAL.
      assertThrows( INTERNAL.class, () -> new SSLSecurity( orb.getORBState() ).setPropertiesFile( "no url" ) );
   }

   @Test
   void withoutKeyStorePropertiesTheCertsConfigOfJavaHomeIsRead() throws Exception
   {
      // Without key store properties, the constructor reads dominocertsconfig from java.home. The
      // test writes that file into the temporary directory and points java.home there.
      Files.write( dir.resolve( "dominocertsconfig" ), ( "domino.keystore=" + dir.resolve( "server.jks" )
                                                        + "\ndomino.kspassword=changeit\n" ).getBytes() );
      String javaHome = System.getProperty( "java.home" );
      SSLSecurity security;
      // java.home is restored in finally because other code, such as the keytool path, reads it.
      // The later successful handshake shows the settings were read in the constructor.
      System.setProperty( "java.home", dir.toString() );
      try
      {
         security = new SSLSecurity( new Properties() );
      }
      finally
      {
         System.setProperty( "java.home", javaHome );
      }
      handshake( security.createSSLSocket( "localhost:" + port, null ) );
   }

   @Test
   void sslPortIsTheTagsPortInEitherByteOrderElseZero()
   {
      SSLSecurity security = new SSLSecurity( orb( "server", true ).getORBState() );
      // Port 40000 must decode the same whether the component is big-endian or little-endian.
      assertEquals( 40000, security.getSSLPort( profile( 4, 4, 40000, false ) ) );
      assertEquals( 40000, security.getSSLPort( profile( 4, 4, 40000, true ) ) );
      // A profile without the SSL component gives port 0.
      assertEquals( 0, security.getSSLPort( new Profile( "localhost", 1, Collections.emptyMap() ) ) );
      // A 5-byte component is too short to hold the port, so the result is also 0.
      assertEquals( 0, security.getSSLPort( new Profile( "localhost", 1,
         Map.of( SSLSecurity.TAG_SSL_SEC_TRANS, new byte[] { 0, 0, 0, 4, 0 } ) ) ) );
   }
}
