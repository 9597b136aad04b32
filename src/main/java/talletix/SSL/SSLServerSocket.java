package talletix.SSL;

import talletix.MD5RandomBitsSource;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * This class extends the JDK ServerSocket class which is used to accept SSL
 * connections from clients.  After a server socket is created, connections
 * can be obtained after calls to the accept() method.  Client connections
 * are returned as SSLSocket objects, and use of these allows SSL I/O.
 */

public class SSLServerSocket extends ServerSocket {

  ServerSocket ssocket;
  SSLParams params;
  MD5RandomBitsSource rng;

  /**
   * Creates an SSL server socket listening on the given port.
   */
  public SSLServerSocket(int port) throws IOException { 
    this(port, new SSLParams()); 
  }

  /**
   * Creates an SSL server socket with the given parameters listening on the
   * given port.
   */
  public SSLServerSocket(int port, SSLParams p) throws IOException {
    super(port);
    params = p;
    rng = new MD5RandomBitsSource();
    rng.seed();
    params.setRNG(rng);
    if (params.resumableSessions)
      params.sessionCache = new Hashtable();
  }

  /**
   * Creates an SSL server socket listening on the given port with a given
   * queue length.
   */
  public SSLServerSocket(int port, int count) throws IOException { 
    this(port, count, new SSLParams());
  }

  /**
   * Creates an SSL server socket with the given parameters.  The socket 
   * listens on the given port with a given queue length.
   */
  public SSLServerSocket(int port, int count, SSLParams p) throws IOException {
    super(port, count);
    params = p;
    rng = new MD5RandomBitsSource();
    rng.seed();
    params.setRNG(rng);
    if (params.resumableSessions)
      params.sessionCache = new Hashtable();
  }
    
  /**
   * Implementation of the JDK method to accept a connection to the socket.
   * The plain connection (without the handshake) is made first, then the
   * handshake is performed giving authentication and a secure channel.
   */
  public Socket accept() throws IOException {
    SSLSocket socket = (SSLSocket)acceptNoHandshake();
    socket.performAcceptHandshake();
    return socket;
  }

  /**
   * Accepts a connection without performing a handshake.
   */
  public Socket acceptNoHandshake() throws IOException {
    SSLSocket socket = new SSLSocket(params);
    implAccept(socket);
    if (SSLState.debug)
      SSLState.println("Connection from " 
		       + socket.getInetAddress().getHostName());
    return socket;
  }

} // SSLServerSocket
