/*
 * Deploys JSP pages by writing their bytes, either given in memory or read from a source file,
 * under a configured web root and handing back an object that can run, reload and release the
 * page. The constructor reads the root and include path, may empty old deployed files once, and
 * loads an optional refresh handler; deployJSPData then builds a safe relative page name, wraps it
 * in a cJspData or cJspFile, and writes it. Each deployed object counts active users with use and
 * done, so a write or delete requested while the page is running is deferred until the last user
 * finishes. Invalid configuration makes every deploy return a shared stub whose run reports an
 * include error.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IJSPObject;
import COM.AldeNo.Interfaces.IJSPRefresh;
import COM.AldeNo.Interfaces.INotify;
import COM.AldeNo.Platform.IFTJSPManager;
import COM.AldeNo.Servlet.IJSP;
import COM.AldeNo.Servlet.JSPServices;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftFile;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FILESYSTEMJSPManager implements IFTJSPManager {

	private final Log log = LogFactory.getLog("com.fatwire.logging.cs.jsp");
	private final Log log_time = LogFactory.getLog("com.fatwire.logging.cs.time");

    private static final String m_sJspExtension = ".jsp";
    public static final String USE_SHORT_JSP_NAMES_PROP = "cs.use.short.jsp.names";

	/**
	 * Minimal contract for a deployable page: its content bytes, the output file it is written to,
	 * and a way to write or forget that file.
	 */
	interface IJSPFile {
		byte[] getData();

		File getFile();

		void clearFile();

		boolean writeFile();
	}

	/**
	 * Shared write, delete and reference-count logic for deployed pages; subclasses supply only
	 * where the bytes come from.
	 */
	abstract class JSPDataFile implements IJSPFile, IJSP {
		private final String m_sPageName; // contains the name used for
											// identification in the path

		private File m_oFile; // contains the output file spec

		private final IJSPRefresh m_oIJSPRefresh; // the refresh handler

		/**
		 * Number of callers currently running the page, raised by use and lowered by done; while
		 * it is above zero the file is not rewritten or dropped.
		 */
		int mCount = 0;

		/**
		 * Set when a delete arrives while the page is in use, so done performs it later.
		 */
		boolean mbPendingDelete = false;

		boolean mbPendingWrite = false;

		JSPDataFile(String sPageName, String sFileName,
				IJSPRefresh oIJSPRefresh) {
			m_sPageName = sPageName;
			m_oFile = new File(sFileName);
			m_oIJSPRefresh = oIJSPRefresh;
		}

		/**
		 * forget the output file spec
		 */
		public void clearFile() {
			m_oFile = null;
		}

		public final File getFile() {
			return m_oFile;
		}

		public final String getPage() {
			return m_sPageName;
		}

		public final boolean writeFile() {
			return writeJSPFile(outOfDate());
		}

		/**
		 * Returns true when the output file is missing or unreadable; it counts as current only
		 * when the lengths match and ftUtil.indexOf finds the deployed bytes at offset 0 of the
		 * file's bytes.
		 */
		protected final boolean outOfDate() {
			boolean result = true;
			synchronized (this) {
				File oFile = getFile();
				if (oFile.exists()) {
					byte[] abDeployed = getData();
					byte[] abCurrent;
					if ((abCurrent = ftUtil.readByteFile(oFile)) != null) {
						result = (abDeployed.length != abCurrent.length)
								|| (ftUtil.indexOf(abDeployed, abDeployed.length, abCurrent, abCurrent.length, 0) != 0);
					}
				}
			}
			return result;
		}

		/**
		 * Locks this page and then the static m_sSubfolder constant, so at most one page at a time
		 * writes and refreshes its file. With bForce false an existing file is kept as is. A
		 * failed write returns false and leaves mbPendingWrite unchanged, so a deferred write is
		 * retried by the next done.
		 */
		synchronized boolean writeJSPFile(boolean bForce) {
			boolean result = true;

			// Writing the file and refreshing it happen together under
			// one lock shared by all deployed JSP files.

			synchronized (m_sSubfolder) {
				if (mCount < 1) { // it's OK to overwrite the file

					File oFile = getFile();
					if (bForce || !oFile.exists()) {
						log.debug("Updating changed JSP page " + getPage()
								+ " with file " + oFile.getAbsolutePath());
						if (ftUtil.writeFile(oFile.getAbsolutePath(), getData())) {
							if (m_oIJSPRefresh != null) {
								m_oIJSPRefresh.refresh(getPage());
							}
						} else {
							// failed to write the file
							result = false;
						}
					}

					if (result) {
						mbPendingWrite = false;
					}
				} else {
					// Page is running; record the write so done performs it once mCount falls
					// back.
					mbPendingWrite = true;
				}

			}

			return result;
		}

		/**
		 * Only drops the output file reference; while the page is in use the drop is deferred
		 * through mbPendingDelete.
		 */
		final synchronized void deleteJSPFile() {
			if (mCount < 1) { // it's OK to delete the file
				if (getFile() != null) {
					clearFile();
				}
			} else {
				mbPendingDelete = true;
			}
		}

		public final synchronized void use() {
			mCount++;
		}

		/**
		 * A pending delete wins over a pending write; when mCount is still above zero the called
		 * method defers again and nothing happens yet.
		 */
		public final synchronized void done() {
			mCount--;

			if (mbPendingDelete) {
				deleteJSPFile();
			} else if (mbPendingWrite) {
				writeJSPFile(true);
			}
		}

		public int run(ICS ics, StringBuffer sbError) {
			return JSPServices.runJSPObject(ics, this,
					sbError);
		}

	}

	/**
	 * Placeholder returned when deployment cannot happen; it carries a message, runs as a failed
	 * include and ignores reference counting.
	 */
	static class cJspStub implements IJSP {
		String mError;

		public cJspStub(String error) {
			mError = error;
		}

		public String getErrorMsg() {
			return mError;
		}

		public String getPage() {
			return null;
		}

		public final void release() {
		}

		public boolean reloadIfChanged() {
			return false;
		}

		public int run(ICS ics, StringBuffer sbError) {
			return ftErrors.errErrCallingInclude;
		}

		public void done() {
		}

		public void use() {
		}
	}

	/**
	 * Page whose content is a fixed byte array given at deploy time, so reloading only rewrites
	 * the output file when it no longer matches those bytes.
	 */
	class cJspData extends JSPDataFile implements INotify {

		private final byte[] m_abData;

		public cJspData(byte[] abData, String sOutputFile, String sPage,
				IJSPRefresh oIJSPRefresh) {
			super(sPage, sOutputFile, oIJSPRefresh);
			m_abData = abData;
		}

		public final byte[] getData() {
			return m_abData;
		}

		/**
		 * getErrorMsg
		 */
		public String getErrorMsg() {
			// no errors are possible because we own and control
			// the data for this file
			return null;
		}

		public final boolean reloadIfChanged() {
			// returns false only if the file could not be written
			if (outOfDate()) { // Reload if changed
				return writeJSPFile(true);
			} else {
				return true;
			}
		}

		/**
		 * a file's LRU position
		 */
		public final void reorder() {
		}

		/**
		 * file is fetched from the cache
		 */
		public final void fetched() {
		}

		/**
		 * file is released by the cache
		 */
		public final void release() {
			// Releasing from the cache drops the output file reference, deferred while the page is
			// in use.
			deleteJSPFile();
		}
	}

	/**
	 * Page whose content comes from a source file through ftFile, so a reload first rereads the
	 * source and then rewrites the output only if it differs.
	 */
	class cJspFile extends JSPDataFile implements INotify {
		// The FT file
		ftFile m_oftFile;

		public cJspFile(String file, String sOutputFile, String sPage,
				IJSPRefresh oIJSPRefresh) {
			super(sPage, sOutputFile, oIJSPRefresh);
			m_oftFile = new ftFile(file);

		}

		public final boolean reloadIfChanged() {
			boolean bRC = true;
			// The cheap unlocked check avoids locking on the common unchanged path; the check is
			// repeated under the lock so only one thread rereads the source.
			if (m_oftFile.changed()) { // Reload if changed
				synchronized (this) {
					boolean bOutOfDate;
					if (bOutOfDate = m_oftFile.changed()) {
						m_oftFile.reread();
					}

					if (bOutOfDate && outOfDate()) {
						bRC = writeJSPFile(true);
					}
				}
			}
			return bRC;
		}

		public byte[] getData() {
			return m_oftFile.getBytes();
		}

		public String getErrorMsg() {
			return null;
		}

		public final void reorder() {
		}

		public final void fetched() {
		}

		public final void release() {
			deleteJSPFile();
		}
	}

	/**
	 * Root ends with "/" once the properties are accepted; the output file path is this root plus
	 * the page name.
	 */
	private String m_sJSPRoot = null; // Absolute file spec excluding web server
										// root directory

	private String m_sJSPPath = null; // relative name for include tags

	private final boolean mb_FileCheck;

	/**
	 * True only when checkProperties accepted both root and path; otherwise every deploy returns
	 * the stub.
	 */
	private boolean bOK = false;

	private cJspStub mStub = null;

	private IJSPRefresh m_oIJSPRefresh = null;

    private final boolean m_JspShortNames;

    /**
     * Static, so the deployed folder is emptied at most once per loaded class, whichever instance
     * comes first.
     */
    private static boolean m_bEmptied = false;

	protected static final String m_JspPrefix = "csX";

	/**
	 * File pattern for deployed pages named with the prefix; used when emptying the deployed
	 * folder.
	 */
	protected static final String m_JspDeployed = m_JspPrefix + "*.jsp";

	/**
	 * Pattern for work files containing the prefix; "class" or "java" is appended when emptying
	 * the work folder.
	 */
	protected static final String m_JspTemp = "*" + m_JspPrefix + "*.";

	public final boolean fileCheck() {
		return mb_FileCheck;
	}

	/**
	 * Default relative folder for pages without a zone, and also the shared lock object for all
	 * file writes.
	 */
	public static final String m_sSubfolder = "cs_deployed/";

	/**
	 * JSPManager constructor
	 * 
	 * @param app
	 */
    public FILESYSTEMJSPManager(ftAppLogic app) {
		mb_FileCheck = app.checkFiles();

		// /////////////////////////////////////////////////////////////
		// JspRoot information
		// /////////////////////////////////////////////////////////////
		String jsproot = app.getPathProperty("cs.jsproot");

		// The cs.jsproot system property overrides only a configured root pointing into an
		// Installation/jsp folder, appending "jsp": for example "/opt/cs" becomes "/opt/cs" +
		// File.separator + "jsp". The property is then cleared, so later instances no longer see
		// it, and any exception leaves the configured root in place.
		try {
			String tempJspRoot = System.getProperty("cs.jsproot");

			// A system property overrides a jsproot that points into the
			// installation folder
			if (tempJspRoot != null
					&& jsproot != null
					&& (
					// unix separator
					jsproot.indexOf("/Installation/jsp") >= 0
							|| jsproot.indexOf("\\Installation\\jsp") >= 0)) {
                if ((!tempJspRoot.endsWith("/")) && (tempJspRoot.endsWith("\\") == false)) {
						jsproot = tempJspRoot + File.separator + "jsp";
                } else {
						jsproot = tempJspRoot + "jsp";
				}
				log.debug(" Setting the jsproot to be =" + jsproot);
			}

			// Cleanup: remove the property from the system environment
			System.clearProperty("cs.jsproot");
		} catch (Exception e) {

		}

		m_sJSPRoot = jsproot;
		m_sJSPPath = app.getProperty("cs.jsppath");
		m_JspShortNames = "true".equals(app.getProperty(USE_SHORT_JSP_NAMES_PROP));

		boolean bClear = ("true".equals(app.getProperty("cs.jspclear")));

		if (checkProperties() == 1) { // properties are good

			if (!m_sJSPRoot.endsWith("/")) {
				m_sJSPRoot += "/";
			}

			if (!m_sJSPPath.endsWith("/")) {
				m_sJSPPath += "/";
			}

			// Both branches set m_bEmptied to true, so the folders are cleared only when
			// cs.jspclear is "true" and no earlier instance has already set the flag.
			synchronized (m_sSubfolder) {
				// clear the subfolder of the web server if the property
				// cs.jspclear is true
				if (!bClear) {
					m_bEmptied = true; // don't clear
				}

				if (!m_bEmptied) {
					String t = m_sJSPRoot + m_sSubfolder;
					log.info("Clearing folder " + t + " of JSP files");
					ftUtil.emptyfolder(t, m_JspDeployed, false, false);
					String sJSPWork = app.getProperty("cs.jspwork");
					if (ftUtil.goodString(sJSPWork)) {
						if (!sJSPWork.endsWith("/")) {
							sJSPWork += "/";
						}
						log.info("Clearing folder " + sJSPWork
								+ " of JSP work files");
						ftUtil.emptyfolder(sJSPWork, m_JspTemp + "class",
								false, true);
						ftUtil.emptyfolder(sJSPWork, m_JspTemp + "java", false,
								true);
					}
					m_bEmptied = true;
				}

				// get a JSP refresh object
				String sRefreshClass = app.getProperty("cs.jsprefresh");
				// The refresh class must have a constructor taking one String, passed the request
				// object's disk root; on any failure it is logged and m_oIJSPRefresh stays null,
				// so writes then skip refreshing.
				if (ftUtil.goodString(sRefreshClass)) {
					try {
						// load and construct the JSPRefresh class
						Class oClass = Class.forName(sRefreshClass);
						Constructor oConstructor = oClass
								.getDeclaredConstructor(new Class[] { String.class });
						m_oIJSPRefresh = (IJSPRefresh) oConstructor
								.newInstance(new Object[] { app.iRequestObject
										.getDiskRoot() });
						log.debug("JSP refresh class " + sRefreshClass
								+ " was successfully loaded.");
					} catch (Exception exception) {
						log.error("Exception constructing JSP refresh class "
								+ sRefreshClass, exception);
					}
				}
			}
			bOK = true;
		}
	}

	/**
	 * Returns 1 when both root and path pass ftUtil.goodString, otherwise the error code for the
	 * first one that fails.
	 */
	private final int checkProperties() {
		int nRC;
		if (!ftUtil.goodString(m_sJSPRoot)) {
			log.error("Error in value for property cs.jsproot: " + this.m_sJSPRoot);
			nRC = ftErrors.errInvalidJSPRoot;
		} else if (!ftUtil.goodString(m_sJSPPath)) {
			log.error("Error in value for property cs.jsppath: " + this.m_sJSPPath);
			nRC = ftErrors.errInvalidJSPPath;
		} else {
			nRC = 1;
		}
		return nRC;
	}

	/**
	 * Exceptions give -904 and Errors give -3308; the stack trace is appended to sbError only
	 * while it holds fewer than 1,024,000 characters, otherwise it goes only to the log.
	 */
	public final int runJSP(IFTRequest oIFTRequest, IJSPObject iPage,
			StringBuffer sbError) {
		int result;

		try {
			result = JSPServices.runJSP(oIFTRequest, iPage,
					sbError);
		} catch (Exception exception) {
			log.error("Exception running JSP", exception);
			result = -904;
			if (sbError.length() < 1024000) {
				sbError.append("Exception running JSP: ").append(_captureThrowable(exception));
			}else{
                log.error("Exception running JSP: "+ _captureThrowable(exception));
            }
        } catch(Error error) {
			log.error("Error running JSP", error);
			result = -3308;
			if (sbError.length() < 1024000) {
				sbError.append("Exception running JSP: ").append(_captureThrowable(error));
			}else{
                log.error("Exception running JSP: "+ _captureThrowable(error));
            }
        }

		return result;
	}

	/**
	 * Writes the throwable's message first, then its stack trace, into one string.
	 */
	private final String _captureThrowable(Throwable t) {
		//capture the error including stacktrace in string format. 
		String result;
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);	
		writer.write(t.getMessage());
		t.printStackTrace(pw);
		pw.flush();
        writer.flush();
		result = writer.toString();
		pw.close();
		return result;
	}

	/**
	 * Normalises a zone to forward slashes with a trailing slash, e.g. "a\b" becomes "a/b/"; an
	 * empty zone maps to "cs_deployed/".
	 */
	private final String safeJSPDir(String sDirectory) {
		String sDirectoryToUse;
		if (ftUtil.goodString(sDirectory)) {
			sDirectoryToUse = sDirectory;

			sDirectoryToUse = sDirectoryToUse.replace('\\', '/');

			if (!sDirectoryToUse.endsWith("/")) {
				sDirectoryToUse = sDirectoryToUse + "/";
			}
		} else {
			sDirectoryToUse = m_sSubfolder;
		}

		return sDirectoryToUse;
	}

	/**
	 * Builds directory plus file name, adding ".jsp" when missing. With short names the prefix,
	 * the full name's hashCode and the last file segment are used, e.g. "csX" + hash + "page.jsp";
	 * with no name a generated ID replaces it. The replacements run over the whole buffer
	 * including the directory, so a negative hash's "-" also becomes "_".
	 */
	private final String safeJSPPage(String sDirectory, String sName) {
		FStringBuffer bf = new FStringBuffer(sDirectory);

		if (ftUtil.goodString(sName)) {
            // short names: prefix, hash of the full name and the file name,
            // always with a JSP extension
            if(m_JspShortNames) {
                bf.append(m_JspPrefix);
                bf.append(sName.hashCode());
                String sFile = ftUtil.fileFromSpec(sName);
                bf.append(sFile);
                if (!sFile.endsWith(m_sJspExtension))
                    bf.append(m_sJspExtension);
            }else{
			    bf.append(sName);
                if (!sName.endsWith(m_sJspExtension))
                    bf.append(m_sJspExtension);
            }
		} else {
			bf.append(m_JspPrefix);
			bf.append(ftUtil.genID());
			bf.append(m_sJspExtension);
		}

		bf.replaceAll(":", "_");
		bf.replaceAll(",", "_");
		bf.replaceAll("-", "_");

		return bf.toString();
	}

	public final IJSPObject deployJSPFile(String sPath, String sZone,
			IntStatus is) {
		return deployJSPData(null, sPath, sZone, is);
	}

	public final IJSPObject deployJSPData(byte[] abData, String sInputFilePath,
			String sZone, IntStatus is) {

		long startTime = 0;
		boolean bTimeDebug = log_time.isTraceEnabled();
		if (bTimeDebug)
			startTime = System.currentTimeMillis();

		// Bad configuration: hand out one lazily created stub shared by all callers.
		if (!bOK) {
			if (mStub == null) {
				mStub = new cJspStub("Bad parameter");
			}
			return mStub;
		}

		is.value = 1;

		String sDir = safeJSPDir(sZone);
		String sPage = safeJSPPage(sDir, sInputFilePath);

		// The OS file path is built from the unconverted page, while the include path always uses
		// forward slashes under cs.jsppath.
		String sJSPOutputFile = ftUtil.fileName(m_sJSPRoot, sPage);
		sJSPOutputFile = ftUtil.osSafeSpec(sJSPOutputFile);

		sPage = sPage.replace('\\', '/');
		sPage = m_sJSPPath + sPage;

		JSPDataFile iobj;
		if (abData == null) {
			iobj = new cJspFile(sInputFilePath, sJSPOutputFile, sPage,
					m_oIJSPRefresh);
		} else {
			iobj = new cJspData(abData, sJSPOutputFile, sPage, m_oIJSPRefresh);
		}

		IJSPObject result;
		try {
			// Result is the page object whatever writeFile returns; only an exception yields a
			// stub and sets is.value to errNoCreFile. The finally block logs timing on both paths.
			iobj.writeFile();
			result = iobj;
		} catch (Exception exception) {
			log.error("Exception writing or refreshing JSP page " + sPage, exception);
			result = new cJspStub("Unable to create jsp file.");
			is.value = ftErrors.errNoCreFile;
			return result;
		} finally {
			if (bTimeDebug) {
				StringBuilder bf = new StringBuilder("Deployed JSP ").append(sPage).append(" in ");
				bf.append(System.currentTimeMillis() - startTime).append("ms");
				log_time.trace(bf);
			}
		}

		return result;
	}

	/**
	 * Messages for codes -3300 down to -3308; getError looks them up at index -3300 - rc.
	 */
	static String[] errors = new String[] {
			/* 0 */"Invalid configuration for jsp root.",
			/* 1 */"Invalid configuration for jsp path.",
			/* 2 */"Internal error - Invalid object in template hash!",
			/* 3 */"Unable to create jsp file.",
			/* 4 */"Unable to get a dispatcher for ",
			/* 5 */"Error calling include: ",
			/* 6 */"Exception calling include: ",
			/* 7 */"Bad parameter",
			/* 8 */"No JSP support" };

	/**
	 * For example rc = -3305 gives index 5, "Error calling include: "; codes outside the range,
	 * such as -904, throw inside and return "Unknown " plus the code.
	 */
	public final String getError(int rc) {
		try {
			return errors[-3300 - rc];
		} catch (Exception e) {
			return "Unknown " + rc;
		}
	}
}
