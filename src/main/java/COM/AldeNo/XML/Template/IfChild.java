package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

/**
 * IF THEN/ELSE Xml tag apparent superclass
 * Confers features on <THEN> and <ELSE>.
 * Features common to IF only are not present in this superclass.
 * THEN and ELSE execute a body of xml/cs tags or possible child IFs.
 */
class IfChild extends BlockTag
{

    /**
     * Stays null unless an IFTag links this THEN or ELSE to its enclosing IF.
     */
    private com.ms.xml.om.Element parentElem = null;

    IfChild(com.ms.xml.om.Element e)
    {
        super(e);
    }

    // records the enclosing IF element

    protected final void setParentElement(com.ms.xml.om.Element e)
    {
        parentElem = e;
    }

    /** Run time execution code */
    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        // verify parent

        if (parentElem == null)
        {
            // Only the IF constructor sets the parent, so a THEN or ELSE not directly under an IF
            // reaches this.
            toss(owner, "Tag invalid in context; no IF parent:");
        }

        return super.execute(app, owner);
    } // execute

} // class IfChild
