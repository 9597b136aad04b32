/*
 * Opens a TCP connection to an HTTP proxy, asks it with a CONNECT request for a tunnel to the
 * target host and port, and then runs the inherited SSL client handshake through that tunnel. The
 * main constructor calls connectToProxy first, which sets the inherited is and os streams on
 * success. Only after that does it build the record streams and SSLState and call clientInit.
 * Address queries report the target for the remote side and the proxy socket for the local side.
 */
package talletix.SSL;

import talletix.MyPushbackInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class SSLTunneledSocket extends SSLSocket
{
  String host;
  String proxyHost;
  String headerLines;
  int port;
  int proxyPort;
  Socket proxySocket;

  public SSLTunneledSocket(String host, int port, String proxyHost, int proxyPort) throws UnknownHostException, IOException
  {
    this(host, port, proxyHost, proxyPort, "", new SSLParams());
  }

  public SSLTunneledSocket(String host, int port, String proxyHost, int proxyPort, String headerLines) throws UnknownHostException, IOException
  {
    this(host, port, proxyHost, proxyPort, headerLines, new SSLParams());
  }

  public SSLTunneledSocket(String host, int port, String proxyHost, int proxyPort, SSLParams params) throws UnknownHostException, IOException
  {
    this(host, port, proxyHost, proxyPort, "", params);
  }

  public SSLTunneledSocket(String host, int port, String proxyHost, int proxyPort, String headerLines, SSLParams params) throws UnknownHostException, IOException
  {
    super(params);

    this.host = host;
    this.port = port;
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
    this.headerLines = headerLines;

    try
    {
      // A failed proxy setup closes the half-open proxy socket before the exception is passed on,
      // so no connection is left open.
      connectToProxy();
    }
    catch (IOException e)
    {
      if (proxySocket != null)
        proxySocket.close();
      throw e;
    }

    ccsStream=new RecordInputStream(this,ContentType.change_cipher_spec);
    alertStream=new RecordInputStream(this,ContentType.alert);
    handshakeStream=new RecordInputStream(this,ContentType.handshake);
    dataStream=new RecordInputStream(this,ContentType.application_data);

    state=new SSLState(this,true,params);

    clientInit();
  }

  protected void connectToProxy() throws UnknownHostException, IOException
  {
    proxySocket = new Socket(proxyHost,proxyPort);
    InputStream proxyIn = proxySocket.getInputStream();
    OutputStream proxyOut = proxySocket.getOutputStream();
    // headerLines is inserted verbatim after the request line, so each extra header must end with
    // its own newline, and the final newline ends the header block; host "example.org", port 443
    // and empty headerLines give "CONNECT example.org:443 HTTP/1.0\n\n".
    String request = "CONNECT "+host+":"+port+" HTTP/1.0\n"+headerLines+"\n";
    proxyOut.write(request.getBytes());
    String response = readLine(proxyIn);
    StringTokenizer st = new StringTokenizer(response);
    // An empty status line has no tokens and falls through to the last exception below; a first
    // token not starting with HTTP/1. is rejected here.
    if (st.hasMoreTokens() && !st.nextToken().startsWith("HTTP/1."))
      throw new IOException("Invalid response from proxy: \""+response+"\"");
    if (st.hasMoreTokens())
    {
      String substr=st.nextToken();

      int code;
      try
      {
        code=Integer.parseInt(substr);
      }
      catch (NumberFormatException e)
      {
        throw new IOException("Invalid response from proxy: \""+response+"\"");
      }
      // Any 2xx code, such as "HTTP/1.0 200 Connection established", means the tunnel is open; any
      // other code raises a proxy error naming that code.
      if ((code >= 200) && (code <= 299))
      {
        // Skip the remaining response headers
        while (readLine(proxyIn).length()!=0)
          ;

        is = new MyPushbackInputStream(proxyIn);
        if (is.available()!=0)
        {
          int c = is.read();
          if (c==-1)
            throw new IOException("End of input");

          if (c!=0) // A zero byte is skipped, anything else is put back
            is.unread(c);
        }
        os = proxyOut;
        return;
      }
      throw new IOException("Proxy error: \""+substr+"\"");
    }
    throw new IOException("Invalid response from proxy: \""+response+"\"");
  }

  /**
   * Reads bytes up to a newline and drops one trailing carriage return, so "OK\r\n" yields "OK";
   * at end of stream it returns what was read so far, possibly empty, which also ends the
   * header-skipping loop.
   */
  protected String readLine(InputStream is) throws IOException
  {
    String line="";
    while(true)
    {
      int c=is.read();
      if (c == -1)
        return line;
      else if (c == '\n')
      {
        if (!line.endsWith("\r"))
          return line;
        else
          return line.substring(0,line.length()-1);
      }
      else
        line += (char)c;
    }
  }

  public InetAddress getInetAddress()
  {
    // Resolves the target name on every call and rethrows a lookup failure unchecked, because
    // Socket.getInetAddress declares no checked exception.
    try { return InetAddress.getByName(host); } catch (UnknownHostException e) { throw new RuntimeException(e.toString()); }
  }

  public InetAddress getLocalAddress()
  {
    return proxySocket.getLocalAddress();
  }

  public int getPort()
  {
    return port;
  }

  public int getLocalPort()
  {
    return proxySocket.getLocalPort();
  }

  /**
   * The SSL layer is closed first, then the underlying proxy connection.
   */
  public synchronized void close(boolean wait) throws IOException
  {
    super.close(wait);
    proxySocket.close();
  }
}
