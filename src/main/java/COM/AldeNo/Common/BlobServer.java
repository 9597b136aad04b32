/*
 * Serves one stored binary value, read from a named table column and row, as a downloadable HTTP
 * response, working through a request-cache manager that receives this object and calls back into
 * it. execute obtains the manager for the current ini file and hands it this object and a fresh
 * error factory. getRequestCacheCommand must run before the criteria, privilege and response
 * methods, because it fills the blob fields and header lists they read. Cache settings are loaded
 * once per ini file into a static table shared by all instances. Headers are kept as two parallel
 * lists, paired by index, and streamed ahead of the bytes that CatalogEngine.getBits writes.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.Common.RequestCaching.FTCachedResponse;
import COM.AldeNo.Common.RequestCaching.FTRequestCacheCommand;
import COM.AldeNo.Common.RequestCaching.IFTRequestGenerator;
import COM.AldeNo.Errors.RequestCacheError;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Platform.IFTRequestCacher;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class BlobServer extends ftAppLogic implements IFTRequestGenerator {
	/**
	 * Static map from ini file name to its Props; every instance using the same ini file shares
	 * one entry.
	 */
	static Hashtable props = new Hashtable();

	private boolean systemFile;

	/**
	 * Cache timeout, cache size and security flag, read once per ini file by loadProperties.
	 */
	private static class Props {
		int s_nCacheTimeout;
		int s_nCacheSize;
		boolean s_bCacheSecure = true;

		Props(int ct, int cs, boolean bs) {
			s_nCacheTimeout = ct;
			s_nCacheSize = cs;
			s_bCacheSecure = bs;
		}
	}

	private Props mProps;

	/*
	 * The list of arguments required to distinguish one requested page from another. These arguments are used as a key to match against entries in
	 * the cache to see if a response is available. Not all of these parameters are necessary to satisfy a client request, but any of these
	 * parameters that are present in the request will become part of the key.
	 */
	final static String s_strCriteria = "blobtable,blobkey,blobwhere,blobcol";

	String					m_strBlobTable;
	String					m_strBlobCol;
	String					m_strBlobKey;
	String					m_strBlobWhere;
	String					m_strBlobIdent;
	String					m_strBlobNoCache;

	/**
	 * Names and values are parallel: entry i of each list forms one header. The duplicate checks
	 * in lookup test only two exact casings of each name.
	 */
	List	m_aBlobHeaderNames		= new ArrayList();
	List	m_aBlobHeaderValues		= new ArrayList();

	BlobServerError			m_Error					= null;

	/**
	 * Matches any text with a line break followed by a character other than space or tab, or by
	 * the end of the text. For example, "a\r\nb" and "a\n" match and are rejected, while a folded
	 * "a\n b" is allowed.
	 */
	private static Pattern _pattern = Pattern.compile("(?s).*\\r?\\n([^ \\t]|$).*");

	// Table and column names that may be placed into a query
	private static Pattern _identifierPattern = Pattern.compile("[A-Za-z0-9_]+");

	final static String sNullArgs = "Invalid arguments for ics.BlobServer";

	public BlobServer(IFTRequest rqo) {
		super(rqo);
	}

	public BlobServer(ftAppLogic app) {
		super(app);
	}

	@Override
	public final String alias() {
		return "BlobServer";
	}

	@Override
	public void execute() throws ContentServerException {
		try {
			m_Error = new BlobServerError();
			FTRequestCacheManager.get(this, getIniFile()).handleRequest(this, m_Error);
			streamCacheStatus();
		} catch (RequestCacheError rce) {
			StringBuffer bf = new StringBuffer("BlobServer error");
			bf.append("\n\t").append("errno").append(": ").append(rce.getError());
			bf.append("\n\t").append("errdetail").append(": ").append(rce.getReason());
			// Details are numbered from 1 in the message, while detail() is indexed from 0.
			for (int i = 1; i <= rce.details(); i++)
				bf.append("\n\t").append("errdetail").append(i).append(": ").append(ftUtil.safeString(rce.detail(i - 1)));
			ContentServerException.ErrorCode errcode;
			switch (rce.getReason())
			{
			case ftErrors.badparams :
			case ftErrors.notable :
			case ftErrors.nocolvalue :
			case ftErrors.norows :
				errcode = ContentServerException.ErrorCode.BLOB_NOT_FOUND;
				break;
			default :
				errcode = ContentServerException.ErrorCode.GENERIC_SERVER_ERROR;
				break;
			}
			setComplexError(rce);
			throw new ContentServerException(bf.toString(), rce, errcode);
		} catch (Exception exception) {
			throw new ContentServerException("Unexpected exception handling BlobServer request", exception,
			        ContentServerException.ErrorCode.GENERIC_SERVER_ERROR);
		} finally {
			closeConnections();
		}
	}

	@Override
	public void requestInit() {
	}

	@Override
	public void requestExit() {
	}

	@Override
	public void loadProperties() {
		String key = getIniFile();
		mProps = (Props) props.get(key);
		if (mProps == null)
			props.put(key,
			        mProps = new Props(
			                getIntProperty("bs.bCacheTimeout"),
			                getIntProperty("bs.bCacheSize"),
			                "true".equals(getProperty("bs.security"))));
	}

	@Override
	public IFTRequestCacher getRequestCacher() throws RequestCacheError {
		IFTRequestCacher cacher = iRequestObject.GetBlobRequestCacher();
		// No cacher means the cache location is unusable, so the error names the bs.cachelocation
		// setting and its value.
		if (cacher == null) throw m_Error.INIT_PROPS("bs.cachelocation", param("bs.cachelocation"));
		return cacher;
	}

	@Override
	public FTRequestCacheCommand getRequestCacheCommand() throws RequestCacheError {
		if (ftUtil.goodString(param("flushblobtables")))
			return FTRequestCacheCommand.flushall("flushblobtables");

		m_strBlobTable = param("blobtable");
		m_strBlobCol = param("blobcol");
		m_strBlobKey = param("blobkey");
		m_strBlobWhere = param("blobwhere");
		m_strBlobIdent = ftUtil.safeString(param("csblobid"));
		m_strBlobNoCache = ftUtil.safeString(param("blobnocache"));

		getProperty("bs.invalidheadernames");

		buildHeaders();

		lookup();

		// csblobid is split at ';' and, when that gives more than one part, only the last part is
		// kept as the identifier.
		Vector v = ftUtil.arguments(m_strBlobIdent, ';');
		int sz = v.size();
		if (sz > 1) m_strBlobIdent = (String) v.elementAt(sz - 1);
		if (!ftUtil.goodString(m_strBlobCol) || !ftUtil.goodString(m_strBlobWhere) || !ftUtil.goodString(m_strBlobKey))
			throw m_Error.INIT_PARAMS(m_strBlobCol, m_strBlobWhere, m_strBlobKey);

		// With key "id" the where value must parse as a long: "12" passes, while "12x" raises a
		// badparams SERVE error.
		if ("id".equals(m_strBlobKey))
			try {
				Long.valueOf(m_strBlobWhere);
			} catch (NumberFormatException ex) {
				getBlobLog().error(" Error retrieving the blob ", ex);
				throw m_Error.SERVE(m_strBlobWhere, ftErrors.badparams);
			}
		if (ftUtil.goodString(m_strBlobTable)) return FTRequestCacheCommand.serve("serveblob");
		if (ftUtil.goodString(m_strBlobTable = param("flushblobtable"))) return FTRequestCacheCommand.flush("flushblobtable");
		return FTRequestCacheCommand.unknown;
	}

	/**
	 * Builds the query only when all four parts are present and the table, column and key each
	 * match _identifierPattern. The row's value supplies a file name, which drives default
	 * Content-Type, Content-Disposition and MDT-Type headers unless the caller already set them. A
	 * login check failure is only logged, and the lookup goes on.
	 */
	private void lookup() {
		String filename = null;
		String folderValue = null;
		try {
			/* Check the login and set current ACLS. */
			checkLogin();
		} catch (Exception e) {
			getBlobLog().error(" Error checking the login for the current user ", e);
		}
		ICS ics = getICS();
		IList result = null;
		IList res = null;
		String query1 = null;
		if (m_strBlobWhere != null && m_strBlobTable != null && m_strBlobCol != null && m_strBlobKey != null
		        && _identifierPattern.matcher(m_strBlobTable).matches() && _identifierPattern.matcher(m_strBlobCol).matches()
		        && _identifierPattern.matcher(m_strBlobKey).matches()) {
			getSysTable("SystemACL");
			StringBuffer errstr = new StringBuffer();
			// Single quotes are doubled for the SQL literal, so O'Brien is sent as 'O''Brien'.
			String where = m_strBlobWhere.replace("'", "''");
			query1 = "SELECT " + m_strBlobCol + " FROM " + m_strBlobTable + " WHERE " + m_strBlobKey + " = '" + where + "'";
			// For mungoblobs the query also fetches FolderValue as fv, which later decides whether
			// the blob counts as a system file.
			if (m_strBlobTable.equalsIgnoreCase("mungoblobs")) query1 = "SELECT " + m_strBlobCol + ", FolderValue as fv FROM " + m_strBlobTable
			        + " WHERE " + m_strBlobKey + " = '" + where + "'";
			result = ics.SQL(m_strBlobTable,query1, null, 1, true, errstr);
			try {
				if (result != null && result.numRows() > 0) {
					result.moveTo(1);
					// For this table and column the name comes from the where value plus ".zip",
					// for example "42" gives "42.zip", instead of from the column value.
					if (m_strBlobTable.equalsIgnoreCase("PubSession") && m_strBlobCol.equalsIgnoreCase("cs_logfile"))
						  filename = m_strBlobWhere + ".zip";
					else
						filename = result.getValue(m_strBlobCol);
					if(m_strBlobTable.equalsIgnoreCase("mungoblobs"))
						folderValue =result.getValue("fv");
				}
			} catch (NoSuchFieldException e) {
				// When a field is missing, filename stays null and every default header below is
				// skipped.
				e.printStackTrace();
			}

			if (null != filename) {
				if (!m_aBlobHeaderNames.contains("Content-Type") && !m_aBlobHeaderNames.contains("content-type")) {
					try {
						// The extension is lower-cased and quote-doubled before it is compared
						// with LOWER(extension) in MimeType.
						int index = filename.lastIndexOf(".");
						if (index != -1) {
							String extension = filename.substring(index + 1).toLowerCase().replace("'", "''");
							String query = "SELECT mimetype FROM MimeType WHERE LOWER(extension)='" + extension + "'";
							res = ics.SQL("MimeType",query, null, 1, true, errstr);
						}
						// A name with no extension, or one that MimeType does not list, gets
						// application/unknown. Any failure in the lookup falls back to the same value.
						if (index != -1 && res != null && res.numRows() > 0) {
							m_aBlobHeaderNames.add("content-type");
							m_aBlobHeaderValues.add(res.getValue("mimetype"));
						} else {
							m_aBlobHeaderNames.add("Content-Type");
							m_aBlobHeaderValues.add("application/unknown");
						}
					} catch (Exception e) {
						getBlobLog().error(" Error retrieving the mimetype for the file " + filename + ". " + e.getMessage());
						m_aBlobHeaderNames.add("Content-Type");
						m_aBlobHeaderValues.add("application/unknown");
					}
				}
				// We extract the filename from the path and we add it
				// to the response.
				int sepIndex = filename.lastIndexOf(File.separator);
				// Keeps only the part after the last File.separator, so a stored path yields a
				// bare file name.
				filename = filename.substring(sepIndex + 1);
				if (!m_aBlobHeaderNames.contains("Content-Disposition") && !m_aBlobHeaderNames.contains("content-disposition")) {
					m_aBlobHeaderNames.add("Content-Disposition");
					String filenameEnc = filename;
					try {
						// The name is URL-encoded for both filename and filename*. For example,
						// "my file.pdf" becomes "my+file.pdf".
						filenameEnc = URLEncoder.encode(filename, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						getBlobLog().error(" Error encoding the file " + filename + " to UTF-8. " + e.getMessage());
					}
					m_aBlobHeaderValues.add("attachment; filename=" + filenameEnc + ";filename*=UTF-8''" + filenameEnc + "");
				}
				if (!m_aBlobHeaderNames.contains("MDT-Type") && !m_aBlobHeaderNames.contains("mdt-type")) {
					m_aBlobHeaderNames.add("MDT-Type");
					m_aBlobHeaderValues.add("abinary; charset=UTF-8");
				}
				// The folder test ignores case; the flag only takes effect for MungoBlobs, as
				// isSystemFile checks.
				if(folderValue!=null && folderValue.toLowerCase().startsWith("systemtools/sysinfo/"))
						setSystemFile(true);
			}
		}
	}

	@Override
	public int getCacheTimeout() {
		return mProps.s_nCacheTimeout;
	}

	@Override
	public int getCacheSize() {
		return mProps.s_nCacheSize;
	}

	@Override
	public String getCacheCriteria() {
		return s_strCriteria;
	}

	@Override
	public List getHeaderNames() {
		return m_aBlobHeaderNames;
	}

	@Override
	public List getHeaderValues() {
		return m_aBlobHeaderValues;
	}

	@Override
	public boolean useSecurity() {
		return mProps.s_bCacheSecure;
	}

	@Override
	public boolean useCache() {
		// Responses are cached only when security is off and blobnocache is not exactly "true".
		return !useSecurity() && !"true".equals(m_strBlobNoCache);
	}

	@Override
	public String getCriteriaKey() {
		// Joins table, column, where and key in that order with colons; an unset field appears as
		// "null".
		return m_strBlobTable + ":" + m_strBlobCol + ":" + m_strBlobWhere + ":" + m_strBlobKey;
	}

	@Override
	public FTValList getCriteria() throws RequestCacheError {
		FTValList vQryList = new FTValList();
		// No criteria from the request gives a null list instead of an empty one.
		if (FTRequestCacheManager.listFromCC(this, s_strCriteria, vQryList, "blobtable", m_strBlobTable) <= 0) vQryList = null;
		return vQryList;
	}

	@Override
	public boolean hasFlushPrivs() {
		ftDBTable oftDBTable;
		if (ftUtil.goodString(m_strBlobTable)) {
			CatalogEngine ce = new CatalogEngine(this, accEngine);
			oftDBTable = ce.uncachedNewTable(m_strBlobTable);
			try {
				if (!oftDBTable.grab()) return false;
			} catch (Exception exception) {
				getBlobLog().warn(" Table does not exist " + oftDBTable.getName(), exception);
				return false;
			}
		} else
			oftDBTable = sysInfo;
		return accEngine.hasprivs(10, oftDBTable);
	}

	@Override
	public boolean hasServePrivs() {
		// All four tests must pass: not a system table, privilege 1 on it, and, when security is
		// on or the blob is a system file, a csblobid equal to the value from ssparam.
		// m_strBlobIdent must already be set by getRequestCacheCommand.
		boolean result = true;

		CatalogEngine ce = new CatalogEngine(this, accEngine);
		ftDBTable dbt = ce.uncachedNewTable(m_strBlobTable);
		
		result &= !dbt.systemt();
		result &= accEngine.hasprivs(1, dbt);
		result &= !useSecurity() || m_strBlobIdent.equals(ssparam("csblobid"));
      result &= !isSystemFile()  || m_strBlobIdent.equals(ssparam("csblobid"));
		return result;
	}

	   protected void setSystemFile(boolean sysFileFlag){
	        systemFile = sysFileFlag;
	    }
	   
	   /**
	    * Only the MungoBlobs table, in any casing, honours the flag set in lookup; every other
	    * table reports false.
	    */
	   protected boolean isSystemFile() {
	   	   if(m_strBlobTable.equalsIgnoreCase("MungoBlobs")){
	   	       return this.systemFile;
	   	   } 
	   	   return false;
	    }

	@Override
	public FTCachedResponse generateResponseInMemory() throws RequestCacheError {
		CatalogEngine catEngine = new CatalogEngine(this, accEngine);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int err;
		if ((err = catEngine.getBits(m_strBlobTable, m_strBlobCol, m_strBlobWhere, m_strBlobKey, os)) != 0) {
			setError(err);
			throw m_Error.RETRIVE(m_strBlobTable, m_strBlobCol, m_strBlobWhere, m_strBlobKey, err);
		}
		return new FTCachedResponse(m_aBlobHeaderNames, m_aBlobHeaderValues, os.toByteArray());
	}

	@Override
	public FTCachedResponse generateResponse(IFTRequest iRequest, boolean bGetResponse) throws RequestCacheError {
		FTCachedResponse cachedResponse = null;
		CatalogEngine ce = new CatalogEngine(this, accEngine);
		if (m_aBlobHeaderNames != null && m_aBlobHeaderValues != null)
			for (int i = 0; i < m_aBlobHeaderNames.size() && i < m_aBlobHeaderValues.size(); i++)
				iRequest.StreamResultHeader((String) m_aBlobHeaderNames.get(i), (String) m_aBlobHeaderValues.get(i));

		csstream responseStream = new csstream(iRequest);

		ByteArrayOutputStream cachedStream = null;
		OutputStream outStream;

		if (bGetResponse) {
			cachedStream = new ByteArrayOutputStream();
			outStream = new bsstream(responseStream, cachedStream);
		} else
			outStream = responseStream;

		int iStatus;
		if ((iStatus = ce.getBits(m_strBlobTable, m_strBlobCol, m_strBlobWhere, m_strBlobKey, outStream)) != 0) {
			setError(iStatus);
			throw m_Error.RETRIVE(m_strBlobTable, m_strBlobCol, m_strBlobWhere, m_strBlobKey, iStatus);
		}
		if (bGetResponse) {
			byte[] bits = null;
			try {
				cachedStream.flush();
				cachedStream.close();
				bits = cachedStream.toByteArray();
				if (bits == null) throw m_Error.SERVE(m_strBlobTable, m_strBlobCol, m_strBlobWhere, m_strBlobKey);
				cachedResponse = new FTCachedResponse(m_aBlobHeaderNames, m_aBlobHeaderValues, bits);
			} catch (IOException ie) {
			}
		}

		return cachedResponse;
	}

	/**
	 * blobheader sets Content-Type, then blobheadername1/blobheadervalue1, 2, and so on are read
	 * until the first missing name. A gap ends the scan, so with names 1, 2 and 4, name 4 is never
	 * read. Rejected pairs still advance k.
	 */
	protected void buildHeaders() {
		String name = "Content-Type";
		String value = param("blobheader");
		if (ftUtil.goodString(value) && _isValidHeader(name)) {
			if (_allowedHeader(value)) { 
				m_aBlobHeaderNames.add(name);
				m_aBlobHeaderValues.add(value);
			}
			else getBlobLog().warn(name + " header ignored by Blob Server: invalid characters in value: " + value);
		}
		int k = 1;
		boolean moreHeaders = true;
		do {
			name = param("blobheadername" + k);
			value = param("blobheadervalue" + k);
			if (ftUtil.goodString(name)) {
				if(_isValidHeader(name)) {
					if (ftUtil.goodString(value)) {
						if (_allowedHeader(name) && _allowedHeader(value)) {
							m_aBlobHeaderNames.add(name);
							m_aBlobHeaderValues.add(value);
						}
						else getBlobLog().warn(name + " header ignored by Blob Server: invalid characters in name or value: " + value);
					}
					else getBlobLog().debug(name + " header has no value specified; ignoring.");
				}
				else getBlobLog().debug(name + " header ignored by Blob Server: unallowed header.");
				k++;
			}
			else moreHeaders = false;
		} while (moreHeaders);
	}
		
		/**
		 * A "*" invalid list blocks every name. A non-empty valid list acts as the only allow
		 * list, and the invalid list is then ignored; otherwise names on the invalid list are
		 * refused. Matching ignores case, but entries are split on commas without trimming, so "a,
		 * b" holds " b".
		 */
		private boolean _isValidHeader(String headername) {
			boolean valid = true;
			String invalidHeadernames  = getProperty("bs.invalidheadernames");
			String validHeadernames = getProperty("bs.validheadernames");
			
			if("*".equals(invalidHeadernames)) {
				valid = false;
				return valid;
			}
			
			if(ftUtil.goodString(validHeadernames)) {
				boolean found = false;
				String[] headerArray = validHeadernames.split(",");

				for(String field : headerArray) {
					if(field.equalsIgnoreCase(headername)) {
						found = true;
						break;
					}
				}
				valid = found;
				return valid;
			}
			
			if(ftUtil.goodString(invalidHeadernames)) {
				String[] headerArray = invalidHeadernames.split(",");
			
				for(String field : headerArray) {
					if(field.equalsIgnoreCase(headername)) {
						valid = false;
						return valid;
					}
				}	
			}
			return valid;
		}
	
	private boolean _allowedHeader(String headervalue) {
		return !_pattern.matcher(headervalue).matches();
	}
	

	/*
	Multicasting byte stream, used in writing cached byte arrays
	*/
	private final static class bsstream extends OutputStream {
		/**
		 * Each write goes to the first stream, then the second. close and flush do nothing, so
		 * both targets stay open and must be finished by their owner.
		 */
		OutputStream m_streamOut1;
		OutputStream m_streamOut2;

		private bsstream(OutputStream out1, OutputStream out2) {
			m_streamOut1 = out1;
			m_streamOut2 = out2;
		}

		@Override
		public void write(int b) throws IOException {
			m_streamOut1.write(b);m_streamOut2.write(b);
		}

		@Override
		public void write(byte[] b) throws IOException {
			m_streamOut1.write(b);m_streamOut2.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			m_streamOut1.write(b,off,len);m_streamOut2.write(b,off,len);
		}

		@Override
		public void close() {
		}

		@Override
		public void flush() {
		}

	}

}
