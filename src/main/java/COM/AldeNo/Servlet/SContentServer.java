package COM.AldeNo.Servlet;

import COM.AldeNo.Cache.EHCacheInvalidationMemory;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.SystemLocaleString;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.InvalidationMemory;
import com.fatwire.cache.ehcache.PageCacheProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet for the ContentServer application.
 */
public class SContentServer extends FTServlet {
	/**
	 * Initialize with the requestObj for the given servlet.
	 */
	public void instanceInit(final FRequestObj rqo) {
		// Each request object gets its own ContentServer.
		rqo.setApp(new ContentServer(rqo));
	}

	/**
	 * Initialize servlet by initializing the ftAppLogic class, then closing
	 * down.
	 */
	public void init() throws ServletException {
		super.init();
		try {
			// A cleanup failure is logged and does not stop startup.
			ftUtil.cleanupTempFiles(false);
		} catch (final Exception exception) {
			LogFactory.getLog("com.fatwire.logging.cs").error("Exception cleaning up temporary files", exception);
		}
		// Startup request object with no servlet request or response, only the path and the
		// context, where the managers it builds publish the event manager for CSShutdownListener.
		FRequestObj rqo = FRequestObj.newInstance(null, null, null, getPath(), getServletContext());
		try {
			instanceInit(rqo);
			ftAppLogic app = rqo.getApp();
			if (app != null) {
				app.init(false);
				
				/*
				 * Writing the system locale strings to file
				 */
				_loadSystemLocaleString(app);
				
				((ContentServer) app).closeDown();
			}
		} finally {
			// Runs even if application init throws.
			rqo.closeDown();
		}
	}

	/**
	 * This methods writes SLS for different locales to respective files.
	 * 
	 * @param app
	 */
	private void _loadSystemLocaleString(ftAppLogic app) {
		SystemLocaleString _sls_ = new SystemLocaleString(app);
		try {
			/*
			 * Getting all the system locale strings from the database
			 */
			String relpath = this.getServletContext().getRealPath(File.separator + "js");
			String fileDir = relpath + File.separator + "fw" + File.separator + "sls" + File.separator;
			String columnToFetch = SystemLocaleString.name() + ","
			+ SystemLocaleString.locale() + ","
			+ SystemLocaleString.value();
			String slsName = "";
			String slsLocale = "";
			String slsValue = "";
			int totalRows = 0;		
			// Reads name, locale and value for every system locale string.
			IDBResult results = _sls_.selectTo(null, columnToFetch, false, "SystemLocaleString",  null, 0, null);		
			Map<String,Map<String,String>> sysMap = new HashMap<String,Map<String,String>>();
			if(results != null && results.HasData()){
				totalRows = results.GetRowCount ();
				// Reads the current row and then advances, stopping early when NextRow fails.
				for (int i=1; i<=totalRows;i++) {
					slsName = results.GetColumnValueString(SystemLocaleString.name());
					slsValue = results.GetColumnValueString(SystemLocaleString.value());
					slsLocale = results.GetColumnValueString(SystemLocaleString.locale());
					// Groups rows by locale and then by name. A repeated name within a locale
					// keeps the last value.
					Map<String,String> slsMap = sysMap.get(slsLocale);
					if(null == slsMap)
						slsMap = new HashMap<String,String>();
					slsMap.put(slsName, slsValue);
					sysMap.put(slsLocale,slsMap);
					if (!results.NextRow()) break;
				}
			}		
			results = null;
			/*
			 * Building a buffer which will hold the SLS for each locale
			 */
			String eachKey = "";
			if(sysMap.size() > 0){
				Iterator<Map.Entry<String,Map<String,String>>> sysMapIterator = sysMap.entrySet().iterator();
				String filePath =  "";
				while(sysMapIterator.hasNext()){
					Map<String,String> mainSlsMap = null;
					Map.Entry<String,Map<String,String>> sysMapEntry = sysMapIterator.next();
					eachKey = sysMapEntry.getKey();
					// "en_US" becomes "en-us.js".
					filePath =  fileDir + eachKey.toLowerCase().replaceAll("_", "-") + ".js";
					Map<String,String> slsMap = sysMapEntry.getValue();
					FStringBuffer sBuf = new FStringBuffer("");
					if(slsMap != null && slsMap.size() > 0){
						mainSlsMap = new HashMap<String,String>();
						// Every locale file starts from the en_US values and then overlays its
						// own, so names missing in a locale fall back to en_US.
						if(sysMap.get("en_US") != null){
							/*
							 * Initially put en_US locale values, later for another locale override this
							 */
							mainSlsMap.putAll(sysMap.get("en_US"));
						}
						/*
						 * Overriding the en_US values for other locale
						 */
						if(!"en_US".equalsIgnoreCase(eachKey)){
							mainSlsMap.putAll(slsMap);
						}
						int counter = 0;
						// Produces
						// fw_sls_obj={"user_locale":"fr-fr","values":{"name":"value",...}};, with
						// each value escaped for JavaScript.
						sBuf.append("fw_sls_obj={\"user_locale\":\""+eachKey.toLowerCase().replaceAll("_","-")+"\",\"values\":{");
						Iterator<Map.Entry<String,String>> slsMapIterator = mainSlsMap.entrySet().iterator();
						while(slsMapIterator.hasNext()){
							Map.Entry<String,String> slsMapEntry = slsMapIterator.next();
							if(counter > 0)
								sBuf.append(",");
							sBuf.append("\""+slsMapEntry.getKey()+"\":"+"\""+ StringEscapeUtils.escapeJavaScript(slsMapEntry.getValue())+"\"");
							counter ++;
						}
						sBuf.append("}};");
					}
					Utilities.writeFile(filePath, sBuf.toString());
				}
			}
			sysMap = null;
		}catch (Exception ex) {
			// Any failure is logged, and servlet startup continues.
			LogFactory.getLog("com.fatwire.logging.cs").error("Exception while writing system locale strings to file", ex);
		}
	}
	
	/**
	 * creates and starts the in-memory cache.
	 * 
	 * @param app
	 */
	private void _initializeIncache(ftAppLogic app) {
		InvalidationMemory invMemory = new EHCacheInvalidationMemory(app);
		PageCacheProvider.getCache().start(invMemory, null);
	}

}
