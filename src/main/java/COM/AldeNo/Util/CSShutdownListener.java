/*
 * Runs three cleanup steps in order when the servlet context is destroyed. It stops the timed
 * hashtable cleaner thread, stops the event engine registered under EVENT_MANAGER, and runs the
 * TempBlobs.cleanup tag. Exceptions from the event-engine and blob steps are caught, so they do
 * not stop the steps that follow.
 */
package COM.AldeNo.Util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Servlet.FRequestObj;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * listener, that listens to ServletContext destroy.
 *
 */
public class CSShutdownListener implements ServletContextListener {
    private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.event");

    public void contextDestroyed(ServletContextEvent event) {
        // stop timed hash cleaner
        ftTimedHashtable.killCleanerThread();

        // stop event engine
        ServletContext context = event.getServletContext();
        IFTEventManager eventManager = (IFTEventManager) context.getAttribute("EVENT_MANAGER");
        // When no event manager was stored in the context, the engine step is skipped.
        if (null != eventManager) {
            // The request object is built from the servlet context alone, with null request-side
            // arguments, to back the ContentServer that stopping the engine needs. The finally
            // block closes it even when stopping fails.
            FRequestObj rqo = FRequestObj.newInstance(null, null, null, null, context);
            try {
                eventManager.StopEventEngine(new ContentServer(rqo));
            } catch (Exception ex) {
                log.error(" Event engine was not started yet");
            } finally {
                try {
                    rqo.close();
                } catch (Exception e) {
                    //ignore exception
                }
            }
        }

        // cleanup blobs
        FTValList logicIn = new FTValList();
        // The tag gets method=cleanup. Errors from creating the CS object or from running the tag
        // are ignored.
        logicIn.setValString("method", "cleanup");
        try {
            ICS ics = Factory.newCS();
            ics.runTag("TempBlobs.cleanup", logicIn);
        } catch (Exception e) {
            //ignore exception
        }
        log.info(" CSShutdownListener is destroyed");
    }

    public void contextInitialized(ServletContextEvent event) {
        log.info(" CSShutdownListener is initialized");
    }
}
