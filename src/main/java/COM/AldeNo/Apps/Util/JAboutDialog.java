/*
 * A modal message dialog titled with the product name, showing the text FBuild.getVersion returns
 * for it.
 */
package COM.AldeNo.Apps.Util;

import COM.AldeNo.Util.FBuild;

import javax.swing.JFrame;

public class JAboutDialog extends MessageDialog 
{
	public JAboutDialog(JFrame p, String product)
	{
		super(p, product, FBuild.getVersion(product), true);
	}
}
