/*
 * Shows a debug document in an internal frame and mirrors its breakpoint events as highlights in a
 * read-only text pane. The constructor builds the frame by reflection from a class name, falling
 * back to a plain JInternalFrame, and reports frame selection to the DebugSession. Blue highlights
 * mark enabled breakpoints and are keyed by start offset; a red highlight marks the current stop.
 * When a stop lands on a breakpoint, its blue highlight is taken out and its range kept, so the
 * next hit or pass can put it back.
 */
package COM.AldeNo.Apps.Debugger;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Hashtable;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

public class DebugView {

	protected JInternalFrame		jFrame = null;

	JTextPane						m_wTextPane;
	DebugSession											mSession;

	public boolean					isSelected() { return jFrame.isSelected(); }

	public void						setVisible(boolean b) { jFrame.setVisible(b); }

	public JInternalFrame			frame() { return jFrame; }

	public void						dispose() { jFrame.dispose(); }

	public void						setBounds(int x, int y, int w, int h) { jFrame.setBounds(x, y, w, h); }

	BreakPointListener				m_listenerBreak = new BreakPointListener();
	/**
	 * Maps the Integer start offset of each enabled breakpoint to its Highlighter tag, so
	 * disableBreakPoint and hitBreakPoint can find a highlight from an event's begin position.
	 */
	Hashtable						m_hBreakPointHighlights = new Hashtable();
	/**
	 * Tag of the red current-position highlight, or null when no stop is shown.
	 */
	Object							m_oCurrentPositionHighlight = null;
	/**
	 * Non-null only while a breakpoint's blue highlight is hidden under the current stop; the two
	 * ints below keep its range so it can be re-added.
	 */
	Object							m_oCurrentPositionBreakpointHighlight = null;
	int								m_nBreakpointBegin;
	int								m_nBreakpointEnd;
	Highlighter.HighlightPainter	m_BreakPointPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.blue);
	Highlighter.HighlightPainter	m_CurrentPositionPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.red);

	/**
	 * constructor.
	 */
	public DebugView(DebugSession session, DebugDocument doc, String classname) {
		Class c;

		try {
			// A null classname makes forName throw, and because the stack trace is printed only
			// for a non-null name, passing null quietly yields a plain frame.
			c = Class.forName(classname);
			jFrame = (JInternalFrame) c.newInstance();
		}
		catch (Exception e) { if (classname != null) { e.printStackTrace(); } }
		catch (Error er) { if (classname != null) { er.printStackTrace(); } }

		if (jFrame == null) { jFrame = new JInternalFrame(); }

		// Closing only hides the frame, so a later breakpoint hit can show it again.
		jFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		jFrame.setTitle((String) doc.getProperty("title"));
		jFrame.setResizable(true);
		jFrame.setClosable(true);
		jFrame.setMaximizable(true);
		jFrame.setIconifiable(true);
		m_wTextPane = new JTextPane();
		m_wTextPane.setEditable(false);
		m_wTextPane.setStyledDocument(doc);
		doc.addBreakPointEventListener(m_listenerBreak);
		mSession = session;

		jFrame.setContentPane(new JScrollPane(m_wTextPane));
		this.setVisible(false);

		jFrame.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				Object object = event.getSource();
				if (object == jFrame) {
					// Only a change to selected == TRUE is reported; deselection is not passed to
					// the session.
					if ("selected".equals(event.getPropertyName()) && (event.getNewValue() == Boolean.TRUE)) { mSession.setSelected(DebugView.this); }
				}
			}
		});
	}

	/**
	 * Set the document to load into the text editor.
	 * 
	 * @param doc document to load into the text editor
	 */
	public void setDocument(DebugDocument doc) {
		DebugDocument olddoc = getDocument();
		// Detaches the listener from the old document so its breakpoint events stop updating this
		// pane.
		if (olddoc != null) { olddoc.removeBreakPointEventListener(m_listenerBreak); }
		m_wTextPane.setStyledDocument(doc);

		doc.addBreakPointEventListener(m_listenerBreak);
	}

	public DebugDocument getDocument() { return (DebugDocument) m_wTextPane.getStyledDocument(); }

	public boolean toggleBreakPoint() {
		int pos = m_wTextPane.getCaretPosition();
		DebugDocument doc = getDocument();
		// The caret position is passed as both begin and end of the range.
		return (doc.toggleBreakPoint(pos, pos));
	}

	public boolean setCursorBreakPoint() {
		int pos = m_wTextPane.getCaretPosition();
		DebugDocument doc = getDocument();
		return (doc.setCursorBreakPoint(pos, pos));
	}

	// BreakPoint event listener

	protected class BreakPointListener implements DebugDocument.BreakPointEventListener {
		public void hitBreakPoint(DebugDocument.BreakPointEvent event) {
			try {
				// Restores, shows and selects the frame before highlighting; a vetoed change is
				// ignored so the highlight is still placed.
				if (jFrame.isIcon()) {
					jFrame.setIcon(false);
				}
				if (!jFrame.isVisible()) {
					jFrame.setVisible(true);
				}
				if (!jFrame.isSelected()) {
					jFrame.setSelected(true);
				}
			}
			catch (PropertyVetoException e) {}

			try {
				Highlighter highlighter = m_wTextPane.getHighlighter();

				if (m_oCurrentPositionHighlight != null) {
					highlighter.removeHighlight(m_oCurrentPositionHighlight);
				}
				// Puts back the blue highlight of the breakpoint hidden by the previous stop and
				// re-registers its new tag under the old begin offset.
				if (m_oCurrentPositionBreakpointHighlight != null) {
					try {
						m_hBreakPointHighlights.put(new Integer(m_nBreakpointBegin), highlighter.addHighlight(m_nBreakpointBegin, m_nBreakpointEnd, m_BreakPointPainter));
						m_oCurrentPositionBreakpointHighlight = null;
					}
					catch (BadLocationException e) {}
				}

				Integer beginPos = new Integer(event.getBeginPos());
				Object tag = m_hBreakPointHighlights.get(beginPos);
				// If a breakpoint starts here, its blue highlight is removed so only the red one
				// shows. Example: a stop at 120–135 over a breakpoint at 120 saves begin 120 and
				// end 135 for later restoring.
				if (tag != null) {
					m_oCurrentPositionBreakpointHighlight = tag;
					m_nBreakpointBegin = event.getBeginPos();
					m_nBreakpointEnd = event.getEndPos();
					highlighter.removeHighlight(tag);
				}

				m_oCurrentPositionHighlight = highlighter.addHighlight(event.getBeginPos(), event.getEndPos(), m_CurrentPositionPainter);
				// Selecting the range moves the caret there, which makes the scroll pane bring the
				// stop into view.
				m_wTextPane.select(event.getBeginPos(), event.getEndPos());
			}
			catch (BadLocationException e) {}
		}

		public void passBreakPoint(DebugDocument.BreakPointEvent event) {
			Highlighter highlighter = m_wTextPane.getHighlighter();
			// Leaving a stop reverses hitBreakPoint: the hidden breakpoint highlight comes back
			// and the red one is cleared.
			if (m_oCurrentPositionBreakpointHighlight != null) {
				try {
					m_hBreakPointHighlights.put(new Integer(m_nBreakpointBegin), highlighter.addHighlight(m_nBreakpointBegin, m_nBreakpointEnd, m_BreakPointPainter));
					m_oCurrentPositionBreakpointHighlight = null;
				}
				catch (BadLocationException e) {}
			}
			if (m_oCurrentPositionHighlight != null) {
				highlighter.removeHighlight(m_oCurrentPositionHighlight);
				m_oCurrentPositionHighlight = null;
			}
		}

		public void enableBreakPoint(DebugDocument.BreakPointEvent event) {
			try {
				Highlighter highlighter = m_wTextPane.getHighlighter();
				m_hBreakPointHighlights.put(new Integer(event.getBeginPos()), highlighter.addHighlight(event.getBeginPos(), event.getEndPos(), m_BreakPointPainter));
				m_wTextPane.select(event.getBeginPos(), event.getEndPos());
			}
			catch (BadLocationException e) {}
		}

		public void disableBreakPoint(DebugDocument.BreakPointEvent event) {
			Integer beginPos = new Integer(event.getBeginPos());
			Object tag = m_hBreakPointHighlights.get(beginPos);
			if (tag != null) {
				Highlighter highlighter = m_wTextPane.getHighlighter();
				highlighter.removeHighlight(tag);
				m_hBreakPointHighlights.remove(beginPos);
				// Forgets the hidden breakpoint if it is the one being disabled, so a later pass
				// or hit does not re-add it.
				if (tag == m_oCurrentPositionBreakpointHighlight) { m_oCurrentPositionBreakpointHighlight = null; }
			}
		}
	}
}
