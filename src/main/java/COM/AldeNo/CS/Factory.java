package COM.AldeNo.CS;

import COM.AldeNo.Access.AccessEngineWrapper;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Interfaces.IRequest;
import COM.AldeNo.Servlet.FRequestObj;
import COM.AldeNo.Servlet.FTServlet;
import COM.AldeNo.Util.ftUtil;

import java.io.File;

import javax.servlet.jsp.PageContext;

/**
 * A factory class that creates ICS objects. Avaliable methods are an artifact
 * of how ContentServer evolved. In essence, most of the methods offered here
 * are multiple ways to get at the same end result, which is a ContentServer
 * "session" that provides a runtime environment with access to the database and
 * storage subsystems.
 */
public final class Factory {
	/**
	 * The private constructor means this class is never instantiated; every entry point is a
	 * static factory method.
	 */
	private Factory() {
	}

	/**
	 * Creates an ICS object.
	 * 
	 * @param oIRequest
	 *            a previously created IRequest that points to the serlvet
	 *            request version
	 * @return an instance of ICS
	 * @throws Exception
	 *             if there is problem obtaining an instance of ICS
	 */
	public final static ICS newCS(IRequest oIRequest) throws Exception {
		// No property path is passed here; the two-argument overload is the one that takes one.
		IPS oIPS = FRequestObj.newInstance(oIRequest, null);

		return oIPS.GetICSObject();
	}

	/**
	 * Creates an ICS object.
	 * 
	 * @param oIRequest
	 *            a previously created IRequest that points to the servlet
	 *            request (required)
	 * @param sPropertyPath
	 *            A string representing a filesystem path to the properties file
	 *            (possibly null)
	 * @return an instance of ICS
	 * @throws Exception
	 *             if there is problem obtaining an instance of ICS
	 */
	public final static ICS newCS(IRequest oIRequest, String sPropertyPath)
			throws Exception {
		IPS oIPS = FRequestObj.newInstance(oIRequest, sPropertyPath);

		return oIPS.GetICSObject();
	}

	/**
	 * Creates an ICS object.
	 * 
	 * @param oIRequest
	 *            a previously created IRequest that points to the servlet
	 *            request (required)
	 * @param sPropertyPath
	 *            A string representing a filesystem path to the properties file
	 *            (possibly null)
	 * @param register passed on to {@link FRequestObj#newInstance}
	 * @return an instance of ICS
	 * @throws Exception
	 *             if there is problem obtaining an instance of ICS
	 */
	public final static ICS newCS(IRequest oIRequest, String sPropertyPath,
			boolean register) throws Exception {
		IPS oIPS = FRequestObj.newInstance(oIRequest, sPropertyPath, register);

		return oIPS.GetICSObject();
	}

	/**
	 * Creates an ICS object.
	 * 
	 * @param oPageContext
	 *            a previously created PageContext that points to the JSP
	 * @return an instance of ICS
	 * @throws Exception
	 *             if there is problem obtaining an instance of ICS
	 */
	public final static ICS newCS(PageContext oPageContext) throws Exception {
		IPS oIPS = FRequestObj.newInstance(oPageContext, null);

		return oIPS.GetICSObject();
	}
	
	/**
	 * Creates a new {@link ICS} using the installation references found in System properties. 
	 * This implementation relies on the System property "cs.installDir", which points to the 
	 * installation directory; if it is not set, the servlet path is used instead.
	 * Use caution when invoking this method: a {@link IllegalStateException} 
	 * will be thrown in the event a set of values cannot be retrieved.  
	 * @return an {@link ICS} object.
	 */
	public static final ICS newCS() throws Exception {
		// Built once and cached by CSInstallInfo, so cs.installDir is read only on the first call;
		// a later change to the property is not seen.
		CSInstallInfo installInfo = CSInstallInfo.getInstance();
		if (null == installInfo) {
			throw new IllegalStateException(
					"Unable to discover Content Server installation information. Make sure System property "
							+ _installDir
							+ " is set CS installation directory");
		}
		// The host is always "" and the port always 0, as fixed in getInstance. FakeIRequest
		// reports them back from getServerName and getServerPort.
		IRequest req = new FakeIRequest(installInfo.getHost(), installInfo
				.getPort());
		// The third argument is the register flag of FRequestObj.newInstance, passed as false
		// here.
		IPS oIPS = FRequestObj.newInstance(req, installInfo.getIniFilePath(),
				false);
		return oIPS.GetICSObject();

	}
	
