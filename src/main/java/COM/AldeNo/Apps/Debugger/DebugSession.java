/*
 * Drives one debugging connection to a remote debuggee that exchanges newline-delimited, XML-like
 * tags over a socket, and exposes the results to a Swing UI. Each command from the UI (step, go,
 * finish) or from a break creates a fresh DebugSocketListener thread. That thread writes one tag,
 * then reads replies until a break, a variable dump or an end arrives, and then finishes. Parsed
 * results are handed to the Swing event thread through invokeLater. There the source documents,
 * the stack of documents being stepped through, the variable tables and the active state are
 * updated, and listeners are notified. Session state therefore changes on the event thread, while
 * the socket streams are read and written on listener threads.
 */
package COM.AldeNo.Apps.Debugger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

public class DebugSession
{
    /**
     * Connection to the debuggee, set by beginSession; stopDebugging closes all three and sets
     * them to null, so a later beginSession must supply new ones.
     */
    protected Socket socket = null;
    protected InputStreamReader inStream = null;
    protected OutputStreamWriter outStream = null;
    protected DebugFrame debugFrame = null;
    protected DebugListenerMonitor mMonitor = null;
    protected PropertyChangeSupport m_PropChanger = new PropertyChangeSupport(this);
    /**
     * One list holds both namespace and document listeners, each paired with its listener class.
     */
    protected EventListenerList m_EventListeners = new EventListenerList();
    
    /**
     * Delegates to the monitor, so it depends on the constructor having set mMonitor.
     */
    public boolean standAlone()
    {
        return mMonitor.standAlone();
    }
    
    /**
     * Registers with the monitor before the session starts, so the monitor knows of this session
     * even when beginSession finds the monitor closed and shuts the connection at once.
     */
    public DebugSession(DebugListenerMonitor monitor, Socket s, InputStreamReader in, OutputStreamWriter out, boolean redundantFrame)
    {
        mMonitor = monitor;
        mMonitor.put(this);
        beginSession(s, in, out, redundantFrame);
    }
    
    /**
     * endSession resets state and documents but does not touch the socket; only a listener's
     * stopDebugging closes it.
     */
    public void closeme()
    {
        endSession();
        if (debugFrame != null) debugFrame.shutdown(true);
    }
    
    /**
     * Can be called again later with a new connection and reuses the existing frame. When the
     * monitor is closed, the streams are closed at once and endSession is queued. Otherwise a
     * listener thread is started with no message, so it only reads from the debuggee.
     */
    public void beginSession(Socket s, InputStreamReader in, OutputStreamWriter out, boolean redundantFrame)
    {
        socket = s;
        inStream = in;
        outStream = out;
        DebugSocketListener listener = new DebugSocketListener();
        if (mMonitor.closed())
        {
            listener.stopDebugging();
            return;
        }
        listener.listen();
        // The frame is made only once per session object, and a later beginSession just shows it
        // again. In standalone mode the frame stands on its own; otherwise it is placed in the
        // monitor's frame, desktop and layer.
        if (debugFrame == null)
        {
            if (mMonitor.standAlone())
                debugFrame = new DebugFrame(this, redundantFrame);
            else
                debugFrame = new DebugFrame(this, mMonitor.frame(), mMonitor.desktop(), mMonitor.layer(), redundantFrame);
            debugFrame.setVisible(true);
        }
        else
        {
            debugFrame.setVisible(true);
        }
    }
    
    /**
     * Marks every document on the stepping stack as stepping and clears the step-in flag, so
     * addDocument does not mark documents entered during this step. It then sends DebugGo.
     */
    public void debugStepOver()
    {
        m_bSteppingIn = false;
        Enumeration enoom = m_stackStepping.elements();
        while (enoom.hasMoreElements())
            ((DebugDocument)enoom.nextElement()).setStepping(true);
        debugStep();
    }
    
