/*
 * Sets up a TreeTable for a temporary list with indexing off and auto keys on. Both create and
 * delete always pass false to the parent.
 */
package COM.AldeNo.Tree;

import COM.AldeNo.Common.ftAppLogic;

import java.util.List;

/**
Temporary list table.
*/

class TempList extends TreeTable
{
	public boolean autoKey() {return true;}

	public TempList(ftAppLogic app,String tablename)	{
		super(app,tablename);
		mUseIndex=false;
	}

	public final boolean createTable(List oList) {
		return (super.createTable(oList,false));
	}

	/**
	 * The caller's flag is ignored.
	 */
	public boolean deleteTable(boolean bRemoveFromSysCatalog)	{
		return super.deleteTable(false);
	}
}
