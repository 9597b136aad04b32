package COM.AldeNo.Util;

import java.util.Enumeration;
import java.util.zip.ZipFile;

/////////////////////////////////////////////////////////////////////////////
//  enumPointer provides a sufficient record to reestablish an        //
//      enumeration.
/////////////////////////////////////////////////////////////////////////////
class enumPointer {
  /**
   * Every field starts null, so an unfilled record holds nothing to reestablish.
   */
  Enumeration enumeration = null;
  ZipFile zf = null;
  String zname;
}
