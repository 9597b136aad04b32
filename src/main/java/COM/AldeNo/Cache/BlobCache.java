/*
 * Keeps a working set of blob keys, picked by item ID or by date, and then flushes or refreshes
 * those blobs. The flush and refresh can run on the local engine through BlobServer, or on remote
 * Satellite hosts over HTTP. A caller first runs one of the selection methods (setCacheByID,
 * setByCachedDate, setByItemDate), which replace mBlobKeys. It then calls the flush or refresh
 * methods, which read those keys together with the hosts, ICS and stream flag held in the
 * CacheContext. Results come back as ftStatusCode objects and are also streamed to the ICS when
 * m_bStreamCodes is set.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BlobCache {

	private Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");

	/**
	 * Shared state between selection and action. It starts as an empty array, so a flush or
	 * refresh before any selection returns the "no blobs" status rather than doing work.
	 */
	private String[] mBlobKeys;

	/**
	 * Source of blob lookups and deletions. It comes from the ContentServer when the manager is
	 * one; otherwise it is built from the manager.
	 */
	private SysItem sItem;

	/**
	 * Constructor
	 * @param c
	 */
	BlobCache(CacheContext c) {
		mBlobKeys = new String[0];
		sItem = null;
		ICS ics = c.getICS();
		// The check on the manager type decides whether the existing SysItem is reused or a new
		// one is constructed.
		if (((CS) ics).getManager() instanceof ContentServer) {
			final ContentServer cs = (ContentServer) ((CS) ics).GetNative();
			sItem = cs.getSysItem();
		} else {
			try {
				sItem = new SysItem(((CS) ics).getManager());
			} catch (Exception e) {
				log.error(
						"Error initializing SysItem with non Content Server ftAppLogic",
						e);
			}
		}
	}

	/**
	 * 
	 * @param c
	 * @return
	 */
	String getCSInventory(CacheContext c) {
		ICS ics = c.getICS();
		final ContentServer oContentServer = (ContentServer) ((CS) ics)
				.GetNative();
		// Only SiteGod members may list the inventory. Others get a plain message and the noprivs
		// errno.
		if (!ics.UserIsMember("SiteGod")) {
			final String error = "Insufficient Privileges to access CS Cache";
			ics.SetErrno(ftErrors.noprivs);
			return error;
		}
		Map argMap = c.getParams();

		String detail = (String) argMap.get(CacheManager.CM_DETAIL);
		final StringBuilder output = new StringBuilder();
		try {
			// Only the detail value "basic" is supported. Any other value, null included, is
			// echoed back HTML-escaped and sets badparams.
			if ("basic".equals(detail)) {
				final SysItem sItem = oContentServer.getSysItem();
				final FResultSet frs = sItem.getInventory();
				if (frs == null) {
					output
					.append("<strong>Exception fetching Blob inventory</strong>");
					return output.toString();
				}
				int rowcount = frs.getRowCount();
				if (rowcount == 0) {
					output.append("<strong>Blob Cache Empty</strong>");
					return output.toString();
				}
				output.append("<table>");
				// Result-set rows are 1-based, so the loop runs from 1 to rowcount inclusive.
				for (int row = 1; row <= rowcount; row++) {
					frs.setRow(row);

					output.append("<tr><td>");
					output.append("<strong>Blob:</strong> ");
					output.append(frs.getStringValue(SysItem.blobkey()));
					output.append("</td></tr>");
				}
				output.append("</table>");
				output.append("<hr/>");
			} else {
				output
				.append("Invalid input param for fetching BlobCache Inventory ")
				.append(PageCache.escapeHtml(detail)).append("<hr/>");
				ics.SetErrno(ftErrors.badparams);
				return output.toString();
			}
		} catch (Exception exception) {
			log.error("Exception get Content Server cache inventory", exception);
		}
		return output.toString();
	}

	/**
	 * 
	 * @param ids
	 * @return
	 */
	int setCacheByID(String[] ids) {
		if (log.isDebugEnabled())
			log.debug("Getting blobs from " + ids.length + " ids");
		// Replaces any earlier selection. The returned count is the number of blob keys found, not
		// the number of IDs passed in.
		mBlobKeys = sItem.findBlobKeysForItems(ids);

		if (log.isDebugEnabled())
			log.debug(mBlobKeys.length + " blobs found from "
					+ ids.length + " ids");

		return mBlobKeys.length;
	}

	/**
	 * 
	 * @param c
	 * @return
	 */
	int setCacheByArg(CacheContext c) {
		return 0;
	}
	

	/**
	 * 
	 * @param c
	 * @return
	 */
	int setByCachedDate(CacheContext c) {
		ICS ics = c.getICS();
		final ContentServer cs = (ContentServer) ((CS) ics).GetNative();
		Map argMap = c.getParams();

		// CM_PAGEAGE must hold a Boolean that says whether to select blobs before or after
		// CM_SINCETIME.
		final boolean before = ((Boolean) argMap.get(CacheManager.CM_PAGEAGE))
				.booleanValue();
		final String mTime = (String) argMap.get(CacheManager.CM_SINCETIME);

		// This lookup goes through the ContentServer's SysItem rather than the sItem field.
		final FResultSet frs = cs.getSysItem().lookupBlobsByAge(mTime, before);
		final List blobs = new ArrayList();
		blobsFromFRS(frs, blobs);

		if (log.isDebugEnabled())
			log
					.debug(blobs.size()
							+ " Old blobs found with items replaced since "
							+ mTime);
		mBlobKeys = (String[]) blobs.toArray(new String[blobs.size()]);
		return mBlobKeys.length;
	}

	/**
	 * 
	 * @param c
	 * @return
	 */
	int setByItemDate(CacheContext c) {
		FResultSet frs = null;
		Map args = c.getParams();
		final boolean before = ((Boolean) args.get(CacheManager.CM_PAGEAGE))
				.booleanValue();
		String mTime = (String) args.get(CacheManager.CM_SINCETIME);

		final List allBlobs = new ArrayList();

		// The params map doubles as a cache keyed by the time string itself. A second call with
		// the same time reuses the stored result set instead of querying again, and setParams
		// stores the updated map back on the context.
		if ((frs = (FResultSet) args.get(mTime)) == null) {
			frs = sItem.lookUpCacheByItemDate(mTime, before);
			args.put(mTime, frs);
		}
		blobsFromFRS(frs, allBlobs);
		c.setParams(args);

		if (log.isDebugEnabled()) {
			if (before)
				log.debug("Number of blobs modified before " + mTime
						+ " is " + allBlobs.size());
			else
				log.debug("Number of blobs modified after " + mTime + " is "
						+ allBlobs.size());
		}
		mBlobKeys = (String[]) allBlobs.toArray(new String[allBlobs.size()]);
		return mBlobKeys.length;

	}
	
	/**
	 * Flush the cache info from Satellite engines
	 * @param c
	 * @return
	 */
	ftStatusCode flushSSEngines( CacheContext c) {
		ICS ics = c.getICS();
		Satellite[] mSatellites = c.getHosts();
		if (mSatellites == null || mSatellites.length == 0) {
			return getNoSSStatusCode("Flush SS Engines");
		}
		if (mBlobKeys == null) {
			return getNoBlobsStatusCode("Flush SS Engines");
		}
		if (mBlobKeys.length == 0) {
			return getNoBlobsStatusCode("Flush SS Engines");
		}

		final StringBuilder tagList = new StringBuilder();
		final StringBuilder deps = new StringBuilder();
		boolean first = true;
		Map blobArgs = new HashMap();
		// Builds two outputs in one pass: a comma-joined list of raw keys for the Ehcache path,
		// and one generated tag per key for the other path. For example, keys A and B give deps
		// "A,B".
		for (int j = 0; j < mBlobKeys.length; j++) {
			blobArgs.clear();
			if (!first)
				deps.append(",");
			first = false;
			deps.append(mBlobKeys[j]);
			// Each blob key is parsed as a query string into blobArgs, from which the cachecontrol
			// value is read for the tag.
			ftUtil.seedTo(mBlobKeys[j], blobArgs, true);
			String cachecontrol = (String) blobArgs.get("cachecontrol");
			final String ssBlobTag = CacheHelper.genBlobTag(cachecontrol,
					blobArgs);
			tagList.append(ssBlobTag);
		}

		final ftStatusCode ftStatus;
		// CacheHelper.USEEHCACHE chooses whether the hosts receive the tag list or the dependency
		// list.
		if (!CacheHelper.USEEHCACHE) {
			ftStatus = CacheHelper.postRefresh(mSatellites,
					tagList.toString(), (c.m_bStreamCodes ? ics : null));
		} else {
			ftStatus = CacheHelper.postRefresh(mSatellites, null,
					deps.toString(), (c.m_bStreamCodes ? ics : null));
		}
		return ftStatus;

	}
	
	/**
	 * 
	 * @param c
	 * @return
	 */
	ftStatusCode refreshSSEngines(CacheContext c) {
		ICS ics = c.getICS();
		Satellite[] mSatellites = c.getHosts();
		if (mSatellites == null || mSatellites.length == 0) {
			return getNoSSStatusCode("Refresh SS Engines");
		}

		if (mBlobKeys == null) {
			return getNoBlobsStatusCode("Refresh SS Engines");
		}
		final int numBlobKeys = mBlobKeys.length;
		if (numBlobKeys == 0) {
			return getNoBlobsStatusCode("Refresh SS Engines");
		}
		final ftStatusCode result = new ftStatusCode();
		final StringBuilder url = new StringBuilder();
		final FormPoster fp = new FormPoster();
		ftStatusCode ftStatus = new ftStatusCode();
		ftStatus.setCommand("Refresh SS Engines");

		// cross-refer each satellite server to each blob key
		final int numHosts = mSatellites.length;
		// Each host is sent one GET per blob key, at the host's Satellite URL followed by '?' and
		// the key. For example, two hosts and three keys make six requests.
		for (int i = 0; i < numHosts; i++) {
			url.setLength(0);
			url.append(mSatellites[i].satelliteServerUrl());
			url.append('?');

			for (int j = 0; j < numBlobKeys; j++) {
				fp.reset();
				try {
					fp.setAction("GET");
				} catch (Exception e) {
					// setAction throws a checked exception, which is rethrown unchecked here.
					throw new RuntimeException("Stupid formposter setAction exception", e);
				}

				fp.setHeaderInformation(CacheHelper.vlHTTP_CONNECTION_close);
				fp.setTimeout(60000);
				final String blobqry = mBlobKeys[j];
				final String s = url.toString() + blobqry;
				fp.setURL(s);
				if (log.isDebugEnabled()) {
					log.debug("Refreshing blob at SS host( "
							+ mSatellites[i].host + ") " + s);
				}
				// The same ftStatus is overwritten after each request. The returned status
				// therefore reflects only the last host and key, while each intermediate status is
				// streamed only when m_bStreamCodes is set.
				final boolean fpSuccess = fp.post();
				if (fpSuccess) {
					ftStatus.setError(ftErrors.success);
					ftStatus.setResult("success");
					ftStatus
							.setReason("Successfully refreshed SS Engine for "
									+ s);
				} else {
					ftStatus.setError(-100);
					ftStatus.setResult("failure");
					ftStatus.setReason("FormPoster post failed refreshing URL "
							+ s);
				}
				if (c.m_bStreamCodes)
					ics.StreamEvalBytes(ftStatus.getString());
			}

		}
		return ftStatus;
	}
	
	
	
	/**
	 * 
	 * @param c
	 * @return
	 */
	ftStatusCode flushCSEngine(CacheContext c) {
		ICS ics = c.getICS();
		if (mBlobKeys == null) {
			return getNoBlobsStatusCode("Flush CS Engines");
		}
		if (mBlobKeys.length == 0) {
			return getNoBlobsStatusCode("Flush CS Engines");
		}
		ftStatusCode ftStatus = null;
		ftStatus = new ftStatusCode();
		ftStatus.setCommand("Flush CS Engines");
		StringBuilder errbuf = new StringBuilder();
		Map blobArgs = new HashMap();
		FTValList ftval = new FTValList();

		final int numBlobKeys = mBlobKeys.length;
		for (int i = 0; i < numBlobKeys; i++) {
			ftval.clear();
			blobArgs.clear();
			// The errno is cleared before each blob, so GetErrno in the error message reports this
			// blob's failure only.
			ics.ClearErrno();
			ftUtil.seedTo(mBlobKeys[i], blobArgs, true);
			// The blobtable argument is passed to BlobServer under the name flushblobtable. The
			// refresh path passes blobtable unchanged.
			final String blobtable = (String) blobArgs.remove("blobtable");
			blobArgs.put("flushblobtable", blobtable);
			ftval.putAll(blobArgs);
			if (!ics.BlobServer(ftval, null, null)) {
				final String errstr = "Error flushing blob ("
						+ mBlobKeys[i] + ") error no :" + ics.GetErrno();
				log.error(errstr);
				errbuf.append('\n').append(errstr);
			}
			// The SysItem row is deleted even when the BlobServer call for that key failed, and
			// each failure adds its own line to errbuf.
			if (!sItem.deleteByBlobKey(mBlobKeys[i], null)) {
				final String errstr = "Exception deleting blob "
						+ mBlobKeys[i] + " from table "
						+ sItem.getName();
				log.error(errstr);
				errbuf.append('\n').append(errstr);
			}
		}
		// Any collected error makes the whole call report blobservererr, with all messages as the
		// reason. Otherwise it reports success.
		if (ftUtil.goodString(errbuf.toString())) {
			ftStatus.setError(ftErrors.blobservererr);
			ftStatus.setReason(errbuf.toString());
		} else {
			ftStatus.setError(ftErrors.success);
		}
		if (c.m_bStreamCodes)
			ics.StreamEvalBytes(ftStatus.getString());
		
		return ftStatus;
	}
	
	
	/**
	 * 
	 * @param c
	 * @return
	 */
	ftStatusCode refreshCSEngine(CacheContext c) throws InvalidParameterException{
		ICS ics = c.getICS();
		if (mBlobKeys == null) {
			return getNoBlobsStatusCode("Refresh CS Engines");
		}
		if (mBlobKeys.length == 0) {
			return getNoBlobsStatusCode("Refresh CS Engines");
		}

		final ftStatusCode ftStatus = new ftStatusCode();
		StringBuilder errbuf = new StringBuilder();
		Map blobArgs = new HashMap();
		FTValList ftval = new FTValList();
		final int numBlobKeys = mBlobKeys.length;
		for (int i = 0; i < numBlobKeys; i++) {
			ftval.clear();
			blobArgs.clear();
			ics.ClearErrno();
			ftUtil.seedTo(mBlobKeys[i], blobArgs, true);
			ftval.putAll(blobArgs);
			// Refresh calls BlobServer with the parsed key arguments as they are and never touches
			// the SysItem table.
			if (!ics.BlobServer(ftval, null, null)) {
				final String errstr = "\n Error refreshing blob ("
						+ mBlobKeys[i] + ") error no :" + ics.GetErrno();
				log.error(errstr);
				errbuf.append(errstr);
			}
		}
		if (ftUtil.goodString(errbuf.toString())) {
			ftStatus.setError(ftErrors.blobservererr);
			ftStatus.setReason(errbuf.toString());
		} else {
			ftStatus.setError(ftErrors.success);
		}
		if (c.m_bStreamCodes)
			ics.StreamEvalBytes(ftStatus.getString());
		return ftStatus;
	}

	

	/**
	 * 
	 * @param frs
	 * @param blobs
	 *            - list of blobkeys(string)
	 */
	private void blobsFromFRS(FResultSet frs, List blobs) {
		// A null result set leaves the list unchanged. An exception stops reading but keeps the
		// keys already added, and it is logged only at debug level.
		if (frs == null)
			return;
		try {
			String sBlobKey;
			final int rowcount = frs.getRowCount();
			for (int row = 1; row <= rowcount; row++) {
				frs.setRow(row);
				sBlobKey = frs.getStringValue(SysItem.blobkey());
				// Null or empty blob keys are skipped, so the list can be shorter than the row
				// count.
				if (ftUtil.goodString(sBlobKey)) {
					blobs.add(sBlobKey);
				}
			}
		} catch (Exception exception) {
			log.debug("Exception reading blobkeys into BlobCache", exception);
		}
	}

	
	/**
	 * 
	 * @param msg
	 * @return
	 */
	private ftStatusCode getNoSSStatusCode(String msg) {
		// Returned when the context has no Satellite hosts; it uses the emptylist error with a
		// failure result.
		ftStatusCode ftStatus = new ftStatusCode();
		ftStatus.setError(ftErrors.emptylist);
		ftStatus.setResult("failure");
		ftStatus.setCommand(msg);
		ftStatus.setReason("No Satellite Server engines configured");
		return ftStatus;
	}

	/**
	 * 
	 * @param cmd
	 * @return
	 */
	private ftStatusCode getNoBlobsStatusCode(String cmd) {
		// Returned when mBlobKeys is null or empty. The command text names the operation that was
		// skipped.
		ftStatusCode ftStatus = new ftStatusCode();
		ftStatus.setCommand(cmd);
		ftStatus.setError(ftErrors.emptylist);
		ftStatus.setResult("failure");
		ftStatus.setReason("No blobs found matching criteria");
		return ftStatus;
	}

}
