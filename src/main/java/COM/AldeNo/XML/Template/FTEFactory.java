/*
 * Element factory that builds FTElement nodes for the XML parser. Once an element is parsed, it
 * calls that element's postParse with the ContentServer given at construction.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;
import com.ms.xml.om.ElementFactoryImpl;
import com.ms.xml.util.Name;

class FTEFactory extends ElementFactoryImpl {

	ContentServer app;

	public FTEFactory(ContentServer app) {
		super();
		this.app = app;
	}

	public void parsed(Element elem) {
		super.parsed(elem);
		((FTElement) elem).postParse(app);
	}

	public Element createElement(Element parent, int type, Name tag, String text) {
		Element e = new FTElement(tag, type);
		if (text != null)
			e.setText(text);
		// The new element is attached to its parent here, so the parser gets back a node that is
		// already in the tree.
		if (parent != null)
			parent.addChild(e, null);
		return e;
	}

}
