package lotus.priv.CORBA.iiop;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The ORB's state as its parts read it: the properties it was made with, whether it uses SSL
 * (lotus.priv.CORBA.SSLEnabled=true), the URL of its SSL properties file
 * (lotus.priv.CORBA.SSLPropertiesURL), and its open connections by "host:port".
 */
public class ORB
{
   private Properties orbState;
   private Hashtable<String, Connection> connectionTable = new Hashtable<String, Connection>();

   public ORB( Properties props )
   {
      orbState = props;
   }

   public Properties getORBState()
   {
      return orbState;
   }

   public String getSSLPropertiesURL()
   {
      return orbState.getProperty( "lotus.priv.CORBA.SSLPropertiesURL" );
   }

   public boolean SSLSecurityIsEnabled()
   {
      return Boolean.parseBoolean( orbState.getProperty( "lotus.priv.CORBA.SSLEnabled" ) );
   }

   public Hashtable<String, Connection> getConnectionTable()
   {
      return connectionTable;
   }
}
