package COM.AldeNo.XML.Template;

import com.ms.xml.om.Element;

class whatstring extends StringTag
{
    // value of the tag attribute
    String what   = getAtt("WHAT");

    whatstring(Element e)
    {
        super(e);

        // WHAT is required; missing or empty marks the tag invalid.
        eError(what,"Tag is invalid:");
    }
}
