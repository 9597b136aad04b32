package COM.AldeNo.Apps.Util;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class FTStatusManager 
{
	public static final int PRI_NORMAL = 0;		// Standard status messages. Place in Status box and Standard Out.
	public static final int PRI_MBOX = 1;		// Important messages. Place in message box, Status box and Std Out
	public static final int PRI_TEMP = 2;		// Temp status messages used only for updating display. Use
												// Status box only.

	JTextField		mTextField;

	/**
	 * Filled only while mEnableList is true, and PRI_TEMP messages are never added.
	 */
	StringBuffer	mStatusList		= new StringBuffer();
	boolean			mEnableList;
	boolean			mEnableStandardOut;
	boolean			mEnableGUIOutput;

	JFrame			mParent			= null;

	StringBuffer	mOutputBuffer   = null;
	
	
	/**
	 * GUI output is on only when a text field is given. Standard out starts on and list collection
	 * off.
	 */
	public FTStatusManager(JFrame Parent, JTextField TextField) 
	{
		mParent = Parent;
		mTextField = TextField;
		mEnableList = false;
		if (TextField != null)
			mEnableGUIOutput = true;
		else mEnableGUIOutput = false;
		mEnableStandardOut = true;
	}

	// If no references or GUI components are ready...
	public FTStatusManager() 
	{
		mEnableList = false;
		mEnableGUIOutput = false;
		mEnableStandardOut = true;
	}

	// In case there is no GUI or the GUI components haven't been created yet...call this
	// method to associate a parent. If TextField is null, disable all GUI output.
	public void Associate(JFrame Parent, JTextField TextField)
	{
		mParent = Parent;
		mTextField = TextField;
		if (TextField != null)
			mEnableGUIOutput = true;
		else mEnableGUIOutput = false;
	}

	public StringBuffer GetStatusList()
	{
		// Returns null, not an empty buffer, while collection is disabled. The contents survive
		// disabling and re-enabling.
		if (!mEnableList) return null;
		return mStatusList;
	}

	public void EnableList(boolean Enable)
	{
		mEnableList = Enable;
	}

	/**
	 * Every ShowStatus message of any priority, PRI_TEMP included, is appended here after a
	 * newline. Pass null to stop.
	 */
	public void setOutputBuffer(StringBuffer Buffer) 
	{
		mOutputBuffer = Buffer;
	}

	protected void BufferOutput(String NewStatus, int Priority) 
	{
		if (mOutputBuffer != null) 
		{
			mOutputBuffer.append("\n");
			mOutputBuffer.append(NewStatus);
		}
	}

	public void EnableGUIOutput(boolean Enable)
	{
		// GUI output can never be enabled without a text field, so the display code never touches
		// a null mTextField.
		if (!((mTextField != null) && Enable))
			mEnableGUIOutput = false;
		else 
			mEnableGUIOutput = true;
	}

	public void EnableStandardOut(boolean Enable)
	{
		mEnableStandardOut = Enable;
	}

	public void ClearStatus()
	{
		ClearStatusDisplay();
		ClearStatusList();
	}

	public void ClearStatusDisplay()
	{
		if (mEnableGUIOutput)
			mTextField.setText("");	
	}

	public void ClearStatusList()
	{
		// Clears the collected text even while collection is disabled.
		mStatusList.setLength(0);
	}

	public void ShowStatus(String NewStatus)
	{
		ShowStatus(NewStatus, PRI_NORMAL);
	}

	/**
	 * Each sink applies its own filter. The text field and output buffer take every priority,
	 * while the list and console skip PRI_TEMP.
	 */
	public void ShowStatus(String NewStatus, int Priority)
	{
		DisplayStatus(NewStatus, Priority);
		AddStatusToList(NewStatus, Priority);
		ConsoleOutput(NewStatus, Priority);
		BufferOutput(NewStatus, Priority);
	}

	protected void AddStatusToList(String NewStatus, int Priority)
	{
		if (mEnableList && (Priority != PRI_TEMP))
		{
			mStatusList.append("\n");
			mStatusList.append(NewStatus);
		}
	}

	protected void DisplayStatus(String NewStatus, int Priority)
	{
		if (mEnableGUIOutput)
		{
			// Update Status display
			mTextField.setText(NewStatus);

			// Display message box
			if (Priority == PRI_MBOX)
			{
				StatusDialog StatDlg = new StatusDialog(mParent, "Status Information", NewStatus);
				StatDlg.setVisible(true);
			}
		}
	}

	private void ConsoleOutput(String NewStatus, int Priority)
	{
		if (mEnableStandardOut && (Priority != PRI_TEMP))
			System.out.println(NewStatus);
	}

	public void ShowStatusWindow(String Title)
	{
		// Nothing is shown without GUI output, or when the list is disabled or empty.
		if (mEnableGUIOutput)
		{
			StringBuffer sbStatusList = GetStatusList();
			// The list is null when list collection is disabled
			if (sbStatusList != null && sbStatusList.length() > 0)
			{
				StatusDialog StatDlg = new StatusDialog(mParent, Title, sbStatusList);
				StatDlg.setVisible(true);
			}
		}
	}
}
