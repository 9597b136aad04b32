/*
 * Base for string tags whose result goes into the required OUTSTR variable.
 */
package COM.AldeNo.XML.Template;

import com.ms.xml.om.Element;

class newstring extends StringTag
{
    String theOutput   = getAtt("OUTSTR");

    newstring(Element e)
    {
        super(e);
        eError(theOutput,"Tag is invalid:");
    }
}
