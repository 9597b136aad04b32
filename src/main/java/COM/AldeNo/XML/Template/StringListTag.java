package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.StringList;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.util.ArrayList;

/**
 * This tag builds a list from a discrete set of elements with delimiters. The
 * format is:
 * <p>
 * &lt;STRINGLIST NAME="[LISTNAME]" STR="[STRING]" DELIM="[SINGLE
 * CHARACTER]">&lt;/STRINGLIST>
 * <p>
 * NAME, STR and DELIM are mandatory.
 * <p>
 * Example:
 * <table border="0" cellspacing="2" cellpadding="2">
 * <tr>
 * <td class=com><pre>
 * 		&lt;STRINGLIST NAME="mylist" STR="0|1|2|3" DELIM="|">&lt;/STRINGLIST>
 * </pre>
 * <td>
 * </tr>
 * </table>
 * This example (with a delimeter of "|") will create a list (IList) with
 * "mylist" as the name and the following as the elements:
 * <p>
 * 0<br/>
 * 1<br/>
 * 2<br/>
 * 3<br/>
 * <p>
 * 
 */
class StringListTag extends xmlTag
{
	// Vars

	String delim, src;
	/**
	 * Field initialisers run after super(e) returns, so getAtt can read the element here. The
	 * constructor then checks the value.
	 */
	String lname = getAtt("NAME");

	/**
	 * StringListTag(Element e), where e is the element that forms the base of
	 * the tag
	 */
	public StringListTag(Element e)
	{
		super(e);
		eError(lname, "List name is invalid/missing: ");
		delim = getAtt("DELIM");
		eError(delim, "Invalid delimeter specified: ");
		src = getAtt("STR");
		eError(src, "No listname or list str specified: ");
		name = "StringList " + src + "[" + delim + "]";
	}

	/**
	 * the method that is present in all tag classes. This method is invoked by
	 * the calling method. It should do all the pre-execution initializations
	 * and then invoke the parent method. Finally it should do any post
	 * execution operations and clean-up.
	 * 
	 * @exception FTUserStop
	 * @exception FTRuntimeError
	 */
	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		sexecute(app, owner);
		BoolStatus bs = new BoolStatus(true);
		String list = app.doStandardReplace(lname, bs);
		String lsrc = app.doStandardReplace(src, bs);
		// The delimiter is substituted and then passed through debabble before splitting.
		String ldelim = app.debabble(app.doStandardReplace(delim, bs));
		// For example, STR "0|1|2|3" with DELIM "|" yields four elements: 0, 1, 2 and 3.
		IList oIList = new StringList(list, (ArrayList) ftUtil.arguments(new ArrayList(), lsrc, ldelim));
		app.addQuery(list, oIList);
		// The list is registered even when empty; an empty list also sets error -16.
		if (!oIList.hasData())
			app.setError(ftErrors.emptylist);
		return true;
	}
}
