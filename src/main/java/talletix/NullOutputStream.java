package talletix;

import java.io.OutputStream;

/**
 *
 * An OutputStream that discards all output written to it.
 */

public class NullOutputStream extends OutputStream {

  public void write(int b) {
  }

}
