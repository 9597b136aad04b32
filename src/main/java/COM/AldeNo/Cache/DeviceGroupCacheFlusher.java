/*
 * Refreshes device groups on every configured Satellite Server engine. flushDeviceGroups reads the
 * engine set from the native server's SysSat source into the satellites field, then starts one
 * thread per engine. Each thread runs DeviceFlushRunnable, which calls postRefresh for its single
 * engine; postRefresh POSTs the credentials and the refresh command with a one-minute timeout and
 * a close-connection header. Every thread appends its ftStatusCode text to one shared
 * StringBuffer, and after all threads are joined that text is parsed back into one combined
 * ftStatusCode. With no engines, a failure code is returned and nothing is posted.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Device group cache flusher is responsible for signaling the refresh of
 * device groups on Satellite Server engines.
 *
 */
public class DeviceGroupCacheFlusher {

    /* ------------------------- Variables ------------------------ */
    private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");
    /**
     * Only used when debug is on, to log how long each engine's flush took.
     */
    private static final Log timelog = LogFactory.getLog("com.fatwire.logging.cs.cache.time");

    /** the command to send to refresh devicegroups on Satellite Engines */
    private static final String command = "refreshdevicegroups";

    /* Always a close http connection */
    private static final FTValList vlHTTP_CONNECTION_close = new FTValList();
    static {
        // Copied into a fresh header list for every post in postRefresh, so each request asks the
        // engine to close the connection.
        vlHTTP_CONNECTION_close.setValString("HTTP_CONNECTION", "close");
    }

    /**
     * 60 * 1000 = 60000 ms, the per-request timeout passed to FormPoster.
     */
    private static final int iMinuteMillis = 60 * 1000;

    /** List of Satelite servers - set from the SysSat table */
    private Satellite[] satellites = null;

    /**
     * Flushes one engine on its own thread; run reads only the satellite, the ICS and the shared
     * buffer given to the constructor.
     */
    private class DeviceFlushRunnable implements Runnable {
        private Satellite _satellite;
        private String _deps;
        private List _strings;
        private ICS _ics;
        private StringBuffer _buf;
        private int _batchSize;
        private boolean _flushall = false;
        private boolean _sendTags = false;

        DeviceFlushRunnable(ICS ics, Satellite satellite, StringBuffer buf) {
            _satellite = satellite;
            _ics = ics;
            _buf = buf;
            _sendTags = false;
        }

        public void run() {
            // The start time is taken only when timing debug is on (0 otherwise), and the
            // elapsed-time log below is guarded by the same check.
            long startTime = timelog.isDebugEnabled() ?
                System.currentTimeMillis() : 0;
            // The one-element array makes postRefresh's loop run exactly once, for this thread's
            // engine.
            ftStatusCode result = postRefresh(new Satellite[] { _satellite }, command, _ics);
            // StringBuffer appends are synchronized, so each status string lands whole, but the
            // order follows thread completion, not engine order.
            _buf.append(result.getString());
            if (timelog.isDebugEnabled()) {
                timelog.debug("Flushed SS "+_satellite.flushServerUrl()+" in "+(System.currentTimeMillis()-startTime)+"ms");
            }
        }
    }

