package COM.AldeNo.Apps;

import COM.AldeNo.Apps.Util.CatalogTableModel;
import COM.AldeNo.Util.TableData;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.table.JTableHeader;

/** This class object stores the info about each table.
	It notifies its registered listeners when something has
	changed in its status.
*/
class TableInfo 
{
	static final int stInit     = (0x00000000); // Initial state
	/**
	 * SetStatus treats each constant as a command, not a stored flag. This all-bits value clears
	 * only the Loaded bit, and stInit clears every bit.
	 */
	static final int stUnloaded = (0xFFFFFFFF); // Turn off the Loaded bit
	static final int stLoaded   = (0x00000001); // Data loaded
	static final int stLoading  = (0x00000002); // During Load
	static final int stExported = (0x00000004); // Table was exported
	static final int stImported = (0x00000008); // Table was imported

	/* ------------------------------------------------------------------------------------------
									ATTRIBUTES
	   ------------------------------------------------------------------------------------------ */
	public String mTableName;             // The name of the table
	public int mTabIndex = -1;             // The index of the tab associated with this display
	public TableData mTableData = null;    // The actual data
	public JTable mCatalogData = null;     // The displayed data
	public JScrollPane mTablePane = null;  // Scrollers for the tab
	private int mStatus;                // Current status
	TomsPropertyResourceBundle mResources;
	public boolean mVisible;	// Is it visible for this tree?
	protected JFrame m_jFrame; //hold ref to global parent frame

	public TableInfo mParent = null;  // Used to nest tables, points to the parent table


	/* ------------------------------------------------------------------------------------------
							CHANGE LISTENERS
	   ------------------------------------------------------------------------------------------ */
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * While mVisible is false a listener is dropped, not kept for later.
	 */
	public void AddChangeListener(MyChangeListener NewListener)
	{
		// ONLY if we are visible
		if(mVisible) listenerList.add(MyChangeListener.class, NewListener);
	}
	public void RemoveChangeListener(MyChangeListener OldListener)
	{
		// ONLY if we are visible
		if(mVisible) listenerList.remove(MyChangeListener.class, OldListener);
	}
		

	private void ChangeHasHappened(int TypeOfChange)
	{
		// ONLY if we are visible
		if(mVisible == false) return;

		// This function gets the current set of listeners and calls the
		// correct listener with the correct event object
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList keeps class/listener pairs in a flat array. Stepping back by two
		// visits the newest listener first.
		for(int i = listeners.length-2; i>=0; i -= 2)
		{
			if (listeners[i]==MyChangeListener.class)
			{
				((MyChangeListener)listeners[i+1]).MyStateChanged(TypeOfChange);
			}
		}

	}


	/* ------------------------------------------------------------------------------------------
						CONSTRUCTOR for TableInfo
	   ------------------------------------------------------------------------------------------ */
	public TableInfo(String Name, boolean Visible, TomsPropertyResourceBundle Resources, JFrame jFrame)
	{
		mResources = Resources;
		mTableName = Name;
		mVisible = Visible;
		m_jFrame = jFrame;
		// Set the initial status
		SetStatus(stInit);
	}


	/* ------------------------------------------------------------------------------------------
							TableInfo to Tree functions
	   ------------------------------------------------------------------------------------------ */

	/** Set the internal status of the table
	*/
	public void SetStatus(int Status)
	{
		// Take care of turning things off
		switch(Status)
		{
			// Values other than these constants change no bits but are still passed to mParent and
			// still fire a change. A parent collects the bits of all its children, and stInit on a
			// child resets the parent too.
			case stUnloaded:
				// Turn off the loaded status
				mStatus = mStatus & (~stLoaded);
			break;

			case stInit:
				mStatus = 0;
			break;

			case stLoaded:
				mStatus = mStatus | stLoaded;
				// A finished load clears Loading, so Loaded and Loading are never left set
				// together by this command.
				mStatus = mStatus & (~stLoading);
			break;

			case stLoading:
				mStatus = mStatus | stLoading;
			break;

			case stExported:
				mStatus = mStatus | stExported;
			break;

			case stImported:
				mStatus = mStatus | stImported;
			break;

		}

		// Bubble up the change to the parent
		if(mParent!=null) mParent.SetStatus(Status);

		// Fire it
		ChangeHasHappened(MyChangeListener.RowChange);
	}

	public void clearSelection()
	{
		// mCatalogData exists only for visible tables, since PrepareToLoad returns before creating
		// it otherwise.
		if(mVisible) mCatalogData.clearSelection();
	}

	public int getSelectedRowCount()
	{
		// A hidden table counts every row as selected, matching getSelectedRows.
		if(mVisible) return(mCatalogData.getSelectedRowCount());
		else return(mTableData.getRowCount());
	}

	public int getRowCount()
	{
		// mTableData stays null until PrepareToLoad or Reload has run.
		return(mTableData.getRowCount());
	}

	public int getColumnCount()
	{
		return(mTableData.getColumnCount());
	}

	public void setVisible(boolean Vis)
	{
		if(mVisible) mCatalogData.setVisible(Vis);
	}


	public void setRowSelectionInterval(int index0, int index1)
	{
		if(mVisible) mCatalogData.setRowSelectionInterval(index0, index1);
	}


