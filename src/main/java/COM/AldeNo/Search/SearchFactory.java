package COM.AldeNo.Search;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.ftUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.logging.LogFactory;

public class SearchFactory {

	// define some constants
	protected static final String mSEmpty = "";

	protected static final String mSNext = ";";
	protected static final String mSEqual = "=";

	protected static final String mSInitialization = "*** Registering SearchEngines...";
	protected static final String mSRegistered = "*** SearchEngine Registered: ";
	protected static final String mSNotRegistered = "*** SearchEngine Not Registered: ";
	protected static final String mSAttributeErr = "*** No searchengine attribute value for ";
	protected static final String mSRegException = "    Register SearchEngine Exception: ";
	protected static final String mSRegError = "    Register SearchEngine Error: ";
	protected static final String mSNoEngine = "*** Failed to create SearchEngine class instance: ";
	protected static final String mSGetException = "    Get SearchEngine Exception: ";
	protected static final String mSGetError = "    Get SearchEngine Error: ";
	protected static final String mSNoDebug = "*** Failed to initialize debugSearchEngine.";
	protected static final String mSInitException = "    Initialize debugSearchEngine Exception: ";
	protected static final String mSInitError = "    Initialize debugSearchEngine Error: ";

	protected static final String mSVerboseProperty = "se.verbose";

	private static boolean bInitialized = false;
	private static boolean bGotDebugSE = false;
	private static boolean bUseDebugSE = false;
	private static boolean bVerbose = false;
 
	protected static Hashtable m_RegistryHash = null;
	
	// Keep track of engine attribute names (and standard engine names)
	private static String sSENameList = mSEmpty;
	private static int iSENameCount = 0;


	//
	// The following code defines a factory class "SearchFactory" for
	// creating search engines.  To use the Search Engine Factory just
	// reference the static getSearchEngine method with the parameters of:
	//
	//  1) This instance of the application interface class ftAppLogic
	//  2) The name of the search engine to use.  Currently
	//     pre-installed add-on search engines names are
	//     "av", "verity" and "autonomy"
	//
	// Engine definitions (using their class names) that are not standard
	// engines are read from the property cs.searchenglist and added to
	// the SearchFactory at initialization time.
	//

	static{
		// initialize variables

		m_RegistryHash = new Hashtable(6);

	} // class initialization

	//
	// reset method supports test cases
	//
	public static void reset() {
		bInitialized = false;
		bGotDebugSE = false;
		bUseDebugSE = false;
		bVerbose = false;
		// Clears every registration, so the next get call rebuilds everything from the properties.
		m_RegistryHash.clear();
		sSENameList = mSEmpty;
		iSENameCount = 0;
	}

	//
	// method selectes message output mechanism
	//
	private static void emitMessage(String sMsg) {
		LogFactory.getLog("com.fatwire.logging.cs").debug(sMsg);
	}

	//
	// method adds a name to the list of engine names.
	// If the debugSearchEngine was loaded it will appear in the master engine
	// list even though it isn't a real engine -- so don't add it.
	//
	private static void addName(String sName) {
		// registerStdEngine lower-cases names before calling here, so the check ignores case.
		if (!"DebugSE".equalsIgnoreCase(sName)) {
			if ( iSENameCount > 0 ) {
				sSENameList += mSNext;
			}
			sSENameList += sName;
			iSENameCount++;
		}
	}

	//
	// retrieve the semicolon-separated list of registered engine names.
	//
	public static String getSearchEngineList(ftAppLogic app){
		String sRetval;
		
		if ( bInitialized == false ) initSearchFactory(app);

		sRetval = sSENameList;

		return sRetval;
	}

	public static FTSearchEngine getSearchEngine(ftAppLogic app, String sEngine){

		if ( bInitialized == false ) initSearchFactory(app);

		FTSearchEngine eng = null;
		if (ftUtil.goodString(sEngine)) {

			// Standard and extra engines are both stored under lower-cased names, so the
			// lookup name is lower-cased too.
			sEngine=sEngine.toLowerCase();

			String sClassName = (String)m_RegistryHash.get(sEngine);
			// An unknown name yields a null class name and then a null engine. A new instance is
			// created on every call.
			eng = getEngineFromClassName(sClassName,app);
		}

		// if the debugSearchEngine was configured and it should be
		// used to wrap this engine (pseudo-decorator pattern) then
		// it happens here.
		if ( bUseDebugSE == true && eng != null ) {
			// Wrapping needs the debug class to have loaded and cs.searchengdebug to be "true". If
			// wrapping fails, the plain engine is returned.
			eng = initDebugSearchEngine(eng,app);
		}

		return eng;

	}

	private static boolean booleanProperty(ftAppLogic app,String sPropertyName) {

		boolean bVal = false;

		String sVal = app.getProperty(sPropertyName);

		// Only "true", in any case, turns a property on. A missing or other value means false.
		if ("true".equalsIgnoreCase(sVal)) bVal = true;

		return bVal;
	}

	private static void initSearchFactory(ftAppLogic app) {

		// Read first so that registration failures below can be reported.
		bVerbose = booleanProperty(app,"searcheng.regdebug");

		// Set before any registration, so initialization runs only once even if a later step
		// throws. reset() is needed to run it again.
		bInitialized = true;

		String sEngList = null;

		emitMessage(mSInitialization);
		// initialize standard engine short names and their
		// corresponding class names
		//
		// NOTE: the debugSearchEngine is an automatic part of list
		// because it is needed for debugging search engine
		// problems.

		registerStdEngine("AV","COM.AldeNo.Search.AV.AVSearchEngine");

		registerStdEngine("Verity","COM.AldeNo.Search.Verity.VeritySearchEngine");

		registerStdEngine("Autonomy","COM.AldeNo.Search.Autonomy.AutonomySearchEngine");

		bGotDebugSE = registerStdEngine("DebugSE","COM.AldeNo.Search.Debug.DebugSearchEngine");

		if (bGotDebugSE == true) {
			 bUseDebugSE = booleanProperty(app,"cs.searchengdebug");
		}

		// continue setup using class names found in the cs.searchenglist property
		sEngList = app.getProperty("cs.searchenglist");
		initExtraEngines(app,sEngList);

	}

