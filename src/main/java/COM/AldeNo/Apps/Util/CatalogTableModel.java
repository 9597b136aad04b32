/*
 * A read-only table model over a two-dimensional row array that also serves as the ISortAgent for
 * ftUtil.quickSort. sort() records the column and direction, then quickSort calls getObject,
 * moveInFront and swap to reorder the rows in place. swap moves a whole row, carries that row's
 * selection state with it, and repeats the swap in the TableData and in the optional sort vector
 * so that both stay aligned with rowdata. Sorting the same column twice in a row reverses its
 * direction; number columns compare as longs, and other columns compare as lower-cased strings.
 */
package COM.AldeNo.Apps.Util;

import COM.AldeNo.Interfaces.ISortAgent;
import COM.AldeNo.Util.TableData;
import COM.AldeNo.Util.ftUtil;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class CatalogTableModel extends AbstractTableModel implements ISortAgent
{
	Object[][] rowdata;
	String[] colnames;
	protected int m_nLastColumnSorted;
	protected int m_nSortColumn;
	protected boolean m_bColIsNumber;
	/**
	 * One direction flag per column, all starting true (ascending); the array stays null when
	 * there are no columns.
	 */
	protected boolean[] m_bSortAsending;
	/**
	 * Set only by sort, and swap uses it, so swap needs sort to have run first.
	 */
	protected ListSelectionModel m_listSelectionModel;
	protected TableData m_tabledata;
	/**
	 * Optional vector whose elements are swapped in step with the rows.
	 */
	protected Vector m_vSortVector;


	public CatalogTableModel(Object[][] data, String[] colnames,TableData td)
	{
		rowdata = data;
		this.colnames = colnames;
        m_nSortColumn = 0;
		if (colnames.length > 0)
		{
			m_bSortAsending = new boolean[colnames.length];

			for (int ni = 0; ni < colnames.length; ni++)
			{
				m_bSortAsending[ni] = true;
			}
		}

		m_listSelectionModel = null;
        // -1 matches no column, so the first sort of any column keeps its ascending default.
        m_nLastColumnSorted = -1;
		m_tabledata = td;
		m_vSortVector = null;
		m_bColIsNumber = false;
    }

	public boolean isCellEditable(int row, int column)
	{
		return false;
    }

	public Object getValueAt(int row, int column)
	{
		try
		{
			// An out-of-range index returns null instead of throwing.
			return rowdata[row][column];
        }
		catch (Exception exception)
		{
			return null;
        }
	}

	public int getRowCount()
	{
		return rowdata.length;
    }

	public int getColumnCount()
	{
		return colnames.length;
    }

	public Class getColumnClass(int column)
	{
		return String.class;
    }

	public void setValueAt(Object value, int row, int column)
	{
		rowdata[row][column] = value;
    }

	public String getColumnName(int col)
	{
		try
		{
			return colnames[col];
        }
		catch (Exception e)
		{
			return null;
        }
	}


	// ISortAgent

	/**
	 * returns true if oItem1 belongs in front of oItem2 in the current sort order
	 */
	public boolean moveInFront(Object oItem1, Object oItem2)
	{
		// Cells are cast to String, and lower-casing makes the text comparison case-insensitive.
		String s1 = ftUtil.safeString((String)oItem1).toLowerCase();
		String s2 = ftUtil.safeString((String)oItem2).toLowerCase();
        boolean bRC = true;

		if ( m_bColIsNumber)
		{
			long l1 = 0L, l2 = 0L;

			try
			{
				// A value that does not parse is treated as 0, so comparing "abc" with "5" in
				// ascending order gives 0 < 5, which is true.
				l1 = Long.parseLong(s1);
			}
			catch(Exception e)
			{
                System.out.println("Problem parsing long: " +e.toString());
            }

			try
			{
				l2 = Long.parseLong(s2);
			}
			catch(Exception e)
			{
                System.out.println("Problem parsing long: " +e.toString());
            }

			// Equal values return false in both directions, so they are not moved in front of each
			// other.
			if (m_bSortAsending[m_nSortColumn])
			{
				bRC = l1 < l2;
			}
			else
			{
				bRC = l1 > l2;
            }

		}
		else
		{
			if ( m_bSortAsending[m_nSortColumn])
			{
				bRC = s1.compareTo(s2) < 0;
			}
			else
			{
				// Descending order swaps the operands: for "b" and "a", "a".compareTo("b") < 0 is
				// true, so "b" goes in front.
				bRC = s2.compareTo(s1) < 0;
            }
		}

		return bRC;
	}

	public Object getObject(int nIndex)
	{
		// Supplies the sort-column value of row nIndex for quickSort to compare.
		return rowdata[nIndex][m_nSortColumn];
    }

	public void swap(int nIndex1, int nIndex2)
	{
		int nNumCols = colnames.length;
		for ( int nCol = 0; nCol < nNumCols; nCol++)
		{
			Object oTemp = rowdata[nIndex1][nCol] ;
			rowdata[nIndex1][nCol] = rowdata[nIndex2][nCol];
			rowdata[nIndex2][nCol] = oTemp;
        }

		//now synch the selection model and the data model
		boolean bSelRow1 = m_listSelectionModel.isSelectedIndex(nIndex1);
		boolean bSelRow2 = m_listSelectionModel.isSelectedIndex(nIndex2);

		//if the rows have different selections, we must switch the highlight on the selections
		if ( bSelRow1 != bSelRow2)
		{
			if(bSelRow1)
			{
				m_listSelectionModel.addSelectionInterval(nIndex2 , nIndex2);
			}
			else
			{
				m_listSelectionModel.removeSelectionInterval(nIndex2 , nIndex2);
            }

			if(bSelRow2)
			{
				m_listSelectionModel.addSelectionInterval(nIndex1 , nIndex1);
			}
			else
			{
				m_listSelectionModel.removeSelectionInterval(nIndex1 , nIndex1);
            }
		}

		//now update the data table
		m_tabledata.swapRows(nIndex1,nIndex2);

		//if vsortvector set, switch rows based on it.
		if(m_vSortVector != null)
		{
			Object oTemp = m_vSortVector.elementAt(nIndex1);
			m_vSortVector.setElementAt(m_vSortVector.elementAt(nIndex2), nIndex1);
			m_vSortVector.setElementAt(oTemp,nIndex2);
        }
    }

	public void setSortVector(Vector v)
	{
		m_vSortVector = v;
    }

	public void sort(JTable table, int nCol)
	{
		int nRowCount = getRowCount();

		// With zero or one row nothing happens, and the direction is not toggled either.
		if (nRowCount > 1)
		{
			if ( nCol == m_nLastColumnSorted)
			{
				// A repeated sort on the same column flips its direction, for example ascending to
				// descending.
				m_bSortAsending[nCol] = !m_bSortAsending[nCol];
			}

			m_nLastColumnSorted = nCol;
			// A number column selects the numeric comparison in moveInFront.
			m_bColIsNumber = (m_tabledata.getType(nCol) == TableData.COLTYPENUMBER);

			// selection changes are batched while the rows are being reordered
			m_listSelectionModel = table.getSelectionModel();
			// Marks the selection changes made by swap as one adjusting batch, so listeners can
			// wait until the sort finishes.
			m_listSelectionModel.setValueIsAdjusting(true);
			m_nSortColumn = nCol;
			// Sorts the full row range from index 0 to nRowCount-1.
			ftUtil.quickSort(0,nRowCount-1,this);
			m_listSelectionModel.setValueIsAdjusting(false);

			// Tells the table that every row may have changed, so it redraws.
			fireTableDataChanged();
		}
	}
}