    /**
     * Same as step over, except the flag is set, so addDocument also marks any newly entered
     * document as stepping.
     */
    public void debugStepIn()
    {
        m_bSteppingIn = true;
        Enumeration enoom = m_stackStepping.elements();
        while (enoom.hasMoreElements())
            ((DebugDocument)enoom.nextElement()).setStepping(true);
        debugStep();
    }
    
    /**
     * Marks every stacked document as stepping except the one on top, which sessionBreak leaves as
     * the document of the latest break. peek needs a non-empty stack.
     */
    public void debugStepOut()
    {
        m_bSteppingIn = false;
        Enumeration enoom = m_stackStepping.elements();
        while (enoom.hasMoreElements())
            ((DebugDocument)enoom.nextElement()).setStepping(true);
        ((DebugDocument)m_stackStepping.peek()).setStepping(false);
        debugStep();
    }
    
    /**
     * Clears stepping on all stacked documents before sending DebugGo.
     */
    public void debugGo()
    {
        m_bSteppingIn = false;
        Enumeration enoom = m_stackStepping.elements();
        while (enoom.hasMoreElements())
            ((DebugDocument)enoom.nextElement()).setStepping(false);
        debugStep();
    }
    
    /**
     * A new thread object is needed for each command because a Thread can be started only once; it
     * writes DebugGo, then reads until the next break. The state becomes Executing straight away,
     * before any reply arrives.
     */
    private void debugStep()
    {
        DebugSocketListener listener = new DebugSocketListener();
        listener.step();
        setActiveState(ActiveState.Executing);
    }
    
    /**
     * Clears stepping everywhere and sends DebugDone instead of DebugGo; the listener still reads
     * afterwards until the debuggee answers or the stream ends.
     */
    public void debugFinish()
    {
        m_bSteppingIn = false;
        Enumeration enoom = m_stackStepping.elements();
        while (enoom.hasMoreElements())
            ((DebugDocument)enoom.nextElement()).setStepping(false);
        DebugSocketListener listener = new DebugSocketListener();
        listener.done();
        setActiveState(ActiveState.Executing);
    }
    
    /**
     * Runs on the event thread once a whole DebugSource block has been read. parseDebugSource has
     * already stored a fresh document under this name, so the lookup normally finds it, and the
     * fallback creates one. The document is pushed as the newest entry of the stepping stack, and
     * listeners are told of it.
     */
    protected void addDocument(String elementName)
    {
        DebugDocument doc = (DebugDocument)m_hSourceDocuments.get(elementName);
        if (doc == null)
        {
            doc = new DebugDocument(this, elementName);
            m_hSourceDocuments.put(elementName, doc);
        }
        if (m_bSteppingIn)
            doc.setStepping(true);
        m_stackStepping.push(doc);
        fireDocumentEvent(new DocumentEvent(this, doc));
    }
    
    /**
     * Text for a name with no stored document is dropped, as is code in addDocumentCode.
     */
    protected void addDocumentText(String elementName, String text)
    {
        DebugDocument doc = (DebugDocument)m_hSourceDocuments.get(elementName);
        if (doc != null) doc.addText(text);
    }
    
    protected void addDocumentCode(String elementName, String text, String id, boolean stepIn)
    {
        DebugDocument doc = (DebugDocument)m_hSourceDocuments.get(elementName);
        if (doc != null) doc.addCode(text, id, stepIn);
    }
    
    /**
     * Runs on the event thread after a DebugBreak tag. If the document is a breakpoint for this
     * id, the debuggee is asked for its variables; otherwise DebugGo is sent, so execution
     * continues without pausing the UI.
     */
    protected void sessionBreak(String elementName, String id)
    {
        DebugSocketListener listener = new DebugSocketListener();
        DebugDocument doc = (DebugDocument)m_hSourceDocuments.get(elementName);
        if (doc != null)
        {
            try
            {
                // Pops until the break's document is on top; if that document is not on the stack,
                // the stack empties and the EmptyStackException ends the loop.
                while (m_stackStepping.peek() != doc)
                    m_stackStepping.pop();
            }
            catch (EmptyStackException e) {}
            if (doc.isBreakPoint(id))
            {
                listener.query();
                return;
            }
        }
        listener.step();
    }
    
