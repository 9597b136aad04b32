/*
 * ELSE branch of a conditional; all of its behaviour comes from IfChild.
 */
package COM.AldeNo.XML.Template;

import com.ms.xml.om.Element;

class ElseTag extends IfChild {

	public ElseTag(Element e) {
		super(e);
		name = "ELSE";
	}
}
