/*
 * Template IF tag that reads the COND attribute at construction, checks it with verifyConditional,
 * and links its THEN and ELSE child tags to this element. At run time it evaluates the condition
 * and runs the matching branch. The link set through setParentElement is what lets those branches
 * pass the parent check in IfChild.execute.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.ElementEnumeration;

/**
 * The IFTag Template Tag class
 */
class IFTag extends xmlTag
{
    // state variables:
    
    protected ThenTag xthen = null;// THEN tag

    protected ElseTag xelse = null;// ELSE tag
    
    /**
     * A field initializer runs after the xmlTag constructor and before the constructor body, so
     * COND is already read when eError checks it.
     */
    String tag = getAtt("COND");// conditional
    
    /** Constructor */
    public IFTag(com.ms.xml.om.Element e)
    {
        super(e);
        eError(tag, "Conditional is invalid: <none>");
        if (OK)
        {
            if (!verifyConditional(tag))
            {
                OK = false;
                constructError = "Conditional is invalid: " + tag;
            }

            if (OK)
            {
                ElementEnumeration en = new ElementEnumeration(e);
                while (en.hasMoreElements())
                {
                    com.ms.xml.om.Element e2 = (com.ms.xml.om.Element) en
                            .nextElement();
                    xmlTag xtag = getTag(e2);
                    if (xtag != null)
                    {
                        // Children for which getTag returns null are skipped, and a second THEN or
                        // ELSE replaces the first.
                        if (xtag.getName().equals("THEN"))
                        {
                            xthen = (ThenTag) xtag;
                            xthen.setParentElement(e);
                        }
                        else if (xtag.getName().equals("ELSE"))
                        {
                            xelse = (ElseTag) xtag;
                            xelse.setParentElement(e);
                        }
                        else
                        {
                            // Any other tag as a direct child marks the IF invalid, though the
                            // scan of the remaining children continues.
                            OK = false;
                        }
                    }

                } // while not empty

            } // OK

        } // OK
        // The name is set even when OK is false.
        name = "IF " + tag;
    } // IFtag constructor

    /** Execution routine */
    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        sexecute(app, owner);
        boolean bRes = checkCondition(app, tag);

        if (bRes)
        {
            if (xthen != null)
                bRes = xthen.execute(app, owner);
        }
        else
        { // Allow omission of ELSE
            // A false condition with no ELSE returns true. A true condition with no THEN also
            // returns true, because bRes keeps the condition result.
            bRes = true;
            if (xelse != null)
                bRes = xelse.execute(app, owner);
        }
        return bRes;
    } // execute()

} //IFTag class
