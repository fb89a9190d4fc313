/*
 * Opens TLS sockets and IIOP connections for an ORB, using a JKS key store and the SSL tagged
 * component of a target profile. The key store path and password live in sslProperties: the
 * constructors take them from the caller's properties or from a certs config file under java.home,
 * and readPropertiesFile layers a URL-loaded file over them, which can also set debug mode, a
 * client test port and a server SSL port. createSSLContext loads the key store as trust material.
 * The Profile-based createSSLSocket variants read supports, requires and port through
 * getSSLComponentTagValues, reject requires above supports, open or adopt a socket, and keep it
 * only if modifyCiphersWithAssocOpt finds a matching cipher suite. createSSLConnection wraps such
 * a socket in an IIOPConnection, and most failures surface as CORBA INTERNAL.
 */
package lotus.priv.CORBA.iiop.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import lotus.priv.CORBA.iiop.CDRInputStream;
import lotus.priv.CORBA.iiop.Connection;
import lotus.priv.CORBA.iiop.IIOPConnection;
import lotus.priv.CORBA.iiop.ORB;
import lotus.priv.CORBA.iiop.Profile;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.SystemException;

public class SSLSecurity
{
   /**
    * Component id passed to Profile.getTaggedComponent to find the SSL security data of a profile.
    */
   public static final int TAG_SSL_SEC_TRANS = 20;


   /**
    * These three hold property keys, and for the last one a file name under java.home, not the key
    * store path or password themselves.
    */
   private String  CLIENT_KEY_STORE          = "domino.keystore";
   private String  CLIENT_KEY_STORE_PASSWORD = "domino.kspassword";
   private String  CLIENT_CERTS_CONFIG       = "dominocertsconfig";
   /**
    * Replaced as a whole by readPropertiesFile and setProperties; createSSLContext reads the key
    * store entries from it.
    */
   private Properties sslProperties          = null;
   private String    sslPropertiesFile       = null;
   /**
    * Also switched on by readPropertiesFile whenever the SSLDebug property is present; nothing
    * here switches it off except setDebug(false).
    */
   private boolean  sslDebug                 = false;
   /**
    * Only consulted in debug mode; 0 means no test port, so the profile's real tag is used.
    */
   private int      sslClientTestPort        = 0;
   /**
    * Server SSL port parsed from the properties file; stays 0 when the property is absent or not a
    * number.
    */
   private int      sslPort                  = 0;



