/*
 * Checked exception for request handling that carries a typed error code and, optionally, details
 * for rendering an error page. ErrorCode is a closed set of constants, since its constructor is
 * private, each marked as either a server-side fault or a fault of the client's request. The three
 * constructors differ in how the message is built and whether error-page details are attached.
 * toString appends the code's text to the usual exception text.
 */
package COM.AldeNo.Common;

public final class ContentServerException extends Exception {

	private ErrorCode _code;
	private ErrorPageInfo _erPageInfo;
	
	/**
	 * Instances compare by identity, so callers test against the constants below; toString gives
	 * the code's text.
	 */
	public static class ErrorCode {
		private final String _sCode;
		/**
		 * True for codes caused by the client's request, false for server-side failures.
		 */
		private final boolean _isClient;
		
		private ErrorCode(String code, boolean isClient) {
			_sCode=code;
			_isClient=isClient;
		}
		
		public boolean isClient() {
			return _isClient;
		}
		
		public String toString() {
			return _sCode;
		}
		/*
		 * The following errors happen on the server.
		 */
		public static final ErrorCode GENERIC_SERVER_ERROR =  new ErrorCode("GENERIC SERVER ERROR", false);
		public static final ErrorCode LICENSE_FAILURE =  new ErrorCode("LICENSE FAILURE", false);
		public static final ErrorCode INVENORY_CLS_NOT_FOUND =  new ErrorCode("INVENORY CLASS NOT FOUND", false);
		public static final ErrorCode PAGE_NOT_LIVE =  new ErrorCode("PAGE NOT LIVE", false);
		public static final ErrorCode PAGE_METADATA_NOT_FOUND  =  new ErrorCode("PAGE METADATA NOT FOUND", false);
		public static final ErrorCode ROOT_ELEMENT_NOT_FOUND =  new ErrorCode("ROOT ELEMENT NOT FOUND", false);
		public static final ErrorCode CANNOT_LOCATE_ELEMENT =  new ErrorCode("CANNOT LOCATE ELEMENT", false);
		public static final ErrorCode PAGE_THROTTLE_ERROR =  new ErrorCode("PAGE THROTTLE ERROR", false);
		public static final ErrorCode UNABLE_TO_STREAM_PAGE = new ErrorCode("UNABLE TO STREAM PAGE", false);
		public static final ErrorCode UNABLE_TO_STREAM_BLOB = new ErrorCode("UNABLE TO STREAM BLOB", false);
		public static final ErrorCode UNABLE_TO_EVAL_ELEMENT = new ErrorCode("UNABLE TO EVAL ELEMENT", false);
		public static final ErrorCode REMOTE_SATELLITESERVER_CONNECTOR_ERROR
		 = new ErrorCode("REMOTE SATELLITE SERVER CONNECTOR ERROR", false);
		public static final ErrorCode GENERAL_PURPOSE_ERROR  = new ErrorCode("GENERAL PURPOSE ERROR", false);
		public static final ErrorCode ERROR_RECORDING_CHILD_ITEMS = new ErrorCode("ERROR_RECORDING_CHILD_ITEMS", false);
		public static final ErrorCode GENERAL_DEBUGSERVER_ERROR = new ErrorCode("GENERAL DEBUGSERVERERROR", false);
		public static final ErrorCode UNSUCCESSFUL_PROXY_ATTEMPT = new ErrorCode("UNSUCCESSFUL PROXY ATTEMPT", false);
		/*
		 * The following errors are a result of a bad client request.
		 */
		public static final ErrorCode PAGELET_SECURITY_ERROR =  new ErrorCode("PAGELET SECURITY ERROR", true);
		public static final ErrorCode PAGE_NOT_SPECIFIED =  new ErrorCode("PAGE NOT SPECIFIED", true);
		public static final ErrorCode CORRUPT_REQUEST =  new ErrorCode("CORRUPT REQUEST", true);
		public static final ErrorCode BAD_PARAMETER =  new ErrorCode("BAD PARAMETER", true);
		public static final ErrorCode PAGE_NOT_FOUND =  new ErrorCode("PAGE NOT FOUND", true);
		public static final ErrorCode BLOB_NOT_FOUND =  new ErrorCode("BLOB NOT FOUND", true);
		public static final ErrorCode LOGIN_FILED   =  new ErrorCode("LOGIN FAILED", true);
		public static final ErrorCode REQUEST_AUTHENTICATION_FAILURE   =  new ErrorCode("REQUEST AUTHENTICATION FAILED", true);
	}
	
	/**
	 * Wraps the message in a prefix and parentheses; no error-page details are attached, so
	 * getErrorPageInfo returns null.
	 */
	public ContentServerException( String sMsg,  Throwable cause, ErrorCode code) {
		super("ContentServerException: (" + sMsg + ")", cause);
		_code=code;
	}
	
	/**
	 * Keeps the message unchanged and sets no cause.
	 */
	public ContentServerException(ErrorCode code, String sMsg, ErrorPageInfo erPageInfo) {
	        super(sMsg);
		_code=code;
		_erPageInfo = erPageInfo;
	}

	public ContentServerException(ErrorCode code, Throwable ex, ErrorPageInfo erPageInfo) {
        // The message is built from the cause's toString; with a null cause the suffix is empty
        // and no cause is recorded.
        super("ContentServerException with internal exception " + (null == ex ? "" : ex.toString()) , ex);
	_code=code;
	_erPageInfo = erPageInfo;
	}

	public ErrorCode getErrorCode() {
		return _code;
	}

	public String toString() {
		// For example, a GENERIC_SERVER_ERROR appends " Error code:GENERIC SERVER ERROR" to the
		// standard exception text.
		return super.toString() + " Error code:" + _code;
	}
	
	public ErrorPageInfo getErrorPageInfo() {
		return _erPageInfo;
	}
	
	/**
	 * Holds what is needed to show an error page: captured page contents, the error page name, the
	 * web host URL and the shared and wrapper-page flags, all fixed at construction.
	 */
	public static class ErrorPageInfo {
		private StringBuffer _sContents;
		private String _sErrorPage;
		private String _sWebHostUrl;
		private boolean _shared;
		private boolean _wrapperPage;
		
		// contents are copied into a new buffer
		public ErrorPageInfo(StringBuffer contents, String sErrorPage, String sWebHostUrl, boolean isShared, boolean wrapperPage) {
			_sErrorPage=sErrorPage;
			_sWebHostUrl=sWebHostUrl;
			_shared=isShared;
			_wrapperPage=wrapperPage;
			// A null contents argument leaves getPageContents returning null.
			_sContents = null==contents ? null : new StringBuffer(contents.toString());
		}
		public boolean isShared() {
			return _shared;
		}
		public boolean wrapperPageEnabled() {
			return _wrapperPage;
		}
		/**
		 * Returns the internal copy itself, so changes made through it show up on later calls.
		 */
		public StringBuffer getPageContents() {
			return _sContents;
		}
		public String getErrorForm() {
			return _sErrorPage;
		}
		public String getWebHostURL() {
			return _sWebHostUrl;
		}
	}
}
