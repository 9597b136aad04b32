/*
 * Implements SetCookie and RemoveCookie. The bKill flag set at construction decides whether VALUE,
 * TIMEOUT and SECURE are required and read. execute resolves every attribute, defaults the path to
 * "/", and calls app.setCookie. A removal sends a null value with a timeout of 1. When setCookie
 * returns false, error -200 is recorded.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

class cookie extends xmlTag {
    String cname;
    String cvalue;
    String ctimeout;
    String curl;
    String cdomain;
    String csecure;

    boolean bKill;

    public cookie(Element e, boolean bKill) {
        super(e);
        cname = getAtt("NAME");
        eError(cname, "Tag is invalid:");
        this.bKill = bKill;

        if (!bKill) {
            cvalue = getAtt("VALUE");
            eError(cvalue, "Tag is invalid:");
            ctimeout = getAtt("TIMEOUT");
            eError(ctimeout, "Tag is invalid:");
            cdomain = getAtt("DOMAIN");
            csecure = getAtt("SECURE");
            eError(csecure, "Tag is invalid:");
            curl = getAtt("URL");
        }

        name = ((bKill) ? "RemoveCookie" : "SetCookie ") + cname;
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);
        boolean bSet = false;
        try {
            String sname = app.doStandardReplace(cname);
            String svalue = null;
            String stimeout = app.doStandardReplace(ctimeout);
            String sdomain = app.doStandardReplace(cdomain);
            String ssecure = app.doStandardReplace(csecure);
            String surl = app.doStandardReplace(curl);

            // A URL that is empty after replacement falls back to the root path "/".
            if (!ftUtil.goodString(surl))
                surl = "/";
            // The cookie is marked secure only when SECURE resolves to exactly "true".
            boolean bSecure = "true".equals(ssecure);

            int itime = getInt(stimeout);

            // Only a set reads VALUE. A removal keeps svalue null and replaces the parsed timeout
            // with 1.
            if (!bKill)
                svalue = app.doStandardReplace(cvalue);
            else
                itime = 1;

            bSet = app.setCookie(sname, svalue, itime, surl, sdomain, bSecure);

        } catch (Exception e) {
            toss(owner, "Argument invalid ");
        }
        // bSet is still false if an exception was caught above, so that path also records -200
        // whenever toss returns.
        if (!bSet)
            app.setError(-200);
        return true;
    }
}
