package COM.AldeNo.Apps.Install;

import java.util.Hashtable;

/** Represents an installation action in a batch of actions.
*/
public class CSInstallAction
{
    /** Name of the action.
    */
    protected String m_sName;

    /** Hashtable of the parameters associated with this action.
    */
    protected Hashtable m_htProps;

    /** Constructor which sets the name and parameters of the action
      * to be performed.
      *
      * @param sName a <code>String</code> containing the name of the action
      * @param htProps a <code>Hashtable</code> containing the parameters of the action
      */
    public CSInstallAction(String sName, Hashtable htProps)
    {
        // The Hashtable is kept by reference, so later changes by the caller show through
        // getParameters.
        m_sName = sName;
        m_htProps = htProps;
    } // end CSInstallAction()

    /** Returns the name of the action.
      * @return the action name
      */
    public String getName()
    {
        return m_sName;
    } // end getName()

    /** Returns hashtable of the parameters to use with this action.
      * @return the action's parameters
      */
    public Hashtable getParameters()
    {
        return m_htProps;
    } // end getParameters()
} // end CSInstallAction