	/**
	 * Creates a new {@link AccessEngineWrapper} using the installation references found in System properties and attaching to 
	 * a current {@link ICS} session
	 * 
	 * @param ics ICS object that has been previously retrieved
	 * @return an {@link AccessEngineWrapper} object.
	 */
	public static AccessEngineWrapper getAccessEngine(ICS ics) throws Exception {

		CSInstallInfo installInfo = CSInstallInfo.getInstance();
		if (null == installInfo) {
			throw new IllegalStateException(
					"Unable to discover Content Server installation information. Make sure System property "
							+ _installDir
							+ " is set CS installation directory");
		}
		IRequest req = new FakeIRequest(installInfo.getHost(), installInfo
				.getPort());
		
		// copy the user's session identity onto a fresh request object
		FRequestObj oIPS = FRequestObj.newInstance(req, installInfo.getIniFilePath(),
				false);
		// The three session values are read from the caller's ICS once, at this call, and stored
		// on the new request. Later changes to the caller's session do not reach it.
		oIPS.setSessionAttribute("username", ics.GetSSVar("username"));
		oIPS.setSessionAttribute("currentUser", ics.GetSSVar("currentUser"));
		oIPS.setSessionAttribute("currentACL", ics.GetSSVar("currentACL"));
		// The wrapper sits on the new request object, not on the caller's ICS.
		return new AccessEngineWrapper(oIPS);
	}
	
	/**
	 * The name of the System property that getInstance checks before falling back to the servlet
	 * path.
	 */
	private static final String _installDir = "cs.installDir";


	/**
	 * Basic metadata used to populate an {@link IRequest}. Note that while 
	 * this structure allows for host name and port information to be passed,
	 * the current implementation disregards it.  
	 */
	private static class CSInstallInfo {

		/**
		 * The path to the Content Server installation directory
		 */
		private String iniFilePath;

		/**
		 * In the current implementation, this value is not used. 
		 */
		private String host;
		
		/**
		 * In the current implementation, this value is not used.
		 */
		private int port;
		
		public CSInstallInfo(String iniFilePath, String host, int port) {
			this.iniFilePath = iniFilePath;
			this.host = host;
			this.port = port;
		}


		/**
		 * Instantiates this class for a singleton pattern. The only time the 
		 * construct {@code "cs.installDir"} is used. 
		 * @return the shared instance
		 */
		   static synchronized CSInstallInfo getInstance() {
			    // The method is synchronized, so concurrent first calls still create only one
			    // instance. Once set, _self is never reset.
			    if (null == _self) {
			        String installDir;
			        // The System property takes precedence; FTServlet.getPath() is used only when
			        // it is unset.
			        if (null == (installDir = System.getProperty(_installDir))) {
			            installDir = FTServlet.getPath();
			        }
			        if (null == installDir) {
			           throw new IllegalStateException("Content Server Installation directory not found");
			        }

			        // The path goes through ftUtil.osSafeSpec before the separator is added. The
			        // result always ends in File.separator; for example, a normalized "/opt/cs"
			        // becomes "/opt/cs/".
			        installDir = ftUtil.osSafeSpec(installDir);
			        String iniFilePath = installDir + File.separator;

			        _self = new CSInstallInfo(iniFilePath, "", 0);
			    }

			    return _self;
			}
		   
		   /**
		    * Null until the first successful getInstance call.
		    */
		   private static CSInstallInfo _self = null;


		/**
		 * @return the path to the INI file. 
		 */
		public String getIniFilePath() {
			return iniFilePath;
		}

		/**
		 * In the current implementation, this method returns an empty string; it is here so that 
		 * an {@link IRequest} may be prototyped for later functionality
		 */
		public String getHost() {
			return host;
		}

		/**
		 * In the current implementation, this method returns 0, it is here so that 
		 * an {@link IRequest} may be prototyped for later functionality
		 */
		public int getPort() {
			return port;
		}
		
	}

}
