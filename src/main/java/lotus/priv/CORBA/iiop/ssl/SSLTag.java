package lotus.priv.CORBA.iiop.ssl;

/**
 * The values of a profile's SSL security component: the association options that the target
 * supports and requires, and the target's SSL port.
 */
public class SSLTag
{
   private short targetSupports = 0;
   private short targetRequires = 0;
   private int   sslPort        = 0;

   public short getTargetSupports()
   {
      return targetSupports;
   }

   public void setTargetSupports( short value )
   {
      targetSupports = value;
   }

   public short getTargetRequires()
   {
      return targetRequires;
   }

   public void setTargetRequires( short value )
   {
      targetRequires = value;
   }

   public int getSSLPort()
   {
      return sslPort;
   }

   public void setSSLPort( int value )
   {
      sslPort = value;
   }
}
