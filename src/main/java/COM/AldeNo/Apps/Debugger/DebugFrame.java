/*
 * Builds the debugger window around a DebugSession and keeps it in step with the session. Frame
 * mode puts a desktop of source views above the watch view in a split pane, plus menu bar and tool
 * bar; contained mode puts only the watch view and tool bar into a given internal frame and adds
 * views to a supplied layered pane. Both run baseInit, then menu(), which creates the actions,
 * before toolbar(), which reads them. Session callbacks then open one view per document title,
 * retitle the window and enable actions by state, and shutdown tears views down once the session
 * is Done.
 */
package COM.AldeNo.Apps.Debugger;

import COM.AldeNo.Apps.DebugListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Ties together the document views and the watch view of a debug
 * session. The class can run either in its own frame or inside
 * an internal frame.
 **/
public class DebugFrame
{

	/**
	 * A JFrame from the frame constructor, a JInternalFrame otherwise; bContained tells which, and
	 * the casts in shutdown and MenuListener rely on it.
	 */
	protected Component mComponent = null;

	/**
	 * Size of each new source view, and the desktop's preferred size in frame mode.
	 */
	private static final int vWidth = 320;
	private static final int vHeight = 240;

	/**
	 * These labels are both action names and action commands: tool bar buttons get the name as
	 * command and menu items fall back to their label, so actionPerformed dispatches on these
	 * exact strings.
	 */
	private static final String s_continueBreakpoint = "Continue to next breakpoint";
	private static final String s_stepOver = "Step Over";
	private static final String s_stepInto = "Step Into";
	private static final String s_stepOut = "Step Out";
	private static final String s_Breakpoint = "Toggle Breakpoint";
	private static final String s_continueCursor = "Continue to cursor";
	private static final String s_Done = "Done";

	public void setVisible(boolean b)
	{
		mComponent.setVisible(b);
	}

	public JLayeredPane m_wDesktop = null;
	private JSplitPane mSplitPane = null;
	private boolean bSized = false;
	private boolean bContained = false;
	/**
	 * Layer at which source views join the desktop; 0 unless the contained constructor supplies
	 * one.
	 */
	private Integer mLayer = new Integer(0);

	public DebugWatch m_wWatch;
	protected JToolBar m_ToolBar;

	/**
	 * Source views keyed by document title, which DebugDocument sets to the element name.
	 */
	protected Hashtable m_hSourceWindows = new Hashtable();

	protected DebugAction m_ActionContinueBreakpoint = null;
	protected DebugAction m_ActionStepInto = null;
	protected DebugAction m_ActionStepOver = null;
	protected DebugAction m_ActionStepOut = null;
	protected DebugAction m_ActionContinueCursor = null;
	protected DebugAction m_ActionBreakpoint = null;
	protected DebugAction m_ActionDone = null;

	DebugSession m_DebugSession = null;

	/**
	 * Main constructor for frame-level construction
	 **/
	public DebugFrame(DebugSession inSession, boolean inbRedundant)
	{
		JFrame theFrame = new JFrame();
		mComponent = theFrame;

		// Closing goes through FrameCloser, which shuts down only once the session is Done; before
		// that the window stays open.
		theFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		m_wDesktop = new JDesktopPane();
		m_wDesktop.setPreferredSize(new Dimension(DebugFrame.vWidth, DebugFrame.vHeight));

		// Passing true builds the split pane of desktop and watch view.
		baseInit(inSession, inbRedundant, theFrame.getContentPane(), true);

		// Make the menu bar
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu());
		theFrame.setJMenuBar(menuBar);

		// Make the tool bar
		toolbar();
		// toolbar() ran after menu() because it reads the action fields, which are null until
		// menu() sets them.
		theFrame.getContentPane().add(m_ToolBar, BorderLayout.NORTH);
		theFrame.addWindowListener(new FrameCloser());

		theFrame.setTitle(m_DebugSession.getTitle());
		mComponent.setSize(640, 480);
		mComponent.setLocation(20, 20);

		// Gives the desktop 250 pixels until the first source view moves the divider.
		mSplitPane.setDividerLocation(250);
		mComponent.setVisible(true);

