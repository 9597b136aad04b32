package COM.AldeNo.Apps;

import org.apache.commons.logging.LogFactory;

/**
 * PropEditorPing is a simple thread that waits for proper editor to finish before moving on.
 *
 * Its sole purpose is to collaterally place the rest of the installation process onto the
 * independent thread, such that we can prevent blocking Properties GUI Editor.  
 */

class PropEditorPing extends Thread  // notification thread - needs to be separated to prevent blocking
{
	CSSetup engine;

    /** 
     * constructor
     */
    PropEditorPing(CSSetup Engine)
    {
		engine = Engine;
    }

	/**
	 ***********************************************************
	 * Run<br>
	 * just wait for the other process to finish
	 ***********************************************************
	 */
	@Override
	public void run()
	{
		// Polls every 500 ms until engine.pe stops running, then calls doneProperty once and ends.
		// Exceptions, including interrupts, are logged and polling goes on, so that return is the
		// only way out.
		for (;;)  // perpetually
		{
			try 
			{ 
				Thread.sleep(500);
				if (!engine.pe.running())
				{
					engine.doneProperty();
					return;
				}
			} 
			catch (Exception e) 
			{
				LogFactory.getLog("com.fatwire.logging.cs.install").error("PropEditorPing.run: - Exception caught:  ", e);
			}
		}
	}

}
