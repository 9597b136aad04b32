/*
 * Abstract base for handshake bodies, which Handshake picks by type code and streams.
 */
package talletix.SSL;

import talletix.Streamable;

abstract class HandshakeMessage implements Streamable {

}
