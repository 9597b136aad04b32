package COM.AldeNo.Common.RequestCaching;

import COM.AldeNo.Errors.RequestCacheError;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Platform.IFTRequestCacher;

import java.util.List;

/**
 *  This interface abstracts the process of generating requests and their cached responses.
 */
public interface IFTRequestGenerator 
{
	/**
	 * called at the start of the request
	 * lifecycle
	 */
	public void requestInit();

	/**
	 * called at the end of the request
	 * lifecycle
	 */
	public void requestExit();

	public void loadProperties();

	public boolean useSecurity();

	public boolean useCache();

	public int getCacheTimeout();

	public int getCacheSize();

	public String getCacheCriteria();

	public IFTRequestCacher getRequestCacher() throws RequestCacheError;

	public FTRequestCacheCommand getRequestCacheCommand() throws RequestCacheError;

	public FTValList getCriteria() throws RequestCacheError;

	public String getCriteriaKey();
	
	/**
	 * Read together with getHeaderValues() as parallel lists: index i of each forms one header
	 * when the cached response is replayed.
	 */
	public List getHeaderNames();

	public List getHeaderValues();

	public boolean hasFlushPrivs();

	public boolean hasServePrivs();

	/**
	 * The returned response can be replayed later through FTCachedResponse.respond or written out
	 * with serialize.
	 */
	public FTCachedResponse generateResponse(IFTRequest iRequest, boolean populateheaders) throws RequestCacheError;

	public FTCachedResponse generateResponseInMemory() throws RequestCacheError;

}
