/*
 * Serves both as a set of static factories for the revision-tracking tags and as their shared
 * base. Each factory method wraps the given Element in one specific subclass. The protected
 * constructor reads the TABLE attribute that every subclass uses at execute time. Subclass
 * constructors such as RollbackTag run after it and read their own attributes only while OK is
 * still set.
 */
package COM.AldeNo.XML.Template;

import com.ms.xml.om.Element;

/** This object is a factory for the various RevisionTag object types. */
public class RevisionTrackingTag extends xmlTag
{
	/**
	 * The factory method
	 * @param e
	 * @return xmlTag
	 */
	    public static final xmlTag History(Element e) { return new HistoryTag(e); }
	    public static final xmlTag Lock(Element e) { return new LockTag(e); }
	    public static final xmlTag Commit(Element e) { return new CommitTag(e); }
	    public static final xmlTag Release(Element e) { return new ReleaseTag(e); }
	    public static final xmlTag Rollback(Element e) { return new RollbackTag(e); }
	    public static final xmlTag TrackTable(Element e) { return new TrackTableTag(e); }
	    public static final xmlTag UnTrackTable(Element e) { return new UnTrackTableTag(e); }
	    public static final xmlTag UnlockRecord(Element e) { return new UnlockRecordTag(e); }
	    public static final xmlTag DeleteRevision(Element e) { return new DeleteRevisionTag(e); }
	    public static final xmlTag SetVersions(Element e) { return new SetVersionsTag(e); }
	    public static final xmlTag RetrieveRevision(Element e) { return new RetrieveRevisionTag(e); }

		/**
		 * Raw TABLE attribute text. Subclasses such as RollbackTag and SetVersionsTag expand it
		 * with doStandardReplace in execute, not here.
		 */
		String m_strTableName = null;

		/**
		 * Base constructor
		 * @param e
		 */
		protected RevisionTrackingTag(Element e)
		{
			super(e);
			// TABLE is read only if the base xmlTag constructor left OK set, so an element that
			// already failed is not checked again.
			if (OK)
			{
				m_strTableName = getAtt("TABLE");
				eError(m_strTableName, "Table name is invalid/missing: ");
			}
		}
}
