/*
 * Holds one tag name with the string values saved for it.
 */
package COM.AldeNo.XML.Post;

import java.util.Vector;

class SavedElement
{
  public String name;
  /**
   * Appended to in place when a tag of the same name, ignoring case, recurs.
   */
  public Vector value;

  SavedElement(String n,Vector v)
  {
    name = n;
    value = v;
  }
}
