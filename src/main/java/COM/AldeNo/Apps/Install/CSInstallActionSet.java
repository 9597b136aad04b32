package COM.AldeNo.Apps.Install;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** Represents a set of installation actions to be applied in batch.
*/
public class CSInstallActionSet
{
    /** List real type CSInstallAction of the various
      * actions in this CSInstallActionSet.
      * @see CSInstallAction
      */
    protected List m_vActions;
    /** Current action index or identifier.
      */
    protected int m_nCurrentID;
    /** True when m_nCurrentID was last moved by nextAction, so it is already past the current
      * action.
      */
    protected boolean m_bAfterNext;

    /** Basic constructor.
      */
    public CSInstallActionSet()
    {
        m_vActions = new ArrayList();
        // -1 means no enumeration is in progress. insertActions appends in that state.
        m_nCurrentID = -1;
    }

    /** Removes all actions and resets the index.
      */
    public void removeAllActions()
    {
        m_vActions.clear();
        m_nCurrentID = -1;
    }


    /**
     * Returns the last index whose name equals actionName, or -1 if there is none. Names [A,B,A]
     * give 2.
     */
    public  int  getlastIndexOfAction(String actionName)
    {
        int lastindex= -1;
        int index=-1;
        int actioncount =getActionCount();
        for (int i = lastindex + 1; i < actioncount; i++) 
        {
            if ((index = getIndexOf(actionName, i)) == -1)
                break;
            else
                lastindex = index;
        }

        return lastindex;
    }

    public  int  getIndexOf(String actionName)
    {        
        return getIndexOf(actionName,0);
    }
    

    /**
     * Returns -1 when fromIndex is at or past the end. A null action name in the list throws on
     * equals.
     */
    public  int  getIndexOf(String actionName, int fromIndex)
    {
        int index=-1;
        int actioncount =getActionCount();
        for (int i=fromIndex; i < actioncount; i++)
        {
            if((getName(i).equals(actionName)) && (index==-1))
            {
                index=i;
                break;
            }
        }
        return index;
    }

    public void addAction(CSInstallAction act)
    {
        m_vActions.add(act);
    }

    public void addAction(CSInstallAction act, int index)
    {
        m_vActions.add(index, act);
    }
    


    public CSInstallAction  removeAction(int nID)
    {
        CSInstallAction act = null;
        // An index at or past the end returns null. A negative index goes to the list, which
        // throws.
        if (nID < m_vActions.size())
        {
            act = (CSInstallAction)m_vActions.remove(nID);
        }
        
        return act;
    }
    
    
    public CSInstallAction  removeAction(String actionName)
    {
        // Both names are trimmed before comparing. Only the first match is removed.
        for(int i=0;i<m_vActions.size();i++)
        {
            if(getName(i).trim().equals(actionName.trim()) )
                return removeAction(i);
        }
        return null;
    }
    
    

    public int getActionCount()
    {
        return m_vActions.size();
    }
    

    /** Adds a single action to the set of actions using
      * raw string parameters.
      *
      * @param sName the action name
      * @param htProps the hashtable of action parameters
      */
    public void addAction(String sName, Hashtable htProps)
    {
        CSInstallAction act = new CSInstallAction(sName,htProps);
        m_vActions.add(act);
    }

    /** Adds in all the actions from a given set of actions. While an
      * enumeration is in progress they are inserted right after the
      * current action, otherwise they are appended.
      */
    public void insertActions(CSInstallActionSet ias)
    {
        int nSize = ias.getActionCount();
        for (int ni = 0; ni < nSize; ni++)
        {
            CSInstallAction act = ias.getAction(ni);
            if (m_nCurrentID >= 0)
            {
                // Inserted actions keep their order right after the current action. After
                // setCurrentID(1) three actions go to 2, 3 and 4; so they do after nextAction has
                // returned action 1, which leaves m_nCurrentID at 2.
                int nPlaceToInsert = m_nCurrentID + (m_bAfterNext ? 0 : 1) + ni;
                // List.add with an index beyond size throws, so such positions append instead.
                if (nPlaceToInsert > m_vActions.size())
                {
                    m_vActions.add(act);
                }
                else
                {
                    m_vActions.add(nPlaceToInsert, act);
                }
            }
            else
            {
                m_vActions.add(act);
            }
        }
    }

    /** Returns the name of the action as a <code>String</code>.
      * @return the name of the action
      */
    public String getName(int nID)
    {
        CSInstallAction act = (CSInstallAction)m_vActions.get(nID);
        return act.getName();
    }

    /** Returns the hashtable of parameters associated
      * with the given action.
      * @return the parameters of the given action
      */
    public Hashtable getParameters(int nID)
    {
        CSInstallAction act = (CSInstallAction)m_vActions.get(nID);
        return act.getParameters();
    }

    public CSInstallAction getAction(int nID)
    {
        return (CSInstallAction)m_vActions.get(nID);
    }

    /** Starts the enumeration of all of the actions in this
      * CSInstallActionSet class.
      */
    public void startEnumeration()
    {
        m_nCurrentID = 0;
        m_bAfterNext = false;
    } // end startEnumeration

    /** Returns <code>true</code> if there are more actions to
      * process and <code>false</code> otherwise.
      * @return <code>true</code> if unprocessed actions remain
      */
    public boolean hasMoreElements()
    {
        boolean bRC;
        // Also true at -1 before startEnumeration, though nextAction would then fail on index -1.
        if (m_nCurrentID < m_vActions.size())
        {
            bRC = true;
        }
        else
        {
            bRC = false;
        }
        return bRC;
    } // end hasMoreElements()

    /** Returns the current action and advances the index, for
      * processing the actions individually.
      * @return the next action
      */
    public CSInstallAction nextAction()
    {
        // Returns the action at the current index, then advances. Past the end the list throws
        // IndexOutOfBoundsException.
        m_bAfterNext = true;
        return getAction(m_nCurrentID++);
    } // end nextAction()
    
    /**
     * sets the current id  number to an arbitrary value.
     */
    public void setCurrentID(int nID)
    {
        // No range check is made. Setting -1 makes insertActions append again.
        m_nCurrentID = nID;
        m_bAfterNext = false;
    } 
} // end CSInstallActionSet class