    /**
     * Runs on the event thread after a DebugVariables block. Only when the document reports the id
     * as hit is the session paused and the tables filled, with PausedOnStepIn chosen when the id
     * is marked step-in; the pending next step is then cleared. Any other case, including a name
     * with no document, sends DebugDone.
     */
    protected void sessionVariableDump(String elementName, String id, Hashtable hVariables, List lVariables)
    {
        DebugDocument doc = (DebugDocument)m_hSourceDocuments.get(elementName);
        if (doc != null && doc.hitBreakPoint(id))
        {
            setActiveState(doc.isStepIn(id) ? ActiveState.PausedOnStepIn : ActiveState.Paused);
            setVariables(hVariables, lVariables);
            m_oNextStep = null;
        }
        else
        {
            DebugSocketListener listener = new DebugSocketListener();
            listener.done();
        }
    }
    
    /**
     * Leaves the session ready for another beginSession: the state is Done, step-in is set again
     * so the next run starts with it on, the stack is empty, and every known document is told
     * debugging ended. Documents stay in the table, so addDocument can reuse them.
     */
    protected void endSession()
    {
        setActiveState(ActiveState.Done);
        m_bSteppingIn = true;
        m_oNextStep = null;
        m_stackStepping.clear();
        Enumeration enoom = m_hSourceDocuments.elements();
        while (enoom.hasMoreElements())
            ((DebugDocument)enoom.nextElement()).debugDone();
    }
    
    protected String title = "ContentServer Debugger";

    /**
     * The state's suffix is appended; a title of Debugger while paused gives "Debugger -
     * [Paused]", and Done adds nothing.
     */
    public String getTitle()
    {
        return (title == null ? "" : title)+activeState.toString();
    }
    
    public void setTitle(String strTitle)
    {
        title = strTitle;
    }
    
    /**
     * Stays Done until the first step or finish.
     */
    private ActiveState activeState = ActiveState.Done;
    
    public void addActiveStateListener(PropertyChangeListener l)
    {
        m_PropChanger.addPropertyChangeListener(ActiveState.PROPERTY, l);
    }
    
    public void removeActiveStateListener(PropertyChangeListener l)
    {
        m_PropChanger.removePropertyChangeListener(ActiveState.PROPERTY, l);
    }
    
    public ActiveState getActiveState()
    {
        return activeState;
    }
    
    /**
     * PropertyChangeSupport skips the event when old and new are equal and non-null. ActiveState
     * keeps Object identity as equality, so only a change to a different constant fires.
     */
    private void setActiveState(ActiveState state)
    {
        ActiveState oldState = activeState;
        activeState = state;
        m_PropChanger.firePropertyChange(ActiveState.PROPERTY, oldState, state);
    }
    
    /**
     * A fixed set of four shared instances with a private constructor, so states can be compared
     * with ==. The int codes index stateStrings, which holds the suffixes getTitle adds; both
     * paused states share the same text.
     */
    public static class ActiveState
    {
        private static final String PROPERTY = "ActiveState";
        public static final int DONE = 0;
        public static final int EXECUTING = 1;
        public static final int PAUSED = 2;
        public static final int PAUSEDONSTEPIN = 3;
        private static final String[] stateStrings = {"", " - [Executing]", " - [Paused]", " - [Paused]"};
        public static final ActiveState Done = new ActiveState(DONE);
        public static final ActiveState Executing = new ActiveState(EXECUTING);
        public static final ActiveState Paused = new ActiveState(PAUSED);
        public static final ActiveState PausedOnStepIn = new ActiveState(PAUSEDONSTEPIN);
        private int state = DONE;
        
        private ActiveState(int s)
        {
            state = s;
        }
        
        public int toInt()
        {
            return state;
        }
        
        public String toString()
        {
            return stateStrings[state];
        }
    }

