/*
 * Keeps the column definitions of a table in two parallel lists, names and Field objects, where
 * index i in both is the same column. numFields counts them and bounds every index lookup, so
 * out-of-range reads give -1, null or false. put adds a column or replaces one in place and
 * records whether any column is an upload file. getReadOnlyInstance copies the lists into a
 * subclass whose put throws. columnList builds and caches a comma-separated name list.
 */
package COM.AldeNo.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the fields of a table, i.e. it holds definitions of how each
 * column of a table is defined.
 */
class dbFields {
	private final List<Field> dbFieldList;
	private final List<String> dbFieldNameList;
	/**
	 * Built on the first columnList call and not reset by put, so columns added afterwards are
	 * missing from it.
	 */
	private String m_sColumnList = null;
	/**
	 * Only ever switched on by put, never off, even when a column is replaced by one that is not
	 * an upload file.
	 */
	private boolean m_bUrlColumn = false;
	protected boolean bDefined = false;
	private final int m_iMaxVarCharSize;
	private int numFields = 0;

	dbFields getReadOnlyInstance() {
		return new ImmutabledbFields(this);
	}

	private static final class ImmutabledbFields extends dbFields {
		private ImmutabledbFields(dbFields flds) {
			super(flds);
		}

		@Override
		protected void put(String name, int type, int size, boolean bnull) {
			throw new IllegalStateException("This is a read only object");
		}
	}

	/**
	 * The lists are new, so the copy can't change the source's order, but the Field objects
	 * themselves are shared with the source.
	 */
	private dbFields(dbFields flds) {
		dbFieldNameList = new ArrayList<String>();
		dbFieldList = new ArrayList<Field>();
		for (Field field:flds.dbFieldList) {			
			dbFieldNameList.add(field.name);
			dbFieldList.add(field);
		}
		this.m_sColumnList = flds.m_sColumnList;
		this.m_bUrlColumn = flds.m_bUrlColumn;
		this.bDefined = flds.bDefined;
		this.m_iMaxVarCharSize = flds.m_iMaxVarCharSize;
		this.numFields = dbFieldList.size();
	}

	protected dbFields(ftAppLogic app) {
		dbFieldNameList = new ArrayList<String>();
		dbFieldList = new ArrayList<Field>();
		m_iMaxVarCharSize = app.maxVarCharSize();
		this.numFields = dbFieldList.size();
	}

	protected int size() {
		return this.numFields;
	}

	protected Field contains(String name) {
		final int index=dbFieldNameList.indexOf(name);
		if(index==-1)return null;
		return dbFieldList.get(index);
		
	}

	protected String get(int i) {
		if (_isIndexValid(i))
			return dbFieldNameList.get(i);
		return null;
	}

	protected int getsize(int i) {
		if (_isIndexValid(i))
			return dbFieldList.get(i).size;
		return -1;
	}

	protected boolean getnull(int i) {
		if (_isIndexValid(i))
			return dbFieldList.get(i).bnull;
		return false;
	}

	protected int gettype(int i) {
		if (_isIndexValid(i))
			return dbFieldList.get(i).type;
		return -1;
	}

	/**
	 * Replacing keeps the column's position, so indexes handed out earlier stay valid and
	 * numFields grows only for new names.
	 */
	protected synchronized void put(String name, int type, int size,
			boolean bnull) {
		// a column that is already defined gets its definition replaced
		 final int index=dbFieldNameList.indexOf(name);		
		  if(index==-1){
			  final Field f=new Field(name,type,size,bnull,m_iMaxVarCharSize);
			  dbFieldNameList.add(name);
			  dbFieldList.add(f);
			   m_bUrlColumn |= f.m_bUploadFile;
			   ++this.numFields;
		  }		
	      else{
	    	  final Field f=new Field(name,type,size,bnull,m_iMaxVarCharSize);
	    	  dbFieldList.set(index,f);
	    	   m_bUrlColumn |= f.m_bUploadFile;
	      }
	}

	protected int getindex(String name, boolean forcelower) {
		if (name == null)
			return -1;

		// Names are stored as passed to put, so without forcelower the match is exact and
		// case-sensitive.
		if (forcelower)
			name = name.toLowerCase();
		return dbFieldNameList.indexOf(name);
	}

	protected boolean isBlob(int i) {
		// A column counts as a blob when its size is above the maximum varchar size, e.g. with a
		// maximum of 2000, size 2001 is a blob and size 2000 is not.
		if (_isIndexValid(i))
			return dbFieldList.get(i).size > m_iMaxVarCharSize;
		return false;
	}

	protected final boolean isUploadFile(int i) {
		if (_isIndexValid(i))
			return dbFieldList.get(i).m_bUploadFile;
		return false;
	}

	protected final boolean isUploadMeta(int i) {
		if (_isIndexValid(i))
			return dbFieldList.get(i).m_bUploadMeta;
		return false;
	}

	protected final String columnList() {
		// Example: columns a, a blob b, then c give "a,c,b". With no columns the cache stays null,
		// so null is returned and the list is rebuilt on every call.
		if (m_sColumnList == null) {
			final StringBuilder buffer = new StringBuilder();
			Field field;
			// non-blob columns first, blob columns last
			for(int i=0;i<numFields;i++){
				field=dbFieldList.get(i);
				if (!isBlob(i)) {
					if (buffer.length() > 0)
						buffer.append(',');

					buffer.append(field.name);
				}
				
			}
			for(int i=0;i<numFields;i++){
				field=dbFieldList.get(i);
				if (isBlob(i)) {
					if (buffer.length() > 0)
						buffer.append(',');

					buffer.append(field.name);
				}
			}

			if (buffer.length() > 0)
				m_sColumnList = buffer.toString();
		}

		return m_sColumnList;
	}

	public final boolean hasUrlColumn() {
		return m_bUrlColumn;
	}
	private boolean _isIndexValid(int index){
		return 0<=index && index<numFields;
	}
}
