package COM.AldeNo.Export;

import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IReference;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftErrors;

import com.fatwire.cs.core.uri.Definition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base implementation of the IReference interface.
 */
public abstract class Reference implements IReference {

	/**
	 * Retrieves logger.
	 */
	protected static final Log log = LogFactory.getLog("com.fatwire.logging.cs.core.uri.definition");

	/**
	 * error code.
	 */
	protected int mError = 0;

	/**
	 * disk store  name.
	 */
	protected String mDiskName = null;

	/**
	 * bits.
	 */
	protected byte[] mBits = null;

	/**
	 * map key.
	 */
	protected String mKey = null;

	/**
	 * state.
	 */
	private int mState = NOT_PROCESSED;

	/**
	 * Arguments as supplied to setParameters().
	 */
	private Map mRawParams = null;

	/**
	 * pre-pulled out definition parameters.
	 * --map of string-to (string arrays)
	 */
	private Map mParams = null;

	/**
	 * The attributes of the reference.
	 */
	private Map<String, Object> attributes = new TreeMap<String, Object>();

	/**
	 * As the name implies, the application type.
	 */
	private Definition.AppType mAppType = null;

	/**
	 * container type.
	 */
	private Definition.ContainerType mType = null;

	/**
	 * Whether the client is a satellite server.
	 */
	private boolean mClientIsSS = false;

	/**
	 * satellite context {@link Definition.SatelliteContext}.
	 */
	private Definition.SatelliteContext mSatelliteContext = null;

	/**
	 * servlet name.
	 */
	protected String mServletName = null;

	/**
	 * session encoding setting.
	 */
	protected boolean mSessionEncode = true;

	/**
	 * populated.
	 */
	private boolean bPopulated = false;

	/**
	 * scheme for this reference.
	 */
	private String mScheme = null;

	/**
	 * authority for this reference.
	 */
	private String mAuthority = null;

	/**
	 * fragment for this reference.
	 */
	private String mFragment = null;


