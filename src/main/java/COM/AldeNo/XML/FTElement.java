/*
 * Holds an XML element with its attributes copied into a KeyLengthOrderedMap, keyed by lower-cased
 * attribute name with string values, sized from the element's attribute count.
 */
package COM.AldeNo.XML;

import COM.AldeNo.Util.KeyLengthOrderedMap;

import com.ms.xml.om.Element;
import com.ms.xml.util.Attribute;

import java.util.Enumeration;

class FTElement
{
	public Element e;
	public KeyLengthOrderedMap sorted;
		
	public FTElement(Element e)
	{
		this.e = e;
		sorted = new KeyLengthOrderedMap(e.numAttributes());
		Enumeration attributes = e.getAttributes();

		while (attributes.hasMoreElements())
		{
			Attribute attribute = (Attribute) attributes.nextElement();
			sorted.put(
				attribute.getName().getName().toLowerCase(),
				(String) attribute.getValue());
		}
	}
}