   public void setDebug( boolean value )
   {
      sslDebug = value;
   }

   
   /**
    * Takes the key store entries from props only when both are present; otherwise both come from
    * the certs config file, so a caller giving just one of them has it ignored.
    */
   public SSLSecurity( Properties props )
   {
      // Create property object
      sslProperties = new Properties();
    
      if( (props == null) || 
          ( props.getProperty( CLIENT_KEY_STORE ) == null ) || 
          ( props.getProperty( CLIENT_KEY_STORE_PASSWORD ) == null ) )
      {
         // A missing or unreadable config file is only printed, which leaves the key store entries
         // unset; createSSLContext then fails and throws INTERNAL.
         try
         {
            // Key store filename and password not given; read them from the
            // certs config file in java.home
              String fname = System.getProperty( "java.home") + File.separator + CLIENT_CERTS_CONFIG;
              Properties tempP = new Properties();
              // try-with-resources closes the config file even when load throws.
              try( FileInputStream fin = new FileInputStream( fname ) )
              {
                 tempP.load( fin );
              }
  
            //
            // Place key store information into the SSL properties object
            //
            sslProperties.put( CLIENT_KEY_STORE, tempP.getProperty(CLIENT_KEY_STORE) );
            sslProperties.put( CLIENT_KEY_STORE_PASSWORD, tempP.getProperty(CLIENT_KEY_STORE_PASSWORD) );
         }
         catch( FileNotFoundException fne )
         {
            fne.printStackTrace();
         }
         catch( IOException e )
         {
            e.printStackTrace();
         }
      }
      else
      {
         sslProperties.put( CLIENT_KEY_STORE, props.getProperty( CLIENT_KEY_STORE ) );
         sslProperties.put( CLIENT_KEY_STORE_PASSWORD, props.getProperty( CLIENT_KEY_STORE_PASSWORD ) );
      }
   }
   
   
   public SSLSecurity( ORB orb ) throws SystemException
   {
      // Seeds the key store entries from the ORB state first, so the properties file read next is
      // layered on top of them.
      this( orb.getORBState() );
      
      // Read SSL properties file
      
      try
      {
         // The String overload also records the URL string as the current properties file; any
         // read failure aborts construction with INTERNAL.
         readPropertiesFile( orb.getSSLPropertiesURL() );
      }
      catch( java.net.MalformedURLException e )
      {
         System.out.println( " SSLSecurity.readPropertiesFile - "
                           + "MalformedURLException, URL was "
                           + orb.getSSLPropertiesURL().toString() );

         throw new INTERNAL();
      }
      catch( java.io.IOException e )
      {
         System.out.println( " SSLSecurity.readPropertiesFile - IOException" );
         throw new INTERNAL();
      }
   }

   
   /**
    * Loads the JKS key store named in sslProperties and uses the same store to initialise the
    * trust manager factory, so its certificates become the trusted peers; key managers and random
    * source are left to the provider defaults.
    */
   public SSLContext createSSLContext()
      throws SystemException
   {
      SSLContext sslContext = null;

      try
      {
         // Get SSL context
         //
         sslContext = SSLContext.getInstance( "TLS" );

         //
         // Place information into key store
         //
         KeyStore ks = KeyStore.getInstance( "JKS" );
        
         String keyStore = sslProperties.getProperty( CLIENT_KEY_STORE );
         String keyPW = sslProperties.getProperty( CLIENT_KEY_STORE_PASSWORD );
 
         // A missing key store is only logged here; the load below then fails and ends in the
         // catch, as does a missing password.
         if( (keyStore == null) && sslDebug )
            System.out.println( " SSLSecurity.createSSLContext() - No SSL Key store" );
             
         //
         // Intialize the key store ( just load it )
         //
         try( FileInputStream ksin = new FileInputStream( keyStore ) )
         {
            ks.load( ksin, keyPW.toCharArray() );
         }
        
         //
         // Create a trust manager using the key store.
         //
         TrustManagerFactory trustManagerFactory =
            TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
         trustManagerFactory.init( ks );
        
         //
         // Create an SSL Context using the trust manager.
         //
         sslContext.init( null, trustManagerFactory.getTrustManagers(), null );
      }

      catch( Exception e )
      {
         // Every failure, from an unknown algorithm to a wrong password, is printed and turned
         // into INTERNAL, so callers see one exception type.
         if( sslDebug )
            System.out.println( " SSLSecurity.createSSLContext() - Fail to create SSLContext " );
         e.printStackTrace();
         throw new INTERNAL();
      }

      return sslContext;
   }


