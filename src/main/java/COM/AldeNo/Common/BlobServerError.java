/*
 * Builds the RequestCacheError instances that BlobServer throws, all under the blobservererr error
 * number, with a reason code and, except for the four-argument SERVE, the request values as
 * details.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Errors.RequestCacheError;
import COM.AldeNo.Util.ftErrors;

class BlobServerError extends RequestCacheError {

	@Override
	protected int getErrorCode() {
		return ftErrors.blobservererr;
	}

	public RequestCacheError INIT_PARAMS(String col, String where, String key) {
		return new RequestCacheError(ftErrors.blobservererr, m_nINIT_PARAMS, new String[]{col,where, key});
	}

	public RequestCacheError SERVE(String table, String col, String where, String key) {
		return new RequestCacheError(ftErrors.blobservererr, m_nSERVE);
	}

	public RequestCacheError RETRIVE(String table, String col, String where, String key, int err) {
		// The reason is the status code returned by getBits, not a fixed code.
		return new RequestCacheError(ftErrors.blobservererr, err, new String[]{col,where, key});
	}

	public RequestCacheError SERVE(String where, int err) {
		return new RequestCacheError(ftErrors.blobservererr, err, new String[]{where});
	}

}
