package lotus.priv.CORBA.iiop;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

/**
 * An IIOP connection over a socket, whose streams are the socket's; it enters itself in the
 * ORB's connection table under "host:port".
 */
public class IIOPConnection extends Connection
{
   public IIOPConnection( ORB orb, String host, int port, Socket socket, InputStream in,
                          OutputStream out, boolean client,
                          Hashtable<String, Connection> connectionTable )
   {
      super( host, port, socket );
      connectionTable.put( host + ":" + port, this );
   }
}