   /**
    * Steps run in a fixed order: read the tag, check requires against supports, build a context,
    * open a socket to the tag's SSL port, then filter cipher suites; the socket is returned only
    * when at least one enabled suite fits the required options, otherwise it is closed and null
    * returned.
    */
   public Socket createSSLSocket(Profile iop, boolean useClientMode )
      throws SystemException
   {
      SSLSocket sslSocket   = null;
      SSLContext sslContext = null;          // Context to create SSL Socket 
     
      SSLTag sslTag = new SSLTag();
     
      //
      // Read component tag information
      //
      try
      {
         // Any failure while reading the tag, IOException or CORBA exception, becomes INTERNAL
         // below.
         getSSLComponentTagValues( iop, sslTag );

         if( sslDebug )
         {
            System.out.println( " SSLSecurity.createSSLSocket - target_requires "
                              + sslTag.getTargetRequires() );
            
            System.out.println( "                             - target_supports "
                              + sslTag.getTargetSupports() );
            
            System.out.println( "                             - ssl port "
                              + sslTag.getSSLPort() );
         }
      }

      catch( Exception e )
      {
         if( sslDebug )
            System.out.println( " SSLSecurity.createSSLSocket - Bad or "
                              + "non-exixtant SSL component tag. " + e );
         throw new INTERNAL();
      }

      //
      // Make sure target requires does not exceed target supports.
      // If this happens, don't know what SSL cipher suites to use.
      //
      if( sslTag.getTargetRequires() > sslTag.getTargetSupports() )
      {
         // The masks are compared as plain numbers, not bit by bit: supports 6 with requires 4
         // passes, while supports 2 with requires 4 fails.
         if( sslDebug )
         {
            System.out.println( " SSLSecurity.createSSLSocket - AssociationOption"
                              + " target_requires exceeds target_supports." );
            
            System.out.println( " SSLSecurity.createSSLSocket - Unable to determine"
                              + " SSL cipher suites to use." );
         }
         throw new INTERNAL();
      }
      
      //
      // Create an SSL Context
      //
      try
      {
         sslContext = createSSLContext();
      }
      catch( SystemException se )
      {
         if( sslDebug )
            System.out.println( " SSLSecurity.createSSLSocket - " +
                                "SystemException from createSSLContext() " + se );
         throw se;
      }

      // Create an SSL Socket
      try
      {

         String hostToConnect = iop.getHost();
         
         if( sslDebug )
         {
            System.out.println(" SSLSecurity.createSSLSocket - host "
                              + hostToConnect       + ", sslPort " +
                                sslTag.getSSLPort() + ", client "  +
                                useClientMode       + ", port "    +
                                iop.getPort() );
         }
         
         if( useClientMode )
         {
            // Connects to the port from the tag, or the debug test port, not to iop.getPort(),
            // which is only logged; the two branches differ only in the mode flag.
            sslSocket = (SSLSocket)sslContext.getSocketFactory().createSocket(hostToConnect,
                                                                            sslTag.getSSLPort());
            // The mode must be set before the first read or write starts the handshake, or JSSE
            // rejects the change.
            sslSocket.setUseClientMode( true );
         }
         else
         {
            sslSocket = (SSLSocket)sslContext.getSocketFactory().createSocket(hostToConnect,
                                                                            sslTag.getSSLPort());
            sslSocket.setUseClientMode( false );
         }
      }

      catch( SSLException se )
      {
         if( sslDebug )
            System.out.println( " SSLSecurity.createSSLSocket - " +
                                "SSLException from SSLSocket() " +  se);
         throw new INTERNAL();
      }

      catch( UnknownHostException uhe )
      {
         if( sslDebug )
            System.out.println(" SSLSecurity.createSSLSocket - " +
                               "UnknownHostException from SSLSocket() " + uhe);
         throw new INTERNAL();
      }

      catch( IOException ioe )
      {
         if( sslDebug )
            System.out.println(" SSLSecurity.createSSLSocket - " +
                               "IOException from SSLSocket() " + ioe );
         throw new INTERNAL();
      }

      catch( java.lang.Exception e )
      {
         // Unlike the specific catches, this one prints the stack trace even outside debug mode.
         e.printStackTrace();
         throw new INTERNAL();
      }

      // Modify cipher suites based upon assoc options
      String chosenCipherSuite =
            modifyCiphersWithAssocOpt( sslTag.getTargetRequires(),
                                       sslSocket.getEnabledCipherSuites() );
           
      // Only emptiness of the chosen list matters: requires 4 (Confidentiality) accepts every
      // enabled suite, while requires 1 with no WITH_NULL_NULL suite enabled gives "", so the
      // socket is dropped.
      if( chosenCipherSuite.length() > 0 )
      {
         if( sslDebug )
         {
            System.out.println(" SSLSecurity.createSSLSocket - SSLSocket created. Exiting " );
         }
         return sslSocket;
      }
      if( sslDebug )
      {
         System.out.println(" SSLSecurity.createSSLSocket - Negotiated cipher suite does"
                          + " not meet minimum security requirements. " );
         System.out.println(" SSLSecurity.createSSLSocket - SSLSocket not created. " );
      }
      try
      {
         // Close failures are ignored because the socket is discarded either way.
         sslSocket.close();
      }
      catch( Exception e )
      {}
      return null;
   }



   /*
    * createSSLSocket (#2): uses the given socket and/or SSL context if supplied
    */