    /**
     * Create the failure status code for a Satellite Server request when there
     * are no Satellite Servers in the list to flush.
     * @param msg Refresh Satellite Server's task
     */
    private ftStatusCode getNoSSStatusCode(String msg) {
        // Builds the emptylist failure status that flushDeviceGroups returns when it has no
        // engines to post to.
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder().append(msg).append(" error: ").append("No Satellite Server engines configured").toString());
        }
        ftStatusCode ftStatus = new ftStatusCode();
        ftStatus.setError(ftErrors.emptylist);
        ftStatus.setResult("failure");
        ftStatus.setCommand(msg);
        ftStatus.setReason("No Satellite Server engines configured");
        return ftStatus;
    }

    /**
     * Post the task to Satellite servers and report results in the return ftStatusCode.
     */
    private ftStatusCode postRefresh(Satellite[] si, String task, ICS ics) {
        if (log.isDebugEnabled() || log.isTraceEnabled()) {
            log.debug("Flushing " + si.length +
                       " Satellite Servers");
            log.trace("Task: command " + task);
        }

        int nServers = si.length;

        StringBuilder codeStrings = new StringBuilder();
        // One FormPoster is reused across iterations; reset() is called after each post before the
        // next URL and fields are set.
        FormPoster fp = new FormPoster();
        for (int i = 0; i < nServers; i++) {
            String url = si[i].flushServerUrl();

            fp.setURL(url);
            fp.addTextValue("username", si[i].username());
            fp.addTextValue("password", si[i].password());

            // The task string goes in the "reset" field; flushDeviceGroups always passes
            // "refreshdevicegroups".
            fp.addTextValue("reset",task);
            try {
                fp.setAction("POST");
            } catch (Exception e) {

            }

            // A new header list per iteration, filled from the shared static close-connection
            // list, so the static list itself is never handed to FormPoster.
            FTValList headers = new FTValList();
            headers.putAll(vlHTTP_CONNECTION_close);

            fp.setHeaderInformation(headers);
            fp.setTimeout(iMinuteMillis);

            log.debug("Begin flush for " + url);
            // A false result from post() becomes a failure status with error -100; true becomes
            // ftErrors.success.
            boolean fpSuccess = fp.post();
            log.debug("End flush for" + url);

            ftStatusCode ftStatus = new ftStatusCode();
            ftStatus.setCommand("Refresh device groups");
            if (fpSuccess) {
                ftStatus.setError(ftErrors.success);
                ftStatus.setResult("success");
                ftStatus.setReason("Successfully refreshed device group SS for " + url);
            } else {
                ftStatus.setError(-100);
                ftStatus.setResult("failure");
                ftStatus.setReason("FormPoster post failed flushing devicegroup URL " + url);
            }
            // With a null ICS the status is only collected into codeStrings, not streamed.
            if (ics != null) {
                ics.StreamEvalBytes(ftStatus.getString());
            }
            codeStrings.append(ftStatus.getString());
            fp.reset();
        }
        // Parses the concatenated per-server status strings back into one ftStatusCode; with a
        // single server it holds just that server's status.
        ftStatusCode result = new ftStatusCode();
        result.setFromData(codeStrings.toString());
        return result;
    }

    /**
    * Set the array of satellite servers from the given set of engines.
    */
   private void setSatellites(Set engines, ICS ics) {
       if (engines != null) {
           // The array is sized from engines.size(); when engines is null the field keeps whatever
           // it held before.
           satellites = ((Satellite[]) engines.toArray(new Satellite[engines.size()]));
           if (satellites == null)
               ics.SetErrno(ftErrors.badparams);
           if (log.isDebugEnabled()) {
               for (int i = 0; i != satellites.length; i++)
                   log.debug("CacheManager setting Satellite "+satellites[i].satelliteServerUrl());
           }
       }
   }

    public ftStatusCode flushDeviceGroups(ICS ics) {
        boolean shouldFlush = true;
        Collection<String> deps = null;

        try {
            // Throws ClassCastException if ics is not a CS or its native object is not a
            // ContentServer; that is logged below and the flush continues with the previous
            // satellites value.
            Set engines = ((ContentServer)((CS)ics).GetNative()).getSysSat().get();
            setSatellites(engines, ics);
        } catch (ClassCastException exception) {
            log.error("Exception in flushing devicegroup ", exception);
        }

        // Works from a local copy so the empty check and the thread loop see the same array even
        // if the field is reassigned meanwhile.
        Satellite[] mSatellites = satellites;

        if (mSatellites == null || mSatellites.length == 0) {
            return getNoSSStatusCode("DeviceGroup Flush");
        }

        StringBuffer codeStrings = new StringBuffer();

        List threads = new ArrayList();
        for (int x = 0; x < mSatellites.length; x++) {
            String tid = "SSFlush" + "-" + x + "-" + mSatellites[x].getId();
            // Every thread shares the same ICS and the same codeStrings buffer.
            Thread t = new Thread(new DeviceFlushRunnable(ics, mSatellites[x], codeStrings));
            threads.add(t);
            t.start();
        }

        // Wait for all threads to finish.
        PageCache.joinAll(threads);

        ftStatusCode result = new ftStatusCode();
        // For example, two engines, one succeeding and one failing, give a combined code built
        // from both status strings.
        result.setFromData(codeStrings.toString());

        log.debug("Finished flushing deviegroup from Satelite engines." +
                      " See returned ftStatusCode for details "+result.toString());
        return result;
    }
}