    /**
     * Held for the UI; no session code reads it.
     */
    protected Object m_oSelected = null;
    
    public void setSelected(Object o) { m_oSelected = o; }
    
    public Object getSelected() { return m_oSelected; }
    
    /**
     * Documents in the order they were entered during this run. addDocument pushes, sessionBreak
     * pops back to the document that broke, and the step commands walk the stack to set each
     * document's stepping flag.
     */
    protected Stack m_stackStepping = new Stack();
    /**
     * When true, addDocument marks new documents as stepping; it starts true and endSession sets
     * it again.
     */
    protected boolean m_bSteppingIn = true;
    /**
     * Cleared whenever the session pauses on a dump or ends; set only through setNextStep.
     */
    protected Object m_oNextStep = null;
    
    public void setNextStep(Object o) { m_oNextStep = o; }
    
    public Object getNextStep() { return m_oNextStep; }
    
    /**
     * Maps each namespace name to its VariableTableModel; models are kept across pauses, so
     * existing tables update in place.
     */
    protected Hashtable variables = new Hashtable();
    
    public Hashtable getVariables() { return variables; }

    /**
     * Brings the table models in line with a new dump. First, each namespace missing from the new
     * map is removed, and a remove event with index -1 is fired. Then the new names are walked in
     * list order: an existing model gets its rows replaced, and a new one is stored with an add
     * event carrying its position. For example, a list [a, b] where only b is new fires an add for
     * b with index 1. Null arguments count as an empty dump, which removes every namespace.
     */
    public void setVariables(Hashtable hNewVars, List lNewVars)
    {
        if (hNewVars == null) hNewVars = new Hashtable();
        if (lNewVars == null) lNewVars = new ArrayList();
        Enumeration enoom = variables.keys();
        while (enoom.hasMoreElements())
        {
            String key = (String)enoom.nextElement();
            if (hNewVars.get(key) == null)
            {
                variables.remove(key);
                fireVariableNamespaceEvent(new VariableNamespaceEvent(this, key, null, -1));
            }
        }
        // index counts every name in the list, even one with no rows, so it matches the list
        // position.
        int index = 0;
        Iterator i = lNewVars.iterator();
        while (i.hasNext())
        {
            String key = (String)i.next();
            Vector newModel = (Vector)hNewVars.get(key);
            if (newModel != null)
            {
                VariableTableModel model = (VariableTableModel)variables.get(key);
                if (model != null)
                {
                    model.setData(newModel);
                }
                else
                {
                    model = new VariableTableModel(newModel);
                    variables.put(key, model);
                    fireVariableNamespaceEvent(new VariableNamespaceEvent(this, key, model, index));
                }
            }
            index++;
        }
    }
    
    /**
     * One event type serves both additions and removals; an index of -1 marks a removal, and the
     * model is then null.
     */
    public static class VariableNamespaceEvent extends EventObject
    {
        String name = null;
        VariableTableModel model = null;
        int index = -1;
        
        public VariableNamespaceEvent(Object source, String n, VariableTableModel m, int i)
        {
            super(source);
            name = n;
            model = m;
            index = i;
        }
        
        public String getName() { return name; }
        
        public VariableTableModel getModel() { return model; }
        
        public boolean isAdd() { return index != -1; }
        
        public int getIndex() { return index; }
    }
    
    /**
     * Read-only two-column table, Name then Value, over the string pairs of one namespace.
     */
    protected static class VariableTableModel extends AbstractTableModel
    {
        int m_nLength;
        String[][] m_aData = null;
        
        VariableTableModel(Vector variables)
        {
            setData(variables);
        }
        
        /**
         * Copies the row references into a new array sized to the vector, so later growth of the
         * vector is not seen, then tells any attached table that all data changed. Each element
         * must be a String array with at least two entries for getValueAt to work.
         */
        void setData(Vector variables)
        {
            m_nLength = variables.size();
            m_aData = new String[m_nLength][2];
            for (int i = 0; i < m_nLength; i++)
                m_aData[i] = (String[])variables.elementAt(i);
            fireTableDataChanged();
        }
        