   public Socket createSSLSocket(Profile iop ,
                                 boolean useClientMode ,
                                 Socket socket ,
                                 SSLContext sslcontext )
      throws SystemException
   {
      // Same flow as the two-argument variant, but a caller-supplied context and/or an already
      // open socket is used instead of creating new ones.
      Socket            sslSocket  = null;
      SSLContext        sslContext = null;          // Context to create SSL Socket 
     
      SSLTag sslTag = new SSLTag();
     
      //
      // Read component tag information
      //
      try
      {
         getSSLComponentTagValues( iop, sslTag );
      }

      catch( Exception e )
      {
         if( sslDebug )
            System.out.println( " SSLSecurity.createSSLSocket - Bad or non-exixtant SSL component tag. " + e );
         throw new INTERNAL();
      }

      //
      // Make sure target requires does not exceed target supports.
      // If this happens, don't know what SSL cipher suites to use.
      //
      if( sslTag.getTargetRequires() > sslTag.getTargetSupports() )
      {
         if( sslDebug )
         {
            System.out.println( " SSLSecurity.createSSLSocket - AssociationOption target_requires exceeds target_supports." );
            System.out.println( " SSLSecurity.createSSLSocket - "
                                + "Unable to determine SSL cipher suites to use." );
         }
         throw new INTERNAL();
      }
      
      //
      // Create an SSL Context
      //
      if( sslcontext == null )
      {
         // A new context is built only when the caller passed none; a supplied context is used as
         // given.
         try
         {
            sslContext = createSSLContext();
         }
         catch( SystemException se )
         {
            if( sslDebug )
               System.out.println( " SSLSecurity.createSSLSocket - SystemException from createSSLContext() " + se );
            throw se;
         }
      }
      else
         sslContext = sslcontext;


      // A supplied socket must already be an SSLSocket; any other Socket makes the cast throw
      // ClassCastException, which is not caught here.
      if( socket != null )
      {
         if( sslDebug )
            System.out.println( " SSLSecurity.createSSLSocket - socket " +
                           socket + ", client " + useClientMode );

         if( useClientMode )
         {
            sslSocket = (SSLSocket)socket;
            ( (SSLSocket)sslSocket ).setUseClientMode( true );
         }
         else
         {
            sslSocket = (SSLSocket)socket;
            ( (SSLSocket)sslSocket ).setUseClientMode( false );
         }
      }
      else
      {
         // Only here is a new connection opened, to the tag's SSL port; runtime exceptions other
         // than the three caught below reach the caller unchanged.
         String hostToConnect = iop.getHost();
      
         if( sslDebug )
         {
            System.out.println(" SSLSecurity.createSSLSocket - host " +
                                hostToConnect + ", sslPort " +
                                sslTag.getSSLPort() + ", client " +
                                useClientMode + ", port " + iop.getPort() );
         }
         // Create an SSL Socket
         try
         {
            if( useClientMode )
            {
               sslSocket = sslContext.getSocketFactory().createSocket(hostToConnect, 
                                                                   sslTag.getSSLPort());
               ( (SSLSocket)sslSocket ).setUseClientMode( true );
            }
            else
            {
               sslSocket = sslContext.getSocketFactory().createSocket(hostToConnect,
                                                                   sslTag.getSSLPort());
               ( (SSLSocket)sslSocket ).setUseClientMode( false );
            }
         }
         catch( SSLException se )
         {
            if( sslDebug )
               System.out.println( " SSLSecurity.createSSLSocket - " + "SSLException from SSLSocket() " +  se);
            throw new INTERNAL();
         }

         catch( UnknownHostException uhe )
         {
            if( sslDebug )
               System.out.println( " SSLSecurity.createSSLSocket - UnknownHostException from SSLSocket() " + uhe);
            throw new INTERNAL();
         }

         catch( IOException ioe )
         {
            if( sslDebug )
               System.out.println( " SSLSecurity.createSSLSocket - IOException from SSLSocket() " + ioe );
            throw new INTERNAL();
         }
      }

      // Modify cipher suites based upon assoc options
      String chosenCipherSuite =
            modifyCiphersWithAssocOpt( sslTag.getTargetRequires(),
                                 ( (SSLSocket)sslSocket ).getEnabledCipherSuites() );
           
      // Same acceptance rule as the first variant: an empty cipher list closes the socket and
      // returns null.
      if( chosenCipherSuite.length() > 0 )
      {
         if( sslDebug )
            System.out.println(" SSLSecurity.createSSLSocket - SSLSocket created. Exiting " );
         return sslSocket;
      }
      if( sslDebug )
      {
         System.out.println(" SSLSecurity.createSSLSocket - Negotiated cipher suite does"
                          + " not meet minimum security requirements. " );
         System.out.println(" SSLSecurity.createSSLSocket - SSLSocket not created. " );
      }
      try
      {
         sslSocket.close();
      }
      catch( Exception e )
      {}
      return null;
   }