	/**
	 * <p>
	 * Creates and returns a reference object of the class specified.
	 * </p>
	 *
	 * @param sClassName specified class
	 * @param ics ics
	 * @param mapArgs arguments for reference
	 * @return reference
	 * @throws ReferenceException if the reference class cannot be instantiated
	 */
	public static final IReference createReference(String sClassName,
	                                               ICS ics,
	                                               Map mapArgs) throws ReferenceException {
		// Reflection failures are turned into codes: -900 class not found or not loadable, -901
		// not accessible, -902 not instantiable, -904 not an IReference.
		IReference ref = null;
		int error = 0;

		try {
			Class c = Class.forName(sClassName);
			ref = (IReference) c.newInstance();
		} catch (InstantiationException ie) {
			error = ftErrors.noInstance;
		} catch (IllegalAccessException ia) {
			error = ftErrors.noAccess;
		} catch (ClassNotFoundException cf) {
			error = ftErrors.classNotFound;
		} catch (ClassCastException ce) {
			error = ftErrors.classCast;
		} catch (NoClassDefFoundError err) {
			error = ftErrors.classNotFound;
		}

		// The code is only carried in the message text, not in a separate field.
		if (error != 0)
			throw new ReferenceException("Exception constructing reference of type '" +
					sClassName + "': " + error);
		// Both calls throw if repeated, so a reference built here can never be populated or given
		// parameters a second time.
		ref.populate(ics);
		ref.setParameters(mapArgs, ics);

		return ref;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final int getStatus(){
		return mState;
	}

	//
	// state: 0 = not processed, 1 = processing, 2 = processed, 3 = failed
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final boolean isNotProcessed(){
		return mState == NOT_PROCESSED;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final boolean isProcessing(){
		return mState == PROCESSING;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void setProcessed(){
		mState = PROCESSED;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final boolean processed(){
		return mState == PROCESSED;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final boolean processingFailed(){
		return mState == FAILED;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final boolean canProcess(){
		// A failed reference (state 3) or one with a recorded error cannot be processed again
		// until setProcessing resets it.
		return mError == 0 && (mState == NOT_PROCESSED) ;
	}


	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void setProcessing(){
		mState = PROCESSING;
		// Starting processing discards any earlier error code.
		mError = 0;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void setFailed(int error){
		mState = FAILED;
		mError = error;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final int getError(){
		return mError;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void setDiskName(String sName) throws ReferenceException {
		// Set-once rule; passing null leaves it unset, so a later call still succeeds.
		if(mDiskName != null)
			throw new ReferenceException("Page already set!");

		mDiskName = sName;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void populate(ICS ics) throws ReferenceException{
		if(bPopulated)
			throw new ReferenceException("Cannot populate Reference more than once!");

		mClientIsSS = CacheManager.clientIsSS(ics);
		// Initial value only; setSatelliteContext may override it later.
		mSatelliteContext = mClientIsSS ?
				Definition.SatelliteContext.SATELLITE_SERVER :
					Definition.SatelliteContext.CONTENT_SERVER;

		if(!ics.systemSession()){
			mSessionEncode = false;
		}
		else{
			// Encoding is on only for a system session with the property equal to "false" in any
			// case; a missing property gives false.
			mSessionEncode = "false".equalsIgnoreCase(ics.GetProperty("cs.requiresessioncookies"));
		}

		bPopulated = true;
	}

	/**
	 * {@inheritDoc}.
	 *
	 * Parameters can be set only once.
	 */
	@Override
	public void setParameters(Map args, ICS ics) throws ReferenceException {
		if(mRawParams != null)
			throw new ReferenceException("Reset not allowed");

		//make modifiable copy of parameters
		mRawParams = new HashMap();
		mRawParams.putAll(args);

		// The string-array view is rebuilt lazily from the new raw map.
		clearDefinitionParams();
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void setAppType(Definition.AppType type) {
		mAppType = type;
	}

	/**
	 * {@link #populateDefinitionParams()}.
	 * @return mParams
	 */
	protected final Map getParameters() {
		populateDefinitionParams();
		return mParams;
	}

	/**
	 * Clears {@link #mParams} by setting it to null.
	 */
	private void clearDefinitionParams() {
		mParams = null;
	}

	/**
	 * Populates {@link #mParams} with {@link #mRawParams}.
	 */
	private void populateDefinitionParams() {
		// convert each value to a string array
		if((mParams == null) && (mRawParams != null)){
			// A String becomes a one-element array, a String[] is kept as the same array, other
			// objects use toString(), and null values are dropped so their key is absent.
			HashMap m = new HashMap();
			Iterator i = mRawParams.keySet().iterator();
			while(i.hasNext()){
				String key = (String) i.next();
				Object val = mRawParams.get(key);
				String [] sa_val = new String[1];

				if(val instanceof FTVAL){
					sa_val[0] = val.toString();
				}
				else if(val instanceof String){
					sa_val[0] = (String)val;
				}
				else if(val instanceof String []){
					sa_val = (String [])val;
				}
				else if(val != null){
					sa_val[0] = val.toString();
				}
				else{
					sa_val = null;
				}

				if(sa_val != null)
					m.put(key, sa_val);
			}

			// Read-only, so callers of getParameters cannot change the cached view.
			mParams = Collections.unmodifiableMap(m);
		}
	}

	/**
	 * The unprocessed parameters.
	 * @return mRawParams
	 */
	protected final Map getRawParameters() {
		return mRawParams;
	}

	/**
	 * Returns the first value of the named parameter, or null.
	 */
	public final String getParameter(String sName) {
		populateDefinitionParams();

		// Needs setParameters first; otherwise mParams stays null here.
		String [] o = (String [])mParams.get(sName);
		if(o == null) return null;
		return o[0];
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final String[] getParameters(String sName) {
		populateDefinitionParams();
		return (String [])mParams.get(sName);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public Collection getParameterNames(){
		populateDefinitionParams();
		return mParams.keySet();
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public Object getKey(ICS ics) {
		return getKey(ics, false);
	}

	/**
	 * Returns the key built from the raw parameters; computed once and cached.
	 */
	public Object getKey(ICS ics, boolean bEncode) {
		// Computed on the first call only; bEncode on later calls has no effect.
		if(mKey == null)
			mKey = stringFromArgs(ics, mRawParams, bEncode);

		return mKey;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public String getDiskName(ICS ics) {
		return mDiskName;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean needsExport(ICS ics) {
		// Export is needed whenever no file exists yet at this reference's disk path.
		return !Utilities.fileExists(DiskExportService.getDiskReference(ics, this));
	}

	/**
	 * isObsolete.
	 *
	 * @param ics ics
	 * @return true iff the file needs to be re-exported
	 */
	@Override
	public boolean isObsolete(ICS ics){
		return false;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public abstract byte[] getBits(ICS ics);

	/**
	 * Returns the application type; if unset, derived from the parameters.
	 */
	public Definition.AppType getAppType(){
		Definition.AppType result = mAppType;

		// Derived on every call and not stored; pagename wins over blobkey when both are present.
		if(mAppType == null){
			if(getParameter("pagename") != null){
				result = Definition.AppType.CONTENT_SERVER;
			}
			else if(getParameter("blobkey") != null){
				result = Definition.AppType.BLOB_SERVER;
			}
			else{
				result = Definition.AppType.COOKIE_SERVER;
			}
		}

		return result;
	}


	/**
	 * Returns the container type, defaulting to DEFAULT.
	 */
	public final Definition.ContainerType getContainerType(){
		// Also applies after setContainerType(null).
		if(mType == null)
			mType = Definition.ContainerType.DEFAULT;

		return mType;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void setContainerType(Definition.ContainerType type){
		mType = type;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void setSatelliteContext(Definition.SatelliteContext context) {
		mSatelliteContext = context;
	}


	public final Definition.SatelliteContext getSatelliteContext() {
		return mSatelliteContext;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void setScheme(String scheme) {
		mScheme = scheme;
	}

	public String getScheme() {
		return mScheme;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void setAuthority(String authority) {
		mAuthority = authority;
	}

	public String getAuthority() {
		return mAuthority;
	}
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void setFragment(String fragment) {
		mFragment = fragment;
	}

	public String getFragment() {
		return mFragment;
	}

	/**
	 * stringFromArgs.
	 *
	 * @param ics -  ics
	 * @param args - Map of parameters
	 * @param bEncode - encode (true) or not (false)
	 * @return string built from the alphabetically sorted arguments.
	 */
	protected String stringFromArgs(ICS ics, Map args, boolean bEncode) {
		String s = "";
		// No arguments gives the empty string.
		int sz = args.size();

		if (sz > 0) {
			// Sorting by key makes equal maps give equal strings, e.g. {b=2, a=1} and {a=1, b=2}.
			Map alphaSorted = new TreeMap(args);

			if (bEncode) {
				s = ics.encode(null, alphaSorted, false);
			} else {
				s = Utilities.stringFromValList(alphaSorted);
			}
		}
		return s;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean sessionEncode(){
		return mSessionEncode;
	}

	public Object getAttribute(String key) {
		// Attributes are kept sorted by key; a null key is rejected by the TreeMap.
		return attributes.get(key);
	}

	public Collection getAttrbuteNames() {
		return attributes.keySet();
	}

	public void setAttribute(String key, Object value) {
		this.attributes.put(key, value);
	}

}
