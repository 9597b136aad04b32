/*
 * Declares the THEN child of an if tag, named "THEN".
 */
package COM.AldeNo.XML.Template;

import com.ms.xml.om.Element;

class ThenTag extends IfChild {

    public ThenTag(Element e) {
        super(e);
        name = "THEN";
    }

}