   //
   // The host name may carry a ":port" suffix; the default port is 443.
   //
      
   public Socket createSSLSocket( String hostname, String [] args )
            throws java.io.IOException, java.net.UnknownHostException,
                   java.lang.ClassNotFoundException, java.lang.InstantiationException,
                   java.lang.IllegalAccessException
   {
      // No tag, no association options and no cipher filtering here: it just connects in client
      // mode to host and port, and createSSLContext failures reach the caller as INTERNAL.
      int sslport           = 443;
      SSLSocket sslSocket   = null;
      SSLContext sslContext = null;          // Context to create SSL Socket 

      int colon = hostname.indexOf(':');
      if( colon == -1 )
         sslport = 443;
      else
      {
         try
         {
            // "host:8443" yields port 8443 and host "host"; for "host:abc" parsing fails first, so
            // the port falls back to 443 while the host keeps its ":abc" suffix.
            sslport = Integer.parseInt(hostname.substring(colon + 1));
            hostname = hostname.substring(0,colon);
            
            if( sslDebug )
            {
               System.out.println(" SSLSecurity: set host to " + hostname );
               System.out.println(" SSLSecurity: set SSL port to " + sslport );
            }
         }
         catch( NumberFormatException e )
         {
            if( sslDebug )
               System.out.println(" SSLSecurity: Error converting " + hostname );

            sslport = 443;
         }
      }

      sslContext = createSSLContext();

      sslSocket = (SSLSocket)sslContext.getSocketFactory().createSocket(hostname, sslport);

      sslSocket.setUseClientMode( true );

      return sslSocket;
   }


   
   /**
    * Returns null both when the ORB has SSL disabled and when createSSLSocket rejected the cipher
    * suites; the connection records the profile's host but the socket's actual SSL port.
    */
   public Connection createSSLConnection( ORB orb,
                                          Profile iop,
                                          boolean makeClientConn )
                     throws SystemException
   {
      Socket socket   = null;
      IIOPConnection conn   = null;

      // Make sure ssl is enabled
      if( !orb.SSLSecurityIsEnabled() )
      {
         if( sslDebug )
            System.out.println(" SSLSecurity.createSSLConnection. Configuration not using SSL. Exiting " );
         return null;
      }
      else
         if( sslDebug )
            System.out.println(" SSLSecurity.createSSLConnection. Configuration using SSL " );

      try
      {   
         
         // Client or server mode of the socket follows makeClientConn, which is also passed to the
         // connection.
         socket = createSSLSocket(iop, makeClientConn);
         
         if( socket != null )
         {   
            conn = new IIOPConnection(orb,
                                      iop.getHost(),
                                      socket.getPort(),
                                      socket,
                                      socket.getInputStream(),
                                      socket.getOutputStream(),
                                      makeClientConn,
                                      orb.getConnectionTable() );
         }
      }
   
      catch( Exception e )
      {
         if( sslDebug )
            System.out.println( "            .createSSLConnection - "
                                 + "Unable to create IIOPConnection with SSLSocket." );
         // Closing here keeps a socket from leaking when stream access or connection setup fails
         // after it was opened.
         if( socket != null )
         {
            try
            {
               socket.close();
            }
            catch( Exception se )
            {}
         }
         throw new INTERNAL();
      }
      return( conn );
   }




   
   ////////////////////////////////////////////////////////////////////////
   //
   // Read in properties file.  Properties are added, not replaced.
   //
   
   protected void readPropertiesFile( String propertiesURL )
             throws java.net.MalformedURLException, java.io.IOException
   {
      // The URL is parsed before anything is read, so a malformed string throws and leaves all
      // state unchanged.
      readPropertiesFile( new URL( propertiesURL ) );
      // Overwrites the value set by the URL overload with the caller's exact string.
      sslPropertiesFile = propertiesURL;
   }

