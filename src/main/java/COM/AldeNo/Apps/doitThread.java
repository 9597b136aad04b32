/*
 * Runs CSPopEngine.doIt on its own thread, storing the returned flag in bResult and setting bDone
 * only after the call returns.
 */
package COM.AldeNo.Apps;

import COM.AldeNo.Populate.CSPopEngine;
import COM.AldeNo.Util.TableData;

class doitThread extends Thread
{
	CSPopEngine pe;
	TableData tdata = null;
	boolean bResult = false;
	boolean bDone = false;
	boolean bCommitImmediate = true;

	public doitThread(CSPopEngine pe, TableData tdata, boolean bAutoCommit)
	{
		this.pe = pe;
		this.tdata = tdata;
		bCommitImmediate = bAutoCommit;
	}

	public void run()
	{
		bResult = pe.doIt(tdata, bCommitImmediate);
		bDone = true;
	}
}
