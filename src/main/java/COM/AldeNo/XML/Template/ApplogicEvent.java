/*
 * Schedules an application-logic event through the request's event engine. The GUID attribute and
 * ARGUMENT children are read when the tag is built. At run time the arguments are packed into one
 * name=value&name=value string. The GUID, event name and time are expanded with standard
 * replacement before the engine is asked to create the event.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

import java.util.Vector;

/**
 * event tag that schedules an AppLogix call identified by GUID
 */
class ApplogicEvent extends EventTag
{
    String logix;

    Vector args=new Vector();

    ApplogicEvent(Element e)
    {
        super(e);

        if (OK)
        {
            logix=getAtt("GUID");
            eError(ename,"Tag is invalid:");
        }

        if (OK)
        {
            CArgument.gatherArguments(args,e);
        }
        name = "AppLogix "+logix;
    }

    public boolean execute(ContentServer app, XMLEval owner)
           throws FTUserStop, FTRuntimeError
    {
        IFEventEngine ee=app.iRequestObject.CreateEventEngine(app);
        boolean b=false;
        try
        {
            FStringBuffer params = new FStringBuffer();
            CArgument.argsToBuffer(args,params,app,owner);
            BoolStatus bs=new BoolStatus(true);
            String logic=app.doStandardReplace(logix,bs);
            String eventname=app.doStandardReplace(ename,bs);
            String time=app.doStandardReplace(etime,bs);
            // If this returns false, or an exception occurs first, b stays false and the
            // noregister error is set; the tag still returns true.
            b=ee.createLogicEvent(eventname,logic,params.toString(),time);
            eventLog.debug("set event:"+eventname+" times ["+time+"]");
        }
        catch(Exception e)
        {
            eventLog.debug(name+":"+"Failed to create event.<br>");
        }
        if (!b)
            app.setError(ftErrors.noregister);
        return true;
    }

}