   /**
    * Loads the file into a new Properties whose defaults are the current sslProperties, so file
    * values shadow older ones while keys missing from the file still resolve through the defaults
    * chain.
    */
   protected void readPropertiesFile( URL propertiesURL )
             throws java.net.MalformedURLException, java.io.IOException
   {
      InputStream in   = null ;

      //
      // Open property file and read in properties.
      //
      in = propertiesURL.openStream();

      //
      //  Create properties object, but add new properties to the existing ones.
      //
      Properties tempProp = new Properties( sslProperties ) ;
      // The stream is closed whether or not load succeeds; a failed load throws before any field
      // changes.
      try
      {
         tempProp.load( in );
      }
      finally
      {
         in.close();
      }
      
      String prop_str;

      //
      // Determine if we are in SSL debug mode. If so, and the altenative
      // client-side test port is specified, grab it, too.
      //
      prop_str = tempProp.getProperty( "lotus.priv.CORBA.SSLDebug" );

      // Presence alone counts: any value, even "false", turns debug mode on.
      if( prop_str != null )
      {
         sslDebug = true;
         
         // The test port is only read in debug mode, and a value that does not parse leaves the
         // previous port in place.
         prop_str = tempProp.getProperty( "lotus.priv.CORBA.SSLClientTestPort" );

         if( prop_str != null )
         {
            try
            {
               sslClientTestPort = Integer.parseInt( prop_str );
            }
            catch( Exception e )
            {}
         }
      }

      //
      // The sslPort is the SSL port of a server.
      //

      prop_str = tempProp.getProperty( "lotus.priv.CORBA.SSLPort" );

      if( prop_str != null )
      {
         try
         {
            sslPort = Integer.parseInt( prop_str );
         }
         catch( NumberFormatException nfe )
         {
            if( sslDebug )
               System.out.println( "SSLSecurity.readPropertiesFile - NumberFormatException on sslPort" );
         }
      }

      // Each call wraps the previous object as defaults, so repeated loads form a chain rather
      // than merging into one table.
      sslProperties = tempProp;

      sslPropertiesFile = propertiesURL.toString();
   }


   ////////////////////////////////////////////////////////////////////////
   //
   // Read the SSL Component Tag of the profile passed in.  Tag infomation
   // consists of TargetSupports, TargetRequires, and the SSLPort.
   //
   
   public void getSSLComponentTagValues( Profile iop, SSLTag sslTag )
          throws IOException
   {
      // Fills sslTag with the target supports mask, target requires mask and SSL port; callers use
      // it before opening any socket.
      byte[] sslctagvalues;
   
      // In debug mode a configured client test port overrides the tag

      if( sslDebug && (sslClientTestPort != 0) )
      {
         // The profile's tag is ignored here: both masks become 4 (Confidentiality), so every
         // enabled cipher suite passes the filter and the socket goes to the test port.
         sslTag.setTargetSupports( (short)4 );
         sslTag.setTargetRequires( (short)4 );
         sslTag.setSSLPort( sslClientTestPort );
         return;
      }

      else
      {
         // The component is a CDR encapsulation: an endian flag, then supports, requires and port
         // as shorts, in that order.
         sslctagvalues = iop.getTaggedComponent( TAG_SSL_SEC_TRANS );
      
         try
         {
            CDRInputStream cdris = new CDRInputStream( null,
                                                       sslctagvalues,
                                                       sslctagvalues.length );
            // Consume the endian flag
            cdris.consumeEndian();

            // Extract values
            sslTag.setTargetSupports( cdris.read_short() );
            sslTag.setTargetRequires( cdris.read_short() );
            // The port is an unsigned short, so 40000 stays 40000.
            sslTag.setSSLPort( cdris.read_short() & 0xffff );

            return;
         }

         catch( SystemException se )
         {
            // Only CORBA system exceptions are logged and rethrown here; other exceptions pass up
            // unchanged.
            if( sslDebug )
               System.out.println( "SSLSecurity.getSSLComponentTagValues - "
                                 + "Exception while reading SSL component tag" );
            throw se;
         }
      }
   }

   ////////////////////////////////////////////////////////////////////////
   //
   // Return SSL port of the profile passed in, or 0 if it cannot be read.
   //
   
