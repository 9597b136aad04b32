/*
 * Base for export services. The constructor registers the service in the ICS under exportservice,
 * and processSet places the set under exportset while it runs and clears it on every exit.
 * processSet resets the set's loop, calls initParams and then goes through each reference. Each
 * reference that can be processed and needs export goes to processObsoleteRef or processActiveRef,
 * then is marked processed or failed. Subclasses supply those two methods, the parameter setup and
 * the web URL of a reference.
 */
package COM.AldeNo.Export;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IExportSet;
import COM.AldeNo.Interfaces.IReference;
import COM.AldeNo.Util.ftErrors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * base class for export service 
 */
public abstract class ExportService {
	final Log log = LogFactory.getLog("com.fatwire.logging.cs.export");
    final Log time_log = LogFactory.getLog("com.fatwire.logging.cs.time");
	public static final String exportset = "_$exportset";
	public static final String exportservice = "_$exportservice";
	protected ICS mICS;

	public ExportService(ICS ics) 
	{
		mICS = ics;
		// Publishes this service in the ICS, so other code with the ICS can find the active
		// service.
		mICS.SetObj(exportservice, this);
	}

	// do it now.  this is what subclasses commit to
	public void processSet(IExportSet es, Object params) 
	{
		mICS.SetObj(exportset,es);
		boolean timedebug = time_log.isDebugEnabled();
		try 
		{
			// es must be given!
			if (es == null) 
			{
				throw new Exception("Exception in ExportService.processSet: IExportSet null not allowed");
			}

			log.debug("Exporting references: found " + es.count() + " references in root set.");
			long start;
			if (timedebug)
			{
			    StringBuilder bf = new StringBuilder("ExportService processing IExportSet of references.  ");
			    bf.append(es.count()).append(" references in initial set");
			    time_log.debug(bf);
			    start = System.currentTimeMillis();
			}
			else
			{
			    // When timing is off, start is never read.
			    start = 0L;
			}

			// Must come before getNext: a set with no loop running returns null at once and
			// nothing would be exported.
			es.resetLoop();
			initParams(params);
			IReference ref;
			while ((ref = es.getNext()) != null) 
            {
			    String diskname = ref.getDiskName(mICS);
				log.debug("Exporting reference: diskName=" + diskname);
				long refStart;
				if (timedebug) 
				{
					refStart = System.currentTimeMillis();
					time_log.debug("ExportService starting to process reference " + diskname);
				}
				else
				{
					refStart = 0L;
				}
				// Other references are only logged and timed; their status stays as it was.
				if (ref.canProcess() && ref.needsExport(mICS)) 
                {
					ref.setProcessing();
					if (ref.isObsolete(mICS)) 
					{
						// Keeps a specific error the subclass has already set, and records
						// unknownerror only when it returned false without marking the reference
						// failed.
						if (!processObsoleteRef(ref) && !ref.processingFailed())
                            ref.setFailed(ftErrors.unknownerror);
					} 
					else 
					{
						if (!processActiveRef(ref) && !ref.processingFailed())
                            ref.setFailed(ftErrors.unknownerror);
					}
					// Also catches a reference the subclass marked failed while still returning
					// true.
					if (!ref.processingFailed())
                    {
                        ref.setProcessed();
                    }
				}
				if (timedebug) 
				{
					long now = System.currentTimeMillis();
					StringBuilder bf = new StringBuilder("ExportService finished processing reference ");
					bf.append(diskname).append(".  Elapsed time for this reference: ");
					bf.append(now - refStart).append("ms, elapsed time since the ");
					bf.append("beginning of this export process: ").append(now - start);
					bf.append("ms.");
					time_log.debug(bf);
				}
			}
            // es.getNext() returns null
			if (timedebug) 
			{
				StringBuilder bf = new StringBuilder("ExportService finished processing IExportSet references.  ");
				bf.append("Total elapsed time: ").append(System.currentTimeMillis() - start);
				bf.append("ms.");
				time_log.debug(bf);
			}
		} 
		catch (Exception e) 
		{
			// On an Exception the loop stops, so references after the failing one are left
			// unprocessed.
			mICS.SetObj(exportset, null);
			log.error(e.getMessage(),e);
		}
		catch (Error er) 
		{
			// catch it, log it, rethrow it
		    mICS.SetObj(exportset, null);
			// An Error is logged and thrown again after the set is cleared.
			log.error(er.getMessage(),er);
			throw er;
		}
		mICS.SetObj(exportset, null);
	}
	
	/**
	 * Initializes the ExportService for this ExportSet.
	 * @param params service-specific parameters
	 */
	public abstract boolean initParams(Object params);
	
	public abstract boolean processActiveRef(IReference ref); 
	
	public abstract boolean processObsoleteRef(IReference ref); 

	/**
	 * Returns the URL of a IReference 
	 * @param ref
	 * @return the URL of a IReference
	 */
	public abstract String getWebReference(ICS ics,IReference ref); 

}