	public void addRowSelectionInterval(int index0, int index1)
	{
		if(mVisible) mCatalogData.addRowSelectionInterval(index0, index1);
	}


	public int[] getSelectedRows()
	{
		if(mVisible) return mCatalogData.getSelectedRows();
		else 
		{
			// A hidden table with 3 rows yields {0, 1, 2}.
			int[] Rows = new int[getRowCount()];
			for(int x=0;x<getRowCount();++x) Rows[x] = x;
		
			return(Rows);
		}
	}

	public boolean IsLoaded()
	{
		return ((mStatus & stLoaded)!=0);
	}

	public String GetStatus()
	{
		// Texts are joined with no separator in the order Loaded, Loading, Exported, Imported. The
		// result is empty when no bit is set.
		String Status = new String();

		if((mStatus&stLoaded)==stLoaded)
			Status += mResources.getAString("Loaded");
		if((mStatus&stLoading)==stLoading)
			Status += mResources.getAString("Loading");
		if((mStatus&stExported)==stExported)
			Status += mResources.getAString("Exported");
		if((mStatus&stImported)==stImported)
			Status += mResources.getAString("Imported");

		return(Status);
	}

	/** Reload the data, update status 
	*/
	public void Reload(Object[][] data, String[] colnames, TableData TData)
	{
		// Reload sets Loading but never Loaded; the caller must pass stLoaded when done.
		// mTableData is stored before the visibility check, so row counts work for hidden tables.
		SetStatus(stLoading);
		mTableData = TData;

		// ONLY if we are visible
		if(mVisible == false) return;
		// Needs the scroll pane made by an earlier visible PrepareToLoad. The JTable is swapped
		// inside the existing viewport.
		mTablePane.getViewport().remove(mCatalogData);
		if(data == null)
		{
			mCatalogData = new JTable();	
		}
		else
		{
			CatalogTableModel  tm = new CatalogTableModel(data, colnames, TData);
			mCatalogData = new JTable(tm);
	
			// Set up the header
			JTableHeader th  = mCatalogData.getTableHeader();
			// Each load builds a new JTable, so the header listener is attached to its fresh
			// header.
			th.addMouseListener(new HeaderListener(th, m_jFrame));
			// Sort on this brand new data
			tm.sort(mCatalogData,0); 
		}
		mCatalogData.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		mCatalogData.sizeColumnsToFit(JTable.AUTO_RESIZE_NEXT_COLUMN);
		mCatalogData.setSelectionBackground(Color.magenta);
		mCatalogData.setGridColor(Color.darkGray);
		mCatalogData.setToolTipText(mResources.getAString("Select_Rows"));
		mTablePane.getViewport().add(mCatalogData);

		mTablePane.setOpaque(true);
		mTablePane.setBounds(0, 0, 20, 40);
		mTablePane.setVisible(false);
		mCatalogData.setBounds(0, 0, 20, 40);
		mCatalogData.sizeColumnsToFit(JTable.AUTO_RESIZE_NEXT_COLUMN);
		mCatalogData.setVisible(true);
		mCatalogData.clearSelection();

		// For the Window to display
		ChangeHasHappened(MyChangeListener.RowChange);
	}


	/** Defines the tab, prepares to populate with data. Sets the state to "Loading"
	*/
	public void PrepareToLoad(Object[][] data, String[] colnames, String TableName, TableData TData,
								int TabIndex, JTabbedPane Tabs)
	{
		// The tab index and data are recorded even for hidden tables.
		mTabIndex = TabIndex;
		SetStatus(stLoading);
		mTableData = TData;

		// ONLY if we are visible
		if(mVisible == false) return;
	
		if(data == null)
		{
			mCatalogData = new JTable();	
		}
		else
		{
			CatalogTableModel  tm = new CatalogTableModel(data, colnames, TData);
			mCatalogData = new JTable(tm);
	
			// Set up the header
			JTableHeader th  = mCatalogData.getTableHeader();
			th.addMouseListener(new HeaderListener(th, m_jFrame));
			// Sort on this brand new data
			tm.sort(mCatalogData,0); 
		}
		mTablePane = new JScrollPane();
		mCatalogData.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		mCatalogData.sizeColumnsToFit(JTable.AUTO_RESIZE_NEXT_COLUMN);
		mCatalogData.setSelectionBackground(Color.magenta);
		mCatalogData.setGridColor(Color.darkGray);
		mCatalogData.setToolTipText(mResources.getAString("Select_Rows"));
		mTablePane.getViewport().add(mCatalogData);

		mTablePane.setOpaque(true);
		mTablePane.setBounds(0, 0, 20, 40);
		mTablePane.setVisible(false);

		// Tabs.add appends, so TabIndex must equal the tab count before this call or the title
		// lands on another tab.
		Tabs.add(mTablePane);
		Tabs.setTitleAt(TabIndex, TableName);
		mCatalogData.setBounds(0, 0, 20, 40);
		mCatalogData.sizeColumnsToFit(JTable.AUTO_RESIZE_NEXT_COLUMN);
		mCatalogData.clearSelection();
		mCatalogData.setVisible(true);

		// For the Window to display
		ChangeHasHappened(MyChangeListener.RowChange);
	}
}