        public int getColumnCount() { return 2; }
        
        public int getRowCount() { return m_nLength; }
        
        public Object getValueAt(int row, int col)
        {
            return m_aData[row][col];
        }
        
        /**
         * Any column other than 0 is named Value.
         */
        public String getColumnName(int column)
        {
            return (column == 0 ? "Name" : "Value");
        }
        
        public Class getColumnClass(int c)
        {
            return String.class;
        }
    }
    
    public interface VariableNamespaceEventListener extends EventListener
    {
        public void addNamespace(VariableNamespaceEvent evt);
        public void removeNamespace(VariableNamespaceEvent evt);
    }
    
    public void addVariableNamespaceEventListener(VariableNamespaceEventListener listener)
    {
        m_EventListeners.add(VariableNamespaceEventListener.class, listener);
    }
    
    public void removeVariableNamespaceEventListener(VariableNamespaceEventListener listener)
    {
        m_EventListeners.remove(VariableNamespaceEventListener.class, listener);
    }
    
    /**
     * Each listener gets either addNamespace or removeNamespace, chosen by the event's isAdd.
     */
    protected void fireVariableNamespaceEvent(VariableNamespaceEvent event)
    {
        EventListener[] listeners = getListeners(VariableNamespaceEventListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            VariableNamespaceEventListener listener = ((VariableNamespaceEventListener)listeners[i]);
            if (event.isAdd())
                listener.addNamespace(event);
            else listener.removeNamespace(event);
        }
    }
    
    /**
     * Element name to DebugDocument for every source received in this session; it is written on
     * the listener thread by parseDebugSource and read on the event thread.
     */
    protected Hashtable m_hSourceDocuments = new Hashtable();
    
    public static class DocumentEvent extends EventObject
    {
        private DebugDocument m_docDebug;

        public DocumentEvent(Object source, DebugDocument d)
        {
            super(source);
            m_docDebug = d;
        }

        public DebugDocument getDocument() { return m_docDebug; }
    }
    
    public interface DocumentEventListener extends EventListener
    {
        public void newDocument(DocumentEvent evt);
    }
    
    public void addDocumentEventListener(DocumentEventListener listener)
    {
        m_EventListeners.add(DocumentEventListener.class, listener);
    }
    
    public void removeDocumentEventListener(DocumentEventListener listener)
    {
        m_EventListeners.remove(DocumentEventListener.class, listener);
    }
    
    /**
     * Listeners are called in reverse order of registration, as getListeners returns them.
     */
    protected void fireDocumentEvent(DocumentEvent event)
    {
        EventListener[] listeners = getListeners(DocumentEventListener.class);
        for (int i = 0; i < listeners.length; i++)
            ((DocumentEventListener)listeners[i]).newDocument(event);
    }
    
    /**
     * Handles one command and its replies: a message, if set, is written when the thread starts,
     * then lines are read until a tag ends the exchange. Instances are never restarted.
     */
    private class DebugSocketListener extends Thread
    {
        /**
         * Null means listen only, as beginSession uses it.
         */
        String message = null;

        protected DebugSocketListener() { }
        
        protected void listen()
        {
            start();
        }

        protected void done()
        {
            message = "<DebugDone/>";
            start();
        }

        protected void step()
        {
            message = "<DebugGo/>";
            start();
        }

        protected void query()
        {
            message = "<QueryVariables/>";
            start();
        }