		// Starts at 640x480, packs, then keeps the larger value per dimension: a packed size of
		// 700x400 gives 700x480.
		Dimension size = theFrame.getSize();
		theFrame.pack();
		Dimension packedsize = theFrame.getSize();
		theFrame.setSize((packedsize.width > size.width ? packedsize.width : size.width), (packedsize.height > size.height ? packedsize.height : size.height));
	}

	/**
	 * An alternative constructor for running inside an internal frame.
	 **/
	public DebugFrame(DebugSession inSession, JInternalFrame target, JLayeredPane desktop, Integer inLayer, boolean inbRedundant)
	{
		bContained = true;
		mComponent = target;
		mLayer = inLayer;
		m_wDesktop = desktop;
		// The internal frame itself goes to PALETTE_LAYER, while source views use inLayer.
		m_wDesktop.setLayer(mComponent, JLayeredPane.PALETTE_LAYER.intValue());

		// Passing false skips the split pane, so mSplitPane stays null and DocumentListener never
		// moves a divider.
		baseInit(inSession, inbRedundant, target.getContentPane(), false);

		// Create the actions and the tool bar
		menu();
		// The menu built just before is discarded; it is called only to create the actions this
		// tool bar needs.
		target.getContentPane().add(toolbar(), BorderLayout.NORTH);

		Dimension size = target.getSize();
		target.pack();
		Dimension packedsize = target.getSize();
		target.setSize((packedsize.width > size.width ? packedsize.width : size.width), (packedsize.height > size.height ? packedsize.height : size.height));
	}

	/**
	 * Once the session is Done, hides the window and, if forced or disposeable, hides, removes and
	 * disposes every source view, then disposes the JFrame; an internal frame is left to its
	 * owner.
	 */
	protected void shutdown(boolean bForce)
	{
		DebugSession.ActiveState curState = m_DebugSession.getActiveState();
		// Only shut down once the session is done
		if (curState != DebugSession.ActiveState.Done)
			return;

		setVisible(false);
		if (bForce || disposeable)
		{
			Enumeration enumeration = m_hSourceWindows.elements();
			while (enumeration.hasMoreElements())
			{
				DebugView view = (DebugView) enumeration.nextElement();
				view.setVisible(false);
				m_wDesktop.remove(view.frame());
				view.dispose();
			}
			if (!bContained)
				((JFrame) mComponent).dispose();
		}
	}

	/**
	 * Used by the constructors to make all the essential connections
	 **/
	private void baseInit(DebugSession inSession, boolean inbRedundant, Container pane, boolean inbMenu)
	{
		// inbRedundant becomes disposeable, which lets a non-forced shutdown dispose the views.
		disposeable = inbRedundant;

		m_DebugSession = inSession;
		// From here on the listeners keep actions, title and source views in step with the
		// session.
		m_DebugSession.addActiveStateListener(new MenuListener());
		m_DebugSession.addDocumentEventListener(new DocumentListener());

		m_wWatch = new DebugWatch(m_DebugSession);

		// Only frame mode gets the split pane; contained mode puts the watch view straight into
		// the pane.
		if (inbMenu)
		{
			mSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, m_wDesktop, m_wWatch);

			mSplitPane.setOneTouchExpandable(true);
			pane.add(mSplitPane);
		}
		else
		{
			pane.add(m_wWatch);
		}
	}

	/**
	 * Builds a new tool bar on every call and stores it in m_ToolBar, where
	 * AssociateActionWithToolbar adds the buttons; call only after menu().
	 */
	public JToolBar toolbar()
	{
		m_ToolBar = new JToolBar();

		AssociateActionWithToolbar(m_ActionContinueBreakpoint, m_ToolBar);
		m_ToolBar.addSeparator();
		AssociateActionWithToolbar(m_ActionStepInto, m_ToolBar);
		AssociateActionWithToolbar(m_ActionStepOver, m_ToolBar);
		AssociateActionWithToolbar(m_ActionStepOut, m_ToolBar);
		m_ToolBar.addSeparator();
		AssociateActionWithToolbar(m_ActionBreakpoint, m_ToolBar);
		AssociateActionWithToolbar(m_ActionContinueCursor, m_ToolBar);
		m_ToolBar.addSeparator();
		AssociateActionWithToolbar(m_ActionDone, m_ToolBar);
		m_ToolBar.addSeparator();

		return m_ToolBar;
	}

	public JMenu menu()
	{
		JMenu debugMenu = new JMenu("Debug");

		// Every action starts disabled; MenuListener enables them once the session pauses.
		m_ActionContinueBreakpoint = new DebugAction(s_continueBreakpoint, "Continue.gif");
		m_ActionContinueBreakpoint.setEnabled(false);
		debugMenu.add(m_ActionContinueBreakpoint);
		debugMenu.addSeparator();

		m_ActionStepInto = new DebugAction(s_stepInto, "StepIn.gif");
		m_ActionStepInto.setEnabled(false);
		debugMenu.add(m_ActionStepInto);
		m_ActionStepOver = new DebugAction(s_stepOver, "StepOver.gif");
		m_ActionStepOver.setEnabled(false);
		debugMenu.add(m_ActionStepOver);
		m_ActionStepOut = new DebugAction(s_stepOut, "StepOut.gif");
		m_ActionStepOut.setEnabled(false);
		debugMenu.add(m_ActionStepOut);

		debugMenu.addSeparator();
		m_ActionBreakpoint = new DebugAction(s_Breakpoint, "BreakPoint.gif");
		m_ActionBreakpoint.setEnabled(false);
		debugMenu.add(m_ActionBreakpoint);

		m_ActionContinueCursor = new DebugAction(s_continueCursor, "StepCursor.gif");
		m_ActionContinueCursor.setEnabled(false);
		debugMenu.add(m_ActionContinueCursor);

		debugMenu.addSeparator();
		m_ActionDone = new DebugAction(s_Done, "Go.gif");
		m_ActionDone.setEnabled(false);
		debugMenu.add(m_ActionDone);

		return debugMenu;
	}

	class DebugAction
		extends AbstractAction
	{
		/**
		 * False only for the text-only constructor; the tool bar then shows the label instead of
		 * an icon.
		 */
		protected boolean bIcon = true;
		protected String sText;

		DebugAction(String inString, String icon)
		{
			super(inString, theImage(icon));
			sText = inString;
		}

		DebugAction(String inString)
		{
			super(inString);
			bIcon = false;
			sText = inString;
		}

		public void actionPerformed(ActionEvent inEvent)
		{
			if (inEvent.getActionCommand().equals(s_stepOver))
			{
				m_DebugSession.debugStepOver();
			}
			else if (inEvent.getActionCommand().equals(s_continueBreakpoint))
			{
				m_DebugSession.debugGo();
			}
			else if (inEvent.getActionCommand().equals(s_stepInto))
			{
				m_DebugSession.debugStepIn();
			}
			else if (inEvent.getActionCommand().equals(s_stepOut))
			{
				m_DebugSession.debugStepOut();
			}
			else if (inEvent.getActionCommand().equals(s_Breakpoint))
			{
				// The loop only guards against an empty window table: each pass asks the session
				// for its selected view and stops at the first non-null one, so with no windows or
				// no selection the error dialog shows.
				boolean bFoundBreakpoint = false;
				Enumeration sourceWindows = m_hSourceWindows.elements();
				while (sourceWindows.hasMoreElements())
				{
					sourceWindows.nextElement();
					DebugView view = (DebugView) m_DebugSession.getSelected();
					if (view != null)
					{
						bFoundBreakpoint = view.toggleBreakPoint();
						break;
					}
				}
				if (!bFoundBreakpoint)
				{
					JOptionPane.showMessageDialog(mComponent, "No code positioned at the cursor", "Toggle Breakpoint", JOptionPane.ERROR_MESSAGE);
				}
			}
			else if (inEvent.getActionCommand().equals(s_continueCursor))
			{
				// On success the session's next step is the position at the cursor, so the debugGo
				// below runs until isBreakPoint matches it.
				boolean bFoundContinue = false;
				Enumeration sourceWindows = m_hSourceWindows.elements();
				while (sourceWindows.hasMoreElements())
				{
					sourceWindows.nextElement();
					DebugView view = (DebugView) m_DebugSession.getSelected();
					if (view != null)
					{
						bFoundContinue = view.setCursorBreakPoint();
						break;
					}
				}
				if (!bFoundContinue)
				{
					JOptionPane.showMessageDialog(mComponent, "No code positioned at the cursor", "Continue To Cursor", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					m_DebugSession.debugGo();
				}
			}
			else if (inEvent.getActionCommand().equals(s_Done))
			{
				m_DebugSession.debugFinish();
			}
		}
	}

	protected void AssociateActionWithToolbar(DebugAction inAction, JToolBar inToolbar)
	{
		JButton button = m_ToolBar.add(inAction);
		// Icon actions get empty button text so only the image shows; the name stays as tool tip
		// and action command.
		button.setText((inAction.bIcon) ? "" : inAction.sText);
		button.setActionCommand((String) inAction.getValue("Name"));
		button.setToolTipText((String) inAction.getValue("Name"));
		button.setRolloverEnabled(true);
	}

	final static String imagepath = "Img/";
	protected ImageIcon theImage(String inImage)
	{
		ImageIcon icon;
		String npath = imagepath + inImage;
		// Looked up relative to DebugListener's package; a missing file gives a null URL, and any
		// exception while building the icon leaves an empty icon.
		URL r = DebugListener.class.getResource(npath);
		try
		{
			icon = new ImageIcon(r);
		}
		catch (Exception e)
		{
			icon = new ImageIcon();
		}
		return icon;
	}

	boolean disposeable = false;

	protected class DocumentListener
		implements DebugSession.DocumentEventListener
	{
		/**
		 * A document whose title already has a view replaces the document in that view; any other
		 * gets a new 320x240 view at 10,10.
		 */
		public void newDocument(DebugSession.DocumentEvent inEvent)
		{
			DebugDocument doc = inEvent.getDocument();
			String title = (String) doc.getProperty("title");

			DebugView view = (DebugView) m_hSourceWindows.get(title);
			if (view != null)
			{
				view.setDocument(doc);
			}
			else
			{
				view = new DebugView(m_DebugSession, inEvent.getDocument(), m_DebugSession.mMonitor.frameClass());
				view.setBounds(10, 10, DebugFrame.vWidth, DebugFrame.vHeight);
				// The first new view in frame mode splits the frame evenly: a frame 480 pixels
				// high puts the divider at 240.
				if (!bSized && mSplitPane != null)
				{
					Dimension d = mComponent.getSize();
					mSplitPane.setDividerLocation(d.height / 2);
					bSized = true;
				}
				m_wDesktop.add(view.frame(), mLayer);
				m_hSourceWindows.put(title, view);
			}
		}
	}

	protected class MenuListener
		implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			DebugSession debugSession = (DebugSession) evt.getSource();
			// Both values are ActiveState objects; only the new state drives the actions.
			DebugSession.ActiveState oldState = (DebugSession.ActiveState) evt.getOldValue();
			DebugSession.ActiveState newState = (DebugSession.ActiveState) evt.getNewValue();
			if (!bContained)
				((JFrame) mComponent).setTitle(debugSession.getTitle());
			else
				((JInternalFrame) mComponent).setTitle(debugSession.getTitle());

			switch (newState.toInt())
			{
				// Done and Executing disable the stepping, continue and Done actions.
				case DebugSession.ActiveState.DONE :
				case DebugSession.ActiveState.EXECUTING :
					m_ActionStepOut.setEnabled(false);
					m_ActionStepInto.setEnabled(false);
					m_ActionStepOver.setEnabled(false);
					m_ActionContinueCursor.setEnabled(false);
					m_ActionContinueBreakpoint.setEnabled(false);
					m_ActionDone.setEnabled(false);
					break;

				// PausedOnStepIn also enables Step Into, then falls through to the settings shared
				// with Paused. Other states leave the actions unchanged.
				case DebugSession.ActiveState.PAUSEDONSTEPIN :
					m_ActionStepInto.setEnabled(true);
				case DebugSession.ActiveState.PAUSED :
					m_ActionStepOut.setEnabled(true);
					m_ActionStepOver.setEnabled(true);
					m_ActionContinueCursor.setEnabled(true);
					m_ActionContinueBreakpoint.setEnabled(true);
					m_ActionDone.setEnabled(true);
					// Toggle Breakpoint is never disabled by the cases above, so it stays enabled
					// after the first pause.
					m_ActionBreakpoint.setEnabled(true);
					break;

				default :
					break;
			}
		}
	}

	private class FrameCloser
		extends WindowAdapter
	{
		public void windowClosing(WindowEvent inEvent)
		{
			Object source = inEvent.getSource();
			// Only events from this frame count; shutdown(false) disposes only when disposeable.
			if (source == mComponent)
				shutdown(false);
		}
	}
}
