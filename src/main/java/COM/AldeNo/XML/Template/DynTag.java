/*
 * Runs tags that are registered at run time. The constructor looks up the implementing class for
 * the tag name and turns the element's children back into text to use as the tag body. On execute,
 * the seed is fetched and sorted into one of four kinds: IXMLBodyTag, IDynamicTag, Seed2 or plain
 * Seed. Body and dynamic seeds drive a start, repeat and end loop that re-runs the nested tags.
 * Seed2 and plain seeds receive the attributes, body and tag name in a value list and return text,
 * which is written to the output.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDynamicTag;
import COM.AldeNo.Interfaces.IXMLBodyTag;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;
import com.ms.xml.om.ElementEnumeration;
import com.ms.xml.om.ElementImpl;
import com.ms.xml.util.Name;
import com.ms.xml.util.XMLOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Executes a dynamically registered tag through the seed class registered
 * for its tag name.
 */
public class DynTag extends BlockTag {
	/**
	 * Maps attribute names to values; it is rebuilt with lowercased names when the implementation
	 * is not case sensitive.
	 */
	private Map mRawAtts;
	private final String mClassname;
	private String m_sCData = null;

	private Seed mSeed = null;
	private IDynamicTag m_oIDynamicTag = null;
	private IXMLBodyTag m_oIXMLBodyTag = null;
	private boolean m_bResolveVariables = true;

	/*
	 * When the resolved tag implementation is not case sensitive, the tag name
	 * and the attribute names are lowercased before execution.
	 */
	public DynTag(Element e) {
		super(e);
		name = e.getTagName().getName();
		// Maps the tag name to its registered class name; a null result makes the tag invalid.
		mClassname =  xmltags.getClass(name);
		eError(mClassname, "Tag is invalid:");
		eError(name, "Tag is invalid:");
		if (OK) {
			// getAtts(false) keeps the case of attribute names. The body text is captured once
			// here, before any execution.
			mRawAtts = getAtts(false);
			StringBuffer buffer = new StringBuffer();
			dumpElements(e, buffer);
			m_sCData = buffer.toString();
		}
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		boolean result = true;
		sexecute(app, owner);

		// Only the plain Seed kind is cached in mSeed, so every other kind is fetched again
		// through getSeed on each execute.
		Seed theSeed = mSeed;
		if (theSeed == null) {
			synchronized (mClassname) {
				Seed s;
				if (theSeed == null
						&& (s = theSeed = app.getSeed(mClassname)) != null) {
					if (s instanceof IXMLBodyTag) {
						m_oIXMLBodyTag = (IXMLBodyTag) s;
						DynTag tag;
						// Links this implementation to that of the nearest enclosing DynTag so
						// nested tags can reach their parent; the parent is null when there is
						// none.
						if ((tag = (DynTag) getParent(this.getClass())) != null)
							m_oIXMLBodyTag
									.setIXMLBodyTagParent(tag.m_oIXMLBodyTag);
						else
							m_oIXMLBodyTag.setIXMLBodyTagParent(null);
						// A case-insensitive implementation sees a lowercased tag name, and the
						// attributes are re-read with lowercased names.
						if (!m_oIXMLBodyTag.isCaseSensitive()) {
							name = name.toLowerCase();
							mRawAtts = getAtts(true);
						}
						m_bResolveVariables = m_oIXMLBodyTag
								.isReplaceRequired();
					} else if (s instanceof IDynamicTag) {
						m_oIDynamicTag = (IDynamicTag) s;
						DynTag tag;
						if ((tag = (DynTag) getParent(this.getClass())) != null)
							m_oIDynamicTag.setParent(tag.m_oIDynamicTag);
						else
							m_oIDynamicTag.setParent(null);
						if (!m_oIDynamicTag.isCaseSensitive()) {
							name = name.toLowerCase();
							mRawAtts = getAtts(true);
						}
						m_bResolveVariables = m_oIDynamicTag
								.isReplaceRequired();
					} else if (s instanceof Seed2)
						name = name.toLowerCase();
					else {
						mSeed = s;
						name = name.toLowerCase();
					}
				}
			}
		}
		if (theSeed != null) {
			BoolStatus bs = new BoolStatus(true);
			// The body and each attribute value go through variable replacement only when the
			// implementation asks for it. Seed2 and plain seeds keep the default of true.
			String sCData = m_bResolveVariables ? app.doAllReplaces(m_sCData,
					bs) : m_sCData;
			FTValList vIn = new FTValList();
			for (Iterator iterator = mRawAtts.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String s = (String) entry.getKey();
				String v = entry.getValue().toString();
				if (m_bResolveVariables)
					v = app.doAllReplaces(v, bs);
				vIn.setValString(s, v);
			}
			ICS ics = app.getICS();
			String outstr = null;
			if (m_oIXMLBodyTag != null) {
				// 1 means: evaluate the body
				if (m_oIXMLBodyTag.startTag(ics, name, vIn, sCData) == IXMLBodyTag.EVALUATE_BODY) {
					do {
						try {
							result = super.execute(app, owner);
						} catch (FTUserStop exception) {
							log
									.warn("User called THROWEXCEPTION during nested tag execution of tag "
											+ name
											+ ": "
											+ exception.getMessage());
							result = true;
						} catch (Exception exception) {
							log
									.error("Exception during nested tag execution of tag "
											+ name + ": " + exception);
							result = false;
						}
					} while (m_oIXMLBodyTag.endTag(ics, name, vIn) == IXMLBodyTag.EVALUATE_BODY
							&& result);
				}
			} else if (m_oIDynamicTag != null) {
				if (m_oIDynamicTag.startTag(ics, name, vIn, sCData) == IDynamicTag.EVALUATE_BODY) {
					do {
						try {
							result = super.execute(app, owner);
						} catch (FTUserStop exception) {
							log
									.warn("User called THROWEXCEPTION during nested tag execution of tag "
											+ name
											+ ": "
											+ exception.getMessage());
							result = true;
						} catch (Exception exception) {
							log
									.error("Exception during nested tag execution of tag "
											+ name + ": " + exception);
							result = false;
						}
					} while (m_oIDynamicTag.endTag(ics, name, vIn) == IDynamicTag.EVALUATE_BODY
							&& result);
				}
			} else if (mSeed != null) {
				// Plain seeds get the body, the possibly lowercased tag name, and the ICS and
				// request objects as reserved entries next to the attributes. An attribute with
				// one of these names is overwritten.
				vIn.setValString("_CDATA", sCData);
				vIn.setValString("_TAGNAME", name);
				vIn.setVal("_ICS", FTVAL.UNKNOWN, ics);
				vIn.setVal("_IPS", FTVAL.UNKNOWN, app.iRequestObject);
				outstr = theSeed.Execute(vIn, new FTValList());
			} else {
				// Seed2 receives the request object through SetAppLogic instead of a value-list
				// entry.
				if (theSeed instanceof Seed2) {
					((Seed2) theSeed).SetAppLogic(app.iRequestObject);
					vIn.setValString("_CDATA", sCData);
					vIn.setValString("_TAGNAME", name);
					outstr = theSeed.Execute(vIn, new FTValList());
				}
			}
			// Only Seed2 and plain seeds can set outstr; the body-tag kinds write nothing here.
			if (outstr != null)
				writeStream(owner, outstr);
		} else {
			// A failed lookup is logged, and the tag still returns true.
			log.error("Error " + app.getError()
					+ " on attempt to locate class " + mClassname
					+ " for dynamic tag " + name);
		}
		return result;
	}

