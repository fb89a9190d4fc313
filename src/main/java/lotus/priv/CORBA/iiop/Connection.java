package lotus.priv.CORBA.iiop;

import java.net.Socket;

/**
 * A connection of the ORB: the host and port it reached and its socket.
 */
public class Connection
{
   private String       host;
   private int          port;
   private Socket       socket;

   public Connection( String host, int port, Socket socket )
   {
      this.host   = host;
      this.port   = port;
      this.socket = socket;
   }

   public String getHost()
   {
      return host;
   }

   public int getPort()
   {
      return port;
   }

   public Socket getSocket()
   {
      return socket;
   }
}
