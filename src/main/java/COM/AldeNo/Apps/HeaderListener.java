/*
 * Sorts a table when its header is pressed, showing a wait cursor on the frame while
 * CatalogTableModel does the sort.
 */
package COM.AldeNo.Apps;

import COM.AldeNo.Apps.Util.CatalogTableModel;
import COM.AldeNo.Apps.Util.FCursor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/** A listener that listens to column header mouse clicks for sorting */
class HeaderListener extends MouseAdapter {
	protected JTableHeader m_header;
	protected JFrame m_jFrame;

	HeaderListener(JTableHeader header, JFrame jf) { 
		m_header = header;
		m_jFrame = jf;
	}


	@Override
	public void mousePressed(MouseEvent e) {
		int nCol = m_header.columnAtPoint(e.getPoint());
		
		JTable jt = m_header.getTable();

		// Converts the view column to the model index, since columns may have been reordered; the
		// model must be a CatalogTableModel or the cast fails.
		int nsortCol = jt.convertColumnIndexToModel(nCol);
		CatalogTableModel tm = (CatalogTableModel) jt.getModel();

		FCursor.waitCursor ( m_jFrame );
		tm.sort(jt,nsortCol);
		FCursor.defaultCursor ( m_jFrame );
	}	
}
