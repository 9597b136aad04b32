/*
 * Static helpers set a frame's mouse cursor to a shared wait cursor, the default cursor, or any
 * predefined AWT cursor type. The two shared cursors are fetched once and reused on every call.
 */
package COM.AldeNo.Apps.Util;

import java.awt.Cursor;

import javax.swing.JFrame;

public class FCursor 
{
  static Cursor waitc = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
  static Cursor defc  = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

  public final static void waitCursor(JFrame jf) {
    jf.setCursor(waitc);
  }
  public final static void defaultCursor(JFrame jf) {
    jf.setCursor(defc);
  }
  public final static void setCursor(JFrame jf, int type) {
    jf.setCursor(Cursor.getPredefinedCursor(type));
  }
}
