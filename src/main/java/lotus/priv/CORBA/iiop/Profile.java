package lotus.priv.CORBA.iiop;

import java.util.Hashtable;
import java.util.Map;

/**
 * An IIOP profile: the host and port of an object, and its tagged components by tag.
 */
public class Profile
{
   private String host;
   private int    port;
   private Hashtable<Integer, byte[]> taggedComponents = new Hashtable<Integer, byte[]>();

   public Profile( String host, int port, Map<Integer, byte[]> components )
   {
      this.host = host;
      this.port = port;
      taggedComponents.putAll( components );
   }

   public String getHost()
   {
      return host;
   }

   public int getPort()
   {
      return port;
   }

   /**
    * The bytes of the component with that tag, or null when the profile has none.
    */
   public byte[] getTaggedComponent( int tag )
   {
      return taggedComponents.get( tag );
   }
}
