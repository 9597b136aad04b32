/*
 * Declares one scripting variable, named by Root.sICS and typed as ICS, that is visible from the
 * start of the root tag.
 */
package COM.AldeNo.JspTags;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class RootTEI extends TagExtraInfo
{
	public RootTEI()
	{
		super();
	}

	public VariableInfo[] getVariableInfo(TagData data)
	{
		VariableInfo[] info = new VariableInfo[1];
		String varName = Root.sICS;
	
		info[0] = new VariableInfo(varName, "COM.AldeNo.Interfaces.ICS", true, VariableInfo.AT_BEGIN);

		return info;
	}
}
