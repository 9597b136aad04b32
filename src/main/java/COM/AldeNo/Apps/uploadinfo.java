/*
 * Shows a two-field dialog filled with the default directory and ACL list. upload and acl stay
 * null unless the dialog is confirmed.
 */
package COM.AldeNo.Apps;

import COM.AldeNo.Apps.Util.FillinDialog;

import java.awt.Frame;

class uploadinfo
{
	String upload = null;
	String acl = null;

	protected uploadinfo(Frame f, String DefUpload, String DefAcl, TomsPropertyResourceBundle Resources)
	{
		FillinDialog fd = new FillinDialog(f, Resources.getString("New_Catalog_Data"), 2);
		fd.setValue(0, Resources.getString("Catalog_Data_Directory"), DefUpload);
		fd.setValue(1, Resources.getString("Catalog_ACL_List"), DefAcl);
		fd.run();	


		// Only set display text if they ok't it
		if(fd.noButtonHit() == false)
		{
			// Values are read by index in the same order setValue filled them.
			upload = fd.getValue(0);
			acl = fd.getValue(1);
		}
	}
}
