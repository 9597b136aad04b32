/*
 * Wraps one handshake message as a type byte followed by a body. On input it reads the type, a
 * 24-bit length and that many body bytes into bodyBytes. It then rebuilds a stream that starts
 * with the length again, chooses the body class from the type and state, and lets that body parse
 * the stream. On output it writes the raw bodyBytes when there are any; otherwise the body writes
 * itself, including its own length field. Body I/O failures send a fatal handshake_failure alert
 * and abort, unless the socket was already aborted.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Handshake implements Streamable {

  HandshakeType msgType;
  HandshakeMessage body;
  SSLState state;
  /**
   * Raw body bytes kept from input; an empty array means the body object must serialize itself.
   */
  byte[] bodyBytes;

  public Handshake(SSLState s) {
    msgType = new HandshakeType();
    state   = s;
    bodyBytes = new byte[0];
  }

  public Handshake(int t, HandshakeMessage b, SSLState s) {
    msgType = new HandshakeType(t);
    body    = b;
    state   = s;
    bodyBytes  = new byte[0];
  }

  public void output(OutputStream os) throws IOException {
 
   msgType.output(os);
   // A message read from the wire is written back byte for byte, with its length restored in
   // front.
   if (bodyBytes.length != 0) { // body has already been output, used bodyBytes
     Utils.output24bit(bodyBytes.length, os);
     os.write(bodyBytes);
   }
   else { // body has to be output now
     try {
       body.output(os);
     }
     catch (IOException e) {
       // The aborted check keeps a second alert from going out when the body already aborted the
       // socket.
       if (! state.aborted) {
         state.socket.sendAlert(AlertLevel.fatal, AlertDescription.handshake_failure);
         state.socket.abort();
       }
      throw e;
     }
   }
  }

  public void input(InputStream is) throws IOException {

   msgType.input(is);
   int len = Utils.input24bit(is);
   bodyBytes = new byte[len];
   Utils.inputByteArray(bodyBytes, is);
   ByteArrayOutputStream os = new ByteArrayOutputStream();
   // The 24-bit length is put back because each body's input reads its own length first, as
   // HelloRequest.input does.
   Utils.output24bit(len, os);
   os.write(bodyBytes);
   InputStream bodyStream = new ByteArrayInputStream(os.toByteArray());

  switch(msgType.type) {
    case HandshakeType.hello_request:
      body = new HelloRequest();
      break;
    case HandshakeType.client_hello:
      body = new ClientHello();
      break;
    case HandshakeType.server_hello:
      body = new ServerHello();
      break;
    case HandshakeType.certificate:
      body = new SSLCertificate(state);
      break;
    case HandshakeType.server_key_exchange:
      body = new ServerKeyExchange(state);
      break;
    case HandshakeType.certificate_request:
      body = new CertificateRequest();
      break;
    case HandshakeType.server_hello_done:
      body = new ServerHelloDone();
      break;
    case HandshakeType.certificate_verify:
      body = new CertificateVerify(state);
      break;
    case HandshakeType.client_key_exchange:
      // With DH key exchange the client key exchange is parsed against the stored server key
      // exchange, otherwise against the server certificate.
      if (state.currentCS.keyExchange == CipherSpec.DH)
        body = new ClientKeyExchange(state.skx, state);
      else
        body = new ClientKeyExchange(state.serverCert, state);
      break;
    case HandshakeType.finished:
      // Passes the opposite of this side's client flag.
      body = new Finished(state, ! state.client);
      break;
   // Any other type code gets a fatal unexpected_message alert and an abort.
   default:
     state.socket.sendAlert(AlertLevel.fatal, AlertDescription.unexpected_message);
     state.socket.abort();
     throw new IOException("Unknown handshake type " + msgType.type);
   }

  try {
    body.input(bodyStream);
  }
  catch (IOException e) {
    if (! state.aborted) {
      state.socket.sendAlert(AlertLevel.fatal, AlertDescription.handshake_failure);
      state.socket.abort();
    }
   throw e;
  }
 }

  public int length() {
    // One type byte plus the body's length; body must be non-null here.
    return (msgType.length() + body.length());
  }

  public String toString() {
   if (body != null)
       return "Type " + msgType.toString() + ", body= " + body.toString();
   else
       return "Type " + msgType.toString();
 }
}
