/*
 * One buffered input stream per record content type on an SSLSocket. A read on any of them pulls
 * records off the socket and hands each fragment to the stream for its type via addData. It then
 * runs alert or handshake processing. A change_cipher_spec outside a handshake, or application
 * data before finished, is refused. buf, count and left hold the unread bytes, and an IOException
 * on any path aborts the socket.
 */
package talletix.SSL;

import java.io.IOException;
import java.io.InputStream;

class RecordInputStream extends InputStream {
  SSLSocket socket;
  byte[] buf;
  /**
   * count is the index of the next unread byte in buf, and left is how many remain after it.
   */
  int count;
  int left;
  int type;

  public RecordInputStream(SSLSocket s, int t) {
    socket = s;
    left = 0;
    count = 0;
    buf = new byte[0];
    type = t;
  }

  public int read(byte[] b, int off, int len) throws IOException {

    try  {
      // Records for other content types land in their own streams, so this can loop several times
      // before this stream has data.
      while ((left == 0) && ! socket.state.closed) {
        getData();
        // Outside a handshake, records already waiting on the socket are drained as well.
        if (! socket.state.handshakeInProgress)
          while (socket.inputAvailable() > 0)
            getData();
      }
      // End of stream is reported only after buffered data has been consumed.
      if ((left == 0) && socket.state.closed)
        return -1;
      // Returns at most what is buffered: with 5 bytes left and len 10, it copies and returns 5.
      if (len > left)
        len = left;
      System.arraycopy(buf, count, b, off, len);
      count = count + len;
      left = left - len;
      return len;
    }
    catch (IOException e) {
      socket.abort();
      throw e;
    }
  }

  public int read() throws IOException {
    byte[] b = new byte[1];
    if (read(b, 0, 1) == -1)
      return -1;
    // Masking keeps a 0xFF byte from reading as -1, the end-of-stream value.
    return (b[0] & 255);
  }

  public void getData() throws IOException {

    try {
      SSLPlaintext p = socket.getRecord();
      RecordInputStream r;

      switch(p.type.type) {

        case ContentType.handshake: r = socket.handshakeStream; break;
        case ContentType.application_data: r = socket.dataStream; break;
        case ContentType.change_cipher_spec: r = socket.ccsStream; break;
        case ContentType.alert: r = socket.alertStream; break;
        // An unknown content type gets a fatal unexpected_message alert, an abort and an
        // IOException.
        default: socket.sendAlert(AlertLevel.fatal, AlertDescription.unexpected_message);
                 socket.abort();
                 throw new IOException("Invalid content type " + p.type.type);
      }

      // The fragment is stored before processing so processAlerts and processHandshakes can read
      // it from their streams.
      r.addData(p.fragment);
      if (p.type.type == ContentType.alert) {
        socket.processAlerts();
      }
      else if ((p.type.type == ContentType.handshake) && ! (socket.state.handshakeInProgress)) {
        socket.processHandshakes();
      }
      else if ((p.type.type == ContentType.change_cipher_spec) && ! (socket.state.handshakeInProgress)) {
          socket.sendAlert(AlertLevel.fatal, AlertDescription.unexpected_message);
          socket.abort();
          throw new IOException("Unexpected change_cipher_spec received");
      }
      else if ((p.type.type == ContentType.application_data) && ! (socket.state.finishedReceived)) {
          socket.sendAlert(AlertLevel.fatal, AlertDescription.unexpected_message);
          socket.abort();
          throw new IOException("Application data received before finished");
      }
    }
    catch(IOException e) {
      socket.abort();
      throw e;
    }
  }

  public int available() throws IOException {
    if ( ! socket.state.handshakeInProgress) {
      // Pulls in waiting records only outside a handshake, then reports the bytes buffered in this
      // stream.
      while (socket.inputAvailable() > 0)
        getData();
    }
    return left;
  }

  void addData(byte[] data) {
    // Keeps the unread tail and appends the new data. For example, 3 bytes left at count 7 plus 4
    // new bytes gives a 7-byte buf with count 0 and left 7.
    byte[] bufNew = new byte[left + data.length];
    System.arraycopy(buf, count, bufNew, 0, left);
    System.arraycopy(data, 0, bufNew, left, data.length);
    buf = bufNew;
    count = 0;
    left = buf.length;
  }

}