   public int getSSLPort( Profile iop )
   {
      // Returns the debug test port when that override is active, and 0 for any read failure, so 0
      // cannot be told apart from a missing tag.
      SSLTag sslTag = new SSLTag();
      try
      {
         getSSLComponentTagValues( iop, sslTag );
         
         return( sslTag.getSSLPort() );
      }
      catch( Exception e )
      {
         return 0;
      }
   }




/////////////////////////////////////////////////////////////////////////////
//
// struct CipherOptions
// {
//    field Options
//    NoProtection ( bit 0 )                         -
//    Integrity  (bit 1)                             -
//    Confidentiality ( bit 2 )                      -
//    DetectReplay ( bit 3 )                         -
//    Noplay         ( bit 4 )                       - ? No Play ?
//    DetectMisordering ( bit 5 )                    -
//    EstablishTrustInTarget ( bit 6 )               x
//    EstablishTrustInClient ( bit 7 )               x
//    ----- Off Limits below this line ---------
///////////////////////////////////////////////////////////////////////////

   public String modifyCiphersWithAssocOpt( short assocOpt, String [] cipherSuites )
   {
      // Builds a space-separated list of acceptable suites; the else-if chain adds each suite at
      // most once, and only bits 0 to 2 of assocOpt are checked.
      StringBuffer chosenCiphers = new StringBuffer();
      String       ciphersuite;
      
      for( int x = 0 ; x < cipherSuites.length ; x++ )
      {
         // With assocOpt 2, "TLS_RSA_WITH_NULL_SHA" matches WITH_NULL and is kept, but
         // "TLS_RSA_WITH_AES_128_CBC_SHA" is skipped, giving "TLS_RSA_WITH_NULL_SHA " with a
         // trailing space.
         ciphersuite=cipherSuites[x];
         // 
         // For now, just check for protection/"WITH_NULL_NULL" description
         // and availability.  Other factors have not been identified.
         //
         
         // NoProtection (0) bit 0
         if( ((assocOpt & 0x1) != 0) &&
             (ciphersuite.indexOf("WITH_NULL_NULL") != -1) )
         {
            chosenCiphers.append( ciphersuite );
            chosenCiphers.append( " " );
         }

         // Integrity (1)
         else if( ((assocOpt & 0x2) != 0) &&
                  (ciphersuite.indexOf("WITH_NULL") != -1) )
         {
            chosenCiphers.append( ciphersuite );
            chosenCiphers.append( " " );
         }

         // Confidentiality/Privacy (2)
         else if( (assocOpt & 0x4) != 0 )
         {
            chosenCiphers.append( ciphersuite );
            chosenCiphers.append( " " );
         }
      }

      // Convert string buffer to string and return
      return chosenCiphers.toString();
   }


   
   public void addProperty( String propertyName, String propertyValue )
   {
      // Writes into the current top layer, so a later readPropertiesFile still sees the value
      // through its defaults unless the file overrides it.
      sslProperties.setProperty( propertyName, propertyValue );
   }

   public void setProperties( Properties p )
   {
      // Null is ignored; otherwise the whole object, including any defaults chain, is replaced.
      if( p != null )
         sslProperties = p;
   }

   public Properties getProperties()
   {
      // Returns the live object, so changes made through it affect this instance directly.
      return sslProperties;
   }

   /**
    * Unlike the ORB constructor, failure messages here are printed only in debug mode before
    * INTERNAL is thrown.
    */
   public void setPropertiesFile( String sslPropertiesURL )
          throws SystemException
   {
      try
      {
         readPropertiesFile( sslPropertiesURL );
      }
      catch( java.net.MalformedURLException e )
      {
         if( sslDebug )
            System.out.println( " SSLSecurity.setPropertiesFile - "
                              + "MalformedURLException, URL was "
                              + sslPropertiesURL );
         throw new INTERNAL();
      }
      catch( java.io.IOException e )
      {
         if( sslDebug )
            System.out.println( " SSLSecurity.setPropertiesFile - IOException" );
         throw new INTERNAL();
      }
   }

   public String getPropertiesFile()
   {
      // The last properties URL string loaded, or null if none has been read yet.
      return sslPropertiesFile;
   }
   
}
