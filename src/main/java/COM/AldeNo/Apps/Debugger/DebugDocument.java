/*
 * Holds the styled text shown for one debugged element and maps code ids to character ranges in
 * it, so the debugger can decide where to pause and views can mark those ranges. Breakpoints live
 * in a static table shared by every document and keyed by element name and id; each document keeps
 * its own id-to-range table, which addCode fills and clear empties. isBreakPoint turns an enabled
 * breakpoint, the session's continue-to-cursor target and the stepping flag into one pause
 * decision. Listeners hear of hits, toggles and the end of the run through the fire methods.
 */
package COM.AldeNo.Apps.Debugger;

import java.awt.Color;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class DebugDocument
	extends DefaultStyledDocument
{
	/**
	 * Maps each code id to its CodePosition; a second addCode with the same id replaces the
	 * earlier range.
	 */
	protected Hashtable m_hCodePositions = new Hashtable();
	/**
	 * Shared by all documents, so an enabled breakpoint outlives clear() and any new document for
	 * the same element; key and value are both the string name:id.
	 */
	protected static Hashtable s_hBreakpoints = new Hashtable();

	protected static void addBreakpoint(String name, String id)
	{
		// For element "main" and id "7" the key is "main:7".
		String key = name + ':' + id;
		s_hBreakpoints.put(key, key);
	}
	protected static void removeBreakpoint(String name, String id)
	{
		String key = name + ':' + id;
		s_hBreakpoints.remove(key);
	}
	protected static boolean isBreakpoint(String name, String id)
	{
		return (s_hBreakpoints.get(name + ':' + id) != null);
	}

	protected DebugSession m_DebugSession = null;
	/**
	 * Consulted by isBreakPoint only for positions that are not breakpoints, and only when the
	 * session has no cursor target.
	 */
	protected boolean m_bStepping = false;
	protected String m_strElementName = null;

	public DebugDocument(DebugSession session, String name)
	{
		m_DebugSession = session;

		m_strElementName = name;
		putProperty("title", m_strElementName);

		// The index i++ is evaluated before the right side, so stop k sits at (k+1)*20: the first
		// at 20, the fiftieth at 1000.
		TabStop[] tabStop = new TabStop[50];
		int i = 0;
		while (i < 50)
			tabStop[i++] = new TabStop(i * 20);
		TabSet tabSet = new TabSet(tabStop);
		SimpleAttributeSet aSet = new SimpleAttributeSet();
		StyleConstants.setTabSet(aSet, tabSet);
		// Length 0 with replace set applies the tab set to the paragraph at offset 0 only.
		setParagraphAttributes(0, 0, aSet, true);
	}

	public void setStepping(boolean bStepping)
	{
		m_bStepping = bStepping;
	}

	/**
	 * Narration is gray italic, while code from addCode is bold black, so the two read apart.
	 */
	public void addText(String text)
	{
		SimpleAttributeSet attrs;
		attrs = new SimpleAttributeSet();
		StyleConstants.setForeground(attrs, Color.gray);
		StyleConstants.setItalic(attrs, true);
		try
		{
			insertString(getLength(), text, attrs);
		}
		catch (BadLocationException ex)
		{
		}
	}
	public void addCode(String text, String id, boolean bStepIn)
	{
		SimpleAttributeSet attrs;
		attrs = new SimpleAttributeSet();
		StyleConstants.setForeground(attrs, Color.black);
		StyleConstants.setBold(attrs, true);

		// Code text overwrites the last character already in the document, so the recorded offset
		// starts at that character.
		int docLength = getLength() - 1;
		try
		{
			remove(docLength, 1);
			insertString(docLength, text, attrs);
		}
		catch (BadLocationException ex)
		{
		}
		// The range runs from the first '<' to the last '>', or the whole text when either is
		// absent; for "  <x a/>\n" it starts two characters past docLength and is 6 long.
		int beginTagIndex = text.indexOf('<');
		int endTagIndex = text.lastIndexOf('>');
		if (beginTagIndex < 0)
			beginTagIndex = 0;
		if (endTagIndex < 0)
			endTagIndex = text.length() - 1;
		m_hCodePositions.put(
			id,
			new CodePosition(
				m_strElementName,
				id,
				docLength + beginTagIndex,
				endTagIndex - beginTagIndex + 1,
				bStepIn));
	}

	public void clear()
	{
		m_bStepping = false;
		try
		{
			remove(0, getLength());
		}
		catch (BadLocationException e)
		{
		}
		m_hCodePositions.clear();
	}

	/**
	 * Ids never passed to addCode report false.
	 */
	public boolean isStepIn(String id)
	{
		CodePosition pos = (CodePosition) m_hCodePositions.get(id);
		if (pos != null)
		{
			return pos.m_bStepIn;
		}
		return false;
	}

	/**
	 * Pauses on an enabled breakpoint first; otherwise, with a session cursor target, only at that
	 * position (same element name and id); with no target, at every known position while stepping.
	 */
	public boolean isBreakPoint(String id)
	{
		CodePosition cp = (CodePosition) m_hCodePositions.get(id);
		if (cp == null)
		{
			return false;
		}
		else if (cp.isEnabled())
		{
			return true;
		}

		CodePosition cursor = (CodePosition) m_DebugSession.getNextStep();
		if (cursor != null)
			return cursor.equals(cp);
		else
			return m_bStepping;
	}

	/**
	 * The hit event carries the range from offset to offset plus length, so views can mark the
	 * paused code.
	 */
	public boolean hitBreakPoint(String id)
	{
		boolean bResult = isBreakPoint(id);
		if (!bResult)
			return false;
		CodePosition pos = (CodePosition) m_hCodePositions.get(id);
		fireBreakPointEventHit(new BreakPointEvent(this, pos.m_nOffset, pos.m_nOffset + pos.m_nLength), true);
		return true;
	}

	/**
	 * Flips the shared breakpoint flag for the position covering the selection and sends a toggle
	 * event; false when no position covers it.
	 */
	public boolean toggleBreakPoint(int posBegin, int posEnd)
	{
		CodePosition cp = cursorBreakPoint(posBegin, posEnd);
		if (cp != null)
		{
			if (cp.isEnabled())
			{
				cp.setEnabled(false);

				fireBreakPointEventToggle(new BreakPointEvent(this, cp.m_nOffset, cp.m_nOffset + cp.m_nLength, true, false), false);
			}
			else
			{
				cp.setEnabled(true);

				fireBreakPointEventToggle(new BreakPointEvent(this, cp.m_nOffset, cp.m_nOffset + cp.m_nLength, true, true), true);
			}
			return true;
		}
		return false;
	}

	/**
	 * The lookup result goes to the session even when null.
	 */
	public boolean setCursorBreakPoint(int posBegin, int posEnd)
	{
		CodePosition cp = cursorBreakPoint(posBegin, posEnd);
		m_DebugSession.setNextStep(cp);
		return (cp != null);
	}

	/**
	 * Returns a position whose range holds the whole selection: offset 10 and length 6 cover
	 * 10..16, so 12..14 matches and 15..17 does not. Hashtable order is unspecified, so with
	 * nested ranges either may be returned.
	 */
	protected CodePosition cursorBreakPoint(int posBegin, int posEnd)
	{
		Enumeration elements = m_hCodePositions.elements();
		while (elements.hasMoreElements())
		{
			CodePosition codePos = (CodePosition) elements.nextElement();

			if (codePos.m_nOffset <= posBegin && posEnd <= (codePos.m_nOffset + codePos.m_nLength))
			{
				return codePos;
			}
		}
		return null;
	}

	/**
	 * Sends a pass event with an empty 0..0 range.
	 */
	public void debugDone()
	{
		fireBreakPointEventHit(new BreakPointEvent(this), false);
	}

	/**
	 * Range and step-in flag of one code id; the enabled state is not stored here but read from
	 * the shared static table.
	 */
	private static class CodePosition
	{
		String m_strName = null;
		String m_strID = null;
		int m_nOffset = 0;
		int m_nLength = 0;
		boolean m_bStepIn = false;

		CodePosition(String name, String id, int offset, int length, boolean stepIn)
		{
			m_strName = name;
			m_strID = id;
			m_nOffset = offset;
			m_nLength = length;
			m_bStepIn = stepIn;
		}

		boolean isEnabled()
		{
			return isBreakpoint(m_strName, m_strID);
		}

		void setEnabled(boolean b)
		{
			if (b)
				addBreakpoint(m_strName, m_strID);
			else
				removeBreakpoint(m_strName, m_strID);
		}

		/**
		 * Offset and length are ignored, so a cursor target matches by element name and id alone.
		 */
		public boolean equals(Object pos)
		{
			if (this == pos)
				return true;
			else if (pos instanceof CodePosition)
				return this.getName().equals(((CodePosition) pos).getName()) && this.m_strID.equals(((CodePosition) pos).m_strID);
			return false;
		}

		private String getName()
		{
			return this.m_strName;
		}

	}

	// GUI DISPATCHING

	public static class BreakPointEvent extends EventObject
	{
		private boolean m_bToggle = false;
		private boolean m_bEnabled = false;
		private int m_nBeginPos = 0;
		private int m_nEndPos = 0;
		/**
		 * The constructors are private, so only DebugDocument creates these events.
		 */
		private BreakPointEvent(Object source)
		{
			this(source, 0, 0, false, false);
		}
		private BreakPointEvent(Object source, int nBegin, int nEnd)
		{
			this(source, nBegin, nEnd, false, false);
		}
		private BreakPointEvent(Object source, int nBegin, int nEnd, boolean bToggle, boolean bEnabled)
		{
			super(source);
			m_nBeginPos = nBegin;
			m_nEndPos = nEnd;
			m_bToggle = bToggle;
			m_bEnabled = bEnabled;
		}

		public int getBeginPos()
		{
			return m_nBeginPos;
		}

		public int getEndPos()
		{
			return m_nEndPos;
		}
	}

	public static interface BreakPointEventListener extends EventListener
	{
		public void hitBreakPoint(BreakPointEvent evt);
		public void passBreakPoint(BreakPointEvent evt);

		public void enableBreakPoint(BreakPointEvent evt);
		public void disableBreakPoint(BreakPointEvent evt);
	}

	protected Vector m_vBreakPointEventListeners = new Vector(1);

	/**
	 * Adding the same listener twice registers it once.
	 */
	public void addBreakPointEventListener(BreakPointEventListener listener)
	{
		synchronized (m_vBreakPointEventListeners)
		{
			if (!m_vBreakPointEventListeners.contains(listener))
				m_vBreakPointEventListeners.addElement(listener);
		}
	}
	public void removeBreakPointEventListener(BreakPointEventListener listener)
	{
		m_vBreakPointEventListeners.removeElement(listener);
	}

	//GUI Events

	protected void fireBreakPointEventToggle(BreakPointEvent evt, boolean bEnabled)
	{
		// Every listener gets enableBreakPoint or disableBreakPoint with the same event, chosen by
		// bEnabled.
		Enumeration listeners = m_vBreakPointEventListeners.elements();
		while (listeners.hasMoreElements())
		{
			BreakPointEventListener listener = (BreakPointEventListener) listeners.nextElement();
			if (bEnabled)
				listener.enableBreakPoint(evt);
			else
				listener.disableBreakPoint(evt);
		}
	}
	protected void fireBreakPointEventHit(BreakPointEvent evt, boolean bHit)
	{
		// bHit true calls hitBreakPoint and false calls passBreakPoint on each listener, in the
		// order they were added.
		Enumeration listeners = m_vBreakPointEventListeners.elements();
		while (listeners.hasMoreElements())
		{
			BreakPointEventListener listener = (BreakPointEventListener) listeners.nextElement();
			if (bHit)
				listener.hitBreakPoint(evt);
			else
				listener.passBreakPoint(evt);
		}
	}
}
