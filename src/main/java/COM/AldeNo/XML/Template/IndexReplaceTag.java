package COM.AldeNo.XML.Template;

import com.ms.xml.om.Element;

/**
        Identical to &lt;INDEXADD /&gt; except that the entry
        is first removed from the index.
        This tag will accept the same arguements as &lt;INDEXADD
        /&gt; and
        act exactly the same way. Syntax: &lt;INDEXREPLACE ENTRY=value
        INDEX=value TERM=value&gt;
 */

class IndexReplaceTag extends IndexAddTag
{

	/**
	   Construct the element.
	*/
	IndexReplaceTag (Element e)
	{
		super (e);
		// The flag makes the inherited add behaviour remove the entry first. The name overrides
		// the one set by IndexAddTag.
		m_bReplace = true;
		name = "IndexReplace" + " " + m_sEntry;
	}
}
