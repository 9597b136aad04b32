/*
 * Tabbed pane, tabs along the bottom, that shows one JTable per variable namespace; a listener
 * registered with the session inserts a tab at the event's index and removes tabs by name.
 */
package COM.AldeNo.Apps.Debugger;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class DebugWatch extends JTabbedPane {
	/**
	 * constructor.
	 */
	public DebugWatch(DebugSession state) {
		super(JTabbedPane.BOTTOM);
		this.setMinimumSize(new Dimension(0, 0));
		state.addVariableNamespaceEventListener(new VariableNamespaceListener());
	}

	protected class VariableNamespaceListener implements DebugSession.VariableNamespaceEventListener {
		public void addNamespace(DebugSession.VariableNamespaceEvent event) {
			JScrollPane scrollpane = new JScrollPane(new JTable(event.getModel()));
			DebugWatch.this.insertTab(event.getName(), null, scrollpane, null, event.getIndex());
		}

		public void removeNamespace(DebugSession.VariableNamespaceEvent event) {
			int index = DebugWatch.this.indexOfTab(event.getName());

			// Removing a name with no tab is ignored.
			if (index != -1) {
				DebugWatch.this.removeTabAt(index);
			}
		}
	}
}