	//
	// For each class name loaded as a registered engine create an instance
	// of that engine and put its class name into the global registry
	// hash table using its attribute name.
	//
	private static void initExtraEngines(ftAppLogic app, String sEngList) {
		
		if (! ftUtil.goodString(sEngList) ) return;

		// Class names are split on whitespace, not on ";".
		StringTokenizer st = new StringTokenizer(sEngList);
		while (st.hasMoreTokens())
		{
			String sClassName = st.nextToken();
			if ( ftUtil.goodString(sClassName) ) {
	
				// Each extra engine is built once only to read its attribute name, then dropped. A
				// class that fails to construct is not registered.
				FTSearchEngine eng = getEngineFromClassName(sClassName,app);

				if ( eng != null ) {
					String sAttrVal = eng.getIDAttributeValue();
					if ( ftUtil.goodString(sAttrVal) )	{
						// A repeated attribute value replaces the earlier class here, yet its name
						// is appended to the list again.
						m_RegistryHash.put(sAttrVal.toLowerCase(),sClassName);
						addName(sAttrVal);
						emitMessage(mSRegistered + sAttrVal + mSEqual + sClassName);
						continue;
						}
						emitMessage(mSAttributeErr + sClassName);
						continue;
					}
				}
			}
	}

	// Registers a standard engine under its lower-cased short name if its
	// class can be loaded; a failed class load is reported when verbose.
	private static boolean registerStdEngine(String sAttrID, String sClassName) {

		boolean bRetval = false;
		String sMessage = null;

		if ( ftUtil.goodString(sClassName) ) {
			try {

                  // call Class.forName() on the className

				Class.forName(sClassName);

				sAttrID=sAttrID.toLowerCase();
                m_RegistryHash.put(sAttrID,sClassName);

                // Keep track of the engine names.
                addName(sAttrID);

				bRetval = true;

				emitMessage(mSRegistered + sAttrID + mSEqual + sClassName);

        	} catch (ClassNotFoundException e1) {
				sMessage=mSRegException + e1.toString();
			} catch (Exception e) {
				sMessage=mSRegException + e.toString();
        	} catch (Error er) {
				sMessage=mSRegError + er.toString();
	        }

	        if (bRetval==false) {
				if (bVerbose) {
					emitMessage(mSNotRegistered);
					emitMessage(sMessage);
	        	}
        	}
    	}

    	return bRetval;
	}

	//
	// get a new instance of a search engine
	//
	private static FTSearchEngine getEngineFromClassName(String sClassName,ftAppLogic app) {

		FTSearchEngine eng = null;

		if ( ftUtil.goodString(sClassName) ) {

			String sMessage = null;

			try {

				Class searchengDef = Class.forName(sClassName);

				// get the ctor that takes the app object
				Class[] appArgsClass = new Class[] { Object.class };
				Object[] appArgs = { app };

				// Needs a public constructor taking exactly one Object. A class that is not an
				// FTSearchEngine fails the cast, and that exception is caught below, giving null.
				Constructor appArgsConstructor = searchengDef.getConstructor(appArgsClass);
				eng = (FTSearchEngine) appArgsConstructor.newInstance(appArgs);

			} catch (ClassNotFoundException e1) {
				sMessage=mSGetException + e1.toString();
			} catch (InvocationTargetException e2) {
				sMessage=mSGetException + e2.toString();
        	} catch (Exception e3) {
	        	sMessage=mSGetError + e3.toString();
				} 

				if ( eng==null ) {
					if ( bVerbose == true ) {
						emitMessage(mSNoEngine + sClassName);
						emitMessage(sMessage);
					}
				}	
			}

			return eng;

	}

	//
	// Take a search engine from the registry and decorate it with the
	// DebugSearchEngine.  If the decoration fails because of some error,
	// leave the engine undecorated, but emit a message that the
	// DebugSearchEngine didn't work.
	//

	private static FTSearchEngine initDebugSearchEngine(FTSearchEngine eng,ftAppLogic app) {

		String sMessage = null;

		try {
			// now wrap the search engine we have with the DebugSearchEngine so it
			// can be debugged

			// need to get a debugSearchEngine before it can be used
			FTSearchEngine db_eng=getEngineFromClassName("COM.AldeNo.Search.Debug.DebugSearchEngine",app);

			Class searchengDef = Class.forName("COM.AldeNo.Search.Debug.DebugSearchEngine");

			Class[] argTypes = {FTSearchEngine.class};
			Method setSearchEngineMethod = searchengDef.getMethod("setSearchEngine", argTypes);
			Object[] setSearchEngineArgs = {eng};
			setSearchEngineMethod.invoke(db_eng, setSearchEngineArgs);

			return db_eng;
	    } catch (ClassNotFoundException e1) {
    		sMessage=mSInitException + e1.toString();
		} catch (NoSuchMethodException e2) {
			sMessage=mSInitException + e2.toString();
    	} catch (Exception e3) {
	        sMessage=mSInitError + e3.toString();
        } 

		// Unlike registration failures, these messages are emitted whether or not verbose is set.
		emitMessage(mSNoDebug);
		emitMessage(sMessage);

		return eng;
	}

}
