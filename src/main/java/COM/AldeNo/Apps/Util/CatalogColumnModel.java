package COM.AldeNo.Apps.Util;

import java.awt.Toolkit;

import javax.swing.table.DefaultTableColumnModel;

/**
 * Column model that refuses every column move, so columns keep their positions.
 */
public class CatalogColumnModel extends DefaultTableColumnModel
{
	public void moveColumn(int iIndex1, int iIndex2)
	{
		// column reordering is disabled; just beep
		Toolkit.getDefaultToolkit().beep();
	}
}
