/*
 * Base class for tags that call out to other code. newTag turns a tag type code into one of six
 * subclasses, and the constructor collects nested argument tags into m_vArgument. scope reads the
 * SCOPED attribute and maps it to one of three variable scopes. A subclass is expected to call
 * save before its call and restore afterwards with the same scope, so that each pushVars is
 * matched by one popVars.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.KeyLengthOrderedMap;

import com.ms.xml.om.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CallTag extends xmlTag {
	final Log log = LogFactory.getLog("com.fatwire.logging.cs.xml");
	// argument scopes
	static final int SCOPE_GLOBAL = 0;
	static final int SCOPE_LOCAL = 1;
	static final int SCOPE_STACKED = 2;

	/**
	 * Any type code other than the six listed yields null, so callers must check the result.
	 */
	public static final xmlTag newTag(int type, Element e) {
		xmlTag ct;
		switch (type) {
		case xmltags.CALLAPPLOGIC:
			ct = new CallAppLogic(e);
			break;
		case xmltags.CALLJAVA:
			ct = new CallJava(e);
			break;
		case xmltags.CSERVER:
			ct = new CServer(e);
			break;
		case xmltags.TREEMANAGER:
			ct = new TreeManager(e);
			break;
		case xmltags.CATMANAGER:
			ct = new CatManager(e);
			break;
		case xmltags.CALLELEMENT:
			ct = new CallElement(e);
			break;
		default:
			return null;
		}
		return ct;
	}

	protected final Collection m_vArgument = new ArrayList();

	private final String m_sScoped = getAtt("SCOPED");

	private final boolean m_bValidArguments;

	protected CallTag(Element e) {
		super(e);
		// Keeps gatherArguments' verdict so that it can be reported at execution time rather than
		// at parse time.
		m_bValidArguments = CArgument.gatherArguments(m_vArgument, e);
	}

	protected boolean sexecute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		super.sexecute(app, owner);
		// An invalid argument set is reported only when debug logging is on; otherwise execution
		// continues normally.
		if (!m_bValidArguments && log.isDebugEnabled())
			toss(owner, "Nested argument tag is invalid:");
		return true;
	}

	/**
	 * Global scope pushes nothing. Local and stacked scopes both push the variable set and differ
	 * only in the flag passed to pushVars.
	 */
	protected static void save(ContentServer app, int iScope) {
		switch (iScope) {
		case SCOPE_GLOBAL:
			break;
		case SCOPE_LOCAL:
			app.pushVars(true);
			break;
		case SCOPE_STACKED:
			app.pushVars(false);
			break;
		}
	}

	protected static void restore(ContentServer app, int iScope, FTValList map) {
		switch (iScope) {
		case SCOPE_GLOBAL:
			break;
		case SCOPE_LOCAL:
			app.popVars();
			break;
		// Stacked scope pops the call's variables, then copies back into the caller only the keys
		// named in map, taking each value from the popped set. An exception here ends the copying
		// and is not reported.
		case SCOPE_STACKED:
			try {
				KeyLengthOrderedMap post = app.popVars();

				Iterator iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String sKey = (String) iterator.next();
					app.addNewFTVAL(sKey, post.getFTVAL(sKey));
				}
			} catch (Exception exception) {
			}
			break;
		}
	}

	protected final int scope(ContentServer app) {
		// SCOPED may contain variables, so it is resolved on every call. A null or unrecognised
		// value means global. For example, "Local" gives SCOPE_LOCAL because the comparison
		// ignores case.
		String sScope = app.doStandardReplace(m_sScoped, app.mBS);

		int result;
		if (sScope == null)
			result = SCOPE_GLOBAL;
		else if ("local".equalsIgnoreCase(sScope))
			result = SCOPE_LOCAL;
		else if ("stacked".equalsIgnoreCase(sScope))
			result = SCOPE_STACKED;
		else
			result = SCOPE_GLOBAL;
		return result;
	}
}