	/**
	 * Rebuilds the XML text of e's children. Entity references, comments, text, CDATA and
	 * whitespace, and nested elements are written back; other node types are dropped. For example,
	 * a child <b x="1">hi</b> is written with its attributes by saveAttributes and its content by
	 * recursion.
	 */
	void dumpElements(com.ms.xml.om.Element e, StringBuffer mCDATA) {
		Enumeration enumeration = new ElementEnumeration(e);
		while (enumeration.hasMoreElements()) {
			Element eChild = (Element) enumeration.nextElement();
			switch (eChild.getType()) {
			default:
				break;

			// entity reference
			case Element.ENTITYREF:
				mCDATA.append('&');
				mCDATA.append(eChild.getTagName().getName());
				mCDATA.append(';');
				break;

			// comment
			case Element.COMMENT:
				mCDATA.append("<!--");
				mCDATA.append(eChild.getText());
				mCDATA.append("-->");
				break;

			case Element.PCDATA:
			case Element.CDATA:
			case Element.WHITESPACE:
				mCDATA.append(eChild.getText());
				break;

			// element
			case Element.ELEMENT:
				try {
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					XMLOutputStream os = new XMLOutputStream(bo);
					ElementImpl ei = (ElementImpl) eChild;
					Name theName = eChild.getTagName();
					String tname = theName.getName();
					mCDATA.append("<");
					mCDATA.append(tname);
					ei.saveAttributes(theName.getNameSpace(), os);
					os.flush();
					mCDATA.append(bo.toString());
					mCDATA.append(">");
					if (eChild.numElements() > 0) {
						StringBuffer bf2 = new StringBuffer();
						dumpElements(eChild, bf2);
						mCDATA.append(bf2.toString());
					}
					mCDATA.append("</");
					mCDATA.append(tname);
					mCDATA.append(">");
				} catch (Exception ex) {
				}
				break;
			}
		}

	}

}