        /**
         * Can run on the listener thread or, from beginSession, on the caller's thread. endSession
         * is queued so that session state and listeners are touched only on the event thread. Each
         * close has its own try, so one failure still lets the others run.
         */
        protected void stopDebugging()
        {
            SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                endSession();
                            }
                        }
                    );
            try
            {
                inStream.close();
            }
            catch (Exception e)
            {
                // Ignore.
            }
            try
            {
                outStream.close();
            }
            catch (Exception e)
            {
                // Ignore.
            }
            try
            {
                socket.close();
            }
            catch (Exception e)
            {
                // Ignore.
            }
            inStream = null;
            outStream = null;
            socket = null;
            System.out.println("Listener shut down sockets...");
        }

        /**
         * A failed write ends the session rather than waiting for a reply. The newline makes the
         * tag one line.
         */
        @Override
        public void run()
        {
            if (message != null)
            {
                try
                {
                    outStream.write(message + '\n');
                    outStream.flush();
                }
                catch (Exception e)
                {
                    stopDebugging();
                    return;
                }
            }
            while (debugListen());
        }

        /**
         * Reads one line without its newline and acts on its first tag. It returns true to keep
         * reading: after a DebugSource block, on a blank line, or on an unknown tag. It returns
         * false once the exchange is over. DebugBreak and DebugVariables hand off to the event
         * thread, which starts the next listener. DebugDone, or any error, stops debugging.
         */
        protected boolean debugListen()
        {
            try
            {
                StringBuffer fromDebugee = new StringBuffer();
                int nextInt = inStream.read();
                while (nextInt != -1 && nextInt != '\n')
                {
                    fromDebugee.append((char)nextInt);
                    nextInt = inStream.read();
                }
                // A last line with no newline is still handled; only end of stream with nothing
                // read counts as closed.
                if (nextInt == -1 && fromDebugee.length() == 0)
                    throw new IOException("Connection closed");
                String strFromDebuggee = fromDebugee.toString();
                // These delimiters drop brackets, quotes, equals signs, slashes and spaces, so
                // each tag name, attribute name and value becomes its own token.
                StringTokenizer XMLTokenizer = new StringTokenizer(strFromDebuggee, "<>=/\" ");
                if (XMLTokenizer.countTokens() <= 0)
                    return true;
                String tagName = XMLTokenizer.nextToken();
                if ("DebugSource".equals(tagName))
                {
                    // Switching to a delimiter set without the slash returns the attribute name
                    // and lets the following value keep any slashes; a="x/y" gives the tokens a
                    // and x/y.
                    XMLTokenizer.nextToken("<>=\" ");
                    String elementname = XMLTokenizer.nextToken();
                    parseDebugSource(elementname);
                    return true;
                }
                else if ("DebugBreak".equals(tagName))
                {
                    XMLTokenizer.nextToken("<>=\" ");
                    String elementname = XMLTokenizer.nextToken();
                    // Skips the second attribute's name; the next token is its value, the break
                    // id.
                    XMLTokenizer.nextToken();
                    String id = XMLTokenizer.nextToken();
                    // No variables are passed, so the invoker calls sessionBreak.
                    SwingUtilities.invokeLater(new BreakPointUIThreadInvoker(elementname, id, null, null));
                    return false;
                }
                else if ("DebugVariables".equals(tagName))
                {
                    XMLTokenizer.nextToken("<>=\" ");
                    String elementname = XMLTokenizer.nextToken();
                    XMLTokenizer.nextToken();
                    String id = XMLTokenizer.nextToken();
                    parseDebugVariables(elementname, id);
                    return false;
                }
                else if ("DebugDone".equals(tagName))
                {
                    stopDebugging();
                    return false;
                }
                // Unknown tags are skipped and listening goes on.
                return true;
            }
            catch (Exception e)
            {
                stopDebugging();
            }
            return false;
        }

        /**
         * Reads the lines after a DebugSource tag up to its closing tag, each keeping its newline.
         * Plain lines become document text; a line starting with DebugCode carries an id and a
         * step-in flag, and the code after it is read character by character. The closing tag
         * queues addDocument, which runs after all the queued text because invokeLater keeps
         * order.
         */
        protected void parseDebugSource(String elementname) throws IOException
        {
            // Stored here, before any text is queued, so the queued additions find it; any
            // document already stored under this name is replaced.
            m_hSourceDocuments.put(elementname, new DebugDocument(DebugSession.this, elementname));
            while (true)
            {
                StringBuffer fromDebugee = new StringBuffer();
                int nextInt = -1;
                nextInt = inStream.read();
                while (nextInt != -1 && nextInt != '\n')
                {
                    fromDebugee.append((char)nextInt);
                    nextInt = inStream.read();
                }
                if (nextInt == -1 && fromDebugee.length() == 0)
                    throw new IOException("Connection closed");
                if (nextInt != -1)
                    fromDebugee.append((char)nextInt);
                String nextLine = fromDebugee.toString();
                if (nextLine.startsWith("<DebugCode"))
                {
                    StringTokenizer XMLTokenizer = new StringTokenizer(nextLine, "<>=/\" ");
                    // Skips the tag name and the first attribute name, takes the id, then skips
                    // the second attribute name; the step-in flag is true only for the exact text
                    // TRUE.
                    XMLTokenizer.nextToken();
                    XMLTokenizer.nextToken();
                    String strID = XMLTokenizer.nextToken();
                    XMLTokenizer.nextToken();
                    boolean bStepIn = XMLTokenizer.nextToken().equals("TRUE");
                    fromDebugee.setLength(0);
                    // The read stops at the first '>' seen while exactly one '<' is unmatched, and
                    // that '>' is kept. For a<b>, the '<' moves the counter from -1 to 0, so the
                    // next '>' ends the read with the text a<b>. A '>' before any '<' pushes the
                    // counter lower and does not end it.
                    int numOpen = -1;
                    nextInt = inStream.read();
                    while (nextInt != -1 && (numOpen != 0 || nextInt != '>'))
                    {
                        if (nextInt == '<')
                            numOpen++;
                        else if (nextInt == '>')
                            numOpen--;
                        fromDebugee.append((char)nextInt);
                        nextInt = inStream.read();
                    }
                    if (nextInt != -1)
                        fromDebugee.append((char)nextInt);
                    SwingUtilities.invokeLater(new AddDocumentSourceUIThreadInvoker(elementname,
                            fromDebugee.toString(), strID, bStepIn));
                }
                else if (nextLine.startsWith("</DebugSource>"))
                {
                    SwingUtilities.invokeLater(new AddDocumentUIThreadInvoker(elementname));
                    break;
                }
                else
                    SwingUtilities.invokeLater(new AddDocumentSourceUIThreadInvoker(elementname, nextLine));
            }
        }

        /**
         * Collects DebugVariable lines up to the closing tag, grouped by their first attribute
         * value, the namespace. hVariables maps each namespace to a Vector of name and value
         * pairs, and lVariables keeps namespaces in first-seen order for setVariables. Lines with
         * other tags are ignored.
         */
        protected void parseDebugVariables(String elementname, String id) throws IOException
        {
            List lVariables = new ArrayList();
            Hashtable hVariables = new Hashtable();
            while (true)
            {
                StringBuffer fromDebugee = new StringBuffer();
                int nextInt = inStream.read();
                while (nextInt != -1 && nextInt != '\n')
                {
                    fromDebugee.append((char)nextInt);
                    nextInt = inStream.read();
                }
                if (nextInt == -1 && fromDebugee.length() == 0)
                    throw new IOException("Connection closed");
                String nextLine = fromDebugee.toString();
                if (nextLine.startsWith("</DebugVariables>"))
                {
                    SwingUtilities.invokeLater(new BreakPointUIThreadInvoker(elementname, id,
                            hVariables, lVariables));
                    break;
                }
                else
                {
                    String variableLine = nextLine;
                    StringTokenizer XMLTokenizer = null;
                    String tagname = null;
                    // A blank line makes nextToken throw; the tag name then stays null, and the
                    // line is skipped.
                    try
                    {
                        XMLTokenizer = new StringTokenizer(variableLine, "<>=\" ");
                        tagname = XMLTokenizer.nextToken();
                    }
                    catch (Exception e) { }
                    if ("DebugVariable".equals(tagname))
                    {
                        XMLTokenizer.nextToken();
                        String list = XMLTokenizer.nextToken();
                        Vector listVector = (Vector)hVariables.get(list);
                        if (listVector == null)
                        {
                            listVector = new Vector();
                            hVariables.put(list, listVector);
                            lVariables.add(list);
                        }
                        String name = "";
                        String value = "";
                        // A line without a second attribute keeps an empty name.
                        if (XMLTokenizer.hasMoreTokens())
                        {
                            XMLTokenizer.nextToken();
                        }
                        if (XMLTokenizer.hasMoreTokens())
                        {
                            name = XMLTokenizer.nextToken();
                        }
                        // The value is everything after VALUE=" up to the last three characters,
                        // so spaces and quotes inside it survive; a line ending VALUE="a b"/>
                        // gives a b.
                        int valueIndex = variableLine.indexOf("VALUE=\"");
                        valueIndex += 7;
                        value = variableLine.substring(valueIndex, variableLine.length() - 3);
                        listVector.addElement(new String[] { name, value });
                    }
                }
            }
        }
        
        /**
         * Carries a break to the event thread; with both collections it stands for a variable
         * dump, otherwise for a plain break.
         */
        class BreakPointUIThreadInvoker implements Runnable
        {
            String m_strElementName = null;
            String m_strID = null;
            Hashtable m_hVariables = null;
            List m_lVariables = null;

            BreakPointUIThreadInvoker(String elementname, String id, Hashtable hVariables, List lVariables) {
                m_strElementName = elementname;
                m_strID = id;
                m_hVariables = hVariables;
                m_lVariables = lVariables;
            }
            
            public void run()
            {
                if (m_hVariables != null && m_lVariables != null)
                    sessionVariableDump(m_strElementName, m_strID, m_hVariables, m_lVariables);
                else
                    sessionBreak(m_strElementName, m_strID);
            }
        }

        class AddDocumentUIThreadInvoker implements Runnable
        {
            String m_strElementName = null;

            AddDocumentUIThreadInvoker(String elementname) {
                m_strElementName = elementname;
            }
            
            public void run()
            {
                addDocument(m_strElementName);
            }
        }

        /**
         * The two-argument constructor leaves the id null, which run takes as plain text; the
         * four-argument one adds code with its id and step-in flag.
         */
        class AddDocumentSourceUIThreadInvoker implements Runnable
        {
            String m_strElementName = null;
            String m_strID = null;
            String m_strText = null;
            boolean m_bStepIn = false;

            AddDocumentSourceUIThreadInvoker(String elementname, String text) {
                m_strElementName = elementname;
                m_strText = text;
            }

            AddDocumentSourceUIThreadInvoker(String elementname, String text, String id, boolean bStepIn) {
                m_strElementName = elementname;
                m_strText = text;
                m_strID = id;
                m_bStepIn = bStepIn;
            }

            public void run()
            {
                if (m_strID != null)
                    addDocumentCode(m_strElementName, m_strText, m_strID, m_bStepIn);
                else
                    addDocumentText(m_strElementName, m_strText);
            }
        }

    }
    
    /**
     * EventListenerList keeps a flat array of class and listener pairs. The result array is
     * created with element type t, so callers can cast it to that listener type's array. The scan
     * runs from the end, so listeners come back in reverse order of registration.
     */
    public EventListener[] getListeners(Class t)
    {
        Object[] lList = m_EventListeners.getListenerList();
        int n = getListenerCount(t);
        EventListener[] result = (EventListener[])Array.newInstance(t, n);
        int j = 0;
        for (int i = lList.length - 2; i >= 0; i -= 2)
            if (lList[i] == t)
                result[j++] = (EventListener)lList[i + 1];
        return result;
    }
    
    /**
     * Counts pairs whose class entry is exactly t; subclasses and superclasses are not counted.
     */
    public int getListenerCount(Class t)
    {
        int count = 0;
        Object[] lList = m_EventListeners.getListenerList();
        for(int i = 0 ; i < lList.length ; i += 2)
            if (t == (Class)lList[i]) count++;
        return count;
    }
}
