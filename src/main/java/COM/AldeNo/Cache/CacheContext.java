package COM.AldeNo.Cache;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftErrors;

import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Per-operation state passed to BlobCache: the ICS, the target satellites, the params map and the
 * streaming flag. reset() allows the instance to be reused.
 */
public class CacheContext {

	private Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");
	  
	
	private Satellite[] mSatellites;

	
	boolean m_bStreamCodes;
	private ICS cICS;
	private int mOperationCode = CacheHelper.CM_NOOP;
	
	private Map args;

	/**
	 * Default constructor
	 */
	public CacheContext(){
	}
	
	/**
	 * Reset Cache Context
	 */
	public void reset (){
		cICS = null;
		mSatellites = null;
		mOperationCode = CacheHelper.CM_NOOP;
		// The params map is cleared in place, so a map handed in through setParams is emptied for
		// its owner too.
		if(args != null){
			args.clear();
		}
	}
	
	/**
	 * Sets satellites array
	 * @param engines
	 * @param ics
	 */
	public void setHosts(Set engines, ICS ics) {
		// A null set clears the satellites and sets errno -106, so ics must not be null in that
		// case.
		if (engines != null) {
			mSatellites = (Satellite[]) engines.toArray(new Satellite[engines
					.size()]);
			if (mSatellites == null) {
				ics.SetErrno(ftErrors.badparams);
			}
			if (log.isDebugEnabled()) {
				for (int i = 0; i != mSatellites.length; i++) {
					log.debug("CacheManager setting Satellite "
							+ mSatellites[i].satelliteServerUrl());
				}
			}
		} else {
			mSatellites = null;
			ics.SetErrno(ftErrors.badparams);
		}
	}
	
	/**
	 * Sets ICS in the context
	 * @param ics
	 */
	public void setICS(ICS ics){
		cICS = ics;
	}

	/**
	 * Returns ICS
	 * @return
	 */
	public ICS getICS(){
		return cICS;
	}
	
	/**
	 * Flag to indicate whether to stream codes
	 * @param b
	 */
	public void streamResults(boolean b){
		m_bStreamCodes = b;
	}
	
	/**
	 * 
	 * @param opcode
	 */
	public void setOperationCode(int opcode){
		mOperationCode = opcode;
	}

	/**
	 * 
	 * @param params
	 */
	public void setParams(Map params){
		// The reference is stored, not a copy, so changes made on either side are shared.
		args = params;
	}

	// Getters and Setters
	public Satellite[] getHosts(){
		return mSatellites;
	}
	
	/**
	 * 
	 * @return
	 */
	public Map getParams(){
		return args;
	}
}
