package COM.AldeNo.Export;

import COM.AldeNo.CS.IList;
import COM.AldeNo.Interfaces.Utilities;

import java.util.Hashtable;
import java.util.Vector;

/**
 * In-memory list with a fixed set of four columns; cells are stored under "row-column" keys and
 * rows are numbered from 1.
 */
class inventoryList implements IList {

        protected static final String sKey = "key";
        protected static final String sQry = "qry";
        protected static final String sFile = "fname";
        protected static final String sStatus = "status";
        
        final static String colnames = sKey + "," + sQry + "," + sFile + "," + sStatus;
        
        String mName;
        
        boolean mbEmpty = true;
        boolean mbDone = false;
        
        int mCols = 0;
        int mRows = 0;
        /**
         * Starts at row 1 even while the list is empty.
         */
        int mCurRow = 1;
        
        Vector mColNames;
        Vector mSortedColNames;
        
        Hashtable mValues;

        protected inventoryList(String name) {
                mName = name;
                mColNames = Utilities.words(colnames, ',');
                // getColumnName uses the sorted order, getOrigCol the order in colnames.
                mSortedColNames = Utilities.sortWords(mColNames);
                mCols = mColNames.size();
                mValues = new Hashtable();
                }

        boolean setValue(String colname, int rownum, String data) {
                mValues.put(getkey(colname, rownum), data);
                mbEmpty = false;
                // The row count is the highest row number ever set, so skipped rows read back as
                // null values.
                if( rownum > mRows )
			mRows = rownum;
		return true;
                }

	private String getkey(String colname, int rownum) {
		// For example, row 2 of column "qry" is stored under "2-qry".
		return Integer.toString(rownum) + "-" + colname;
                }

	////////////////////////
        //
        // IList implementation
        //
        ///////////////////////////


        /**
         * Return the name of the list
         */
        @Override
        public String getName() {
                return mName;
                }

        /**
         * Return true if this CSList has data in it
         */
        @Override
        public boolean hasData() {
		return ! mbEmpty;
		}


        /**
         * Return the number of columns. Column names will be sorted.
         */
        @Override
        public int numColumns() {
		return mCols;
                }
                
        /**
         * Return the 'current row' as per CSList.moveToRow().
         */
        @Override
        public int currentRow() {
		return mCurRow;
                }

        /**
         * Return the number of rows.
         * If zero rows, then there are no rows to navigate through.
         */
        @Override
        public int numRows() {
                return mRows;
                }
    
        /**
         * Return true iff the 'current row' is at the end of the list.
         */
        @Override
        public boolean atEnd() {
                return mbDone;
                }

        /**
         * Access the current element in the list.
         */
        @Override
        public String getValue(String columname) throws NoSuchFieldException {
	        // An unknown column or an unset cell gives null rather than an exception.
	        return (String)mValues.get(getkey(columname, mCurRow));
                }

        /**
         * Return the total number of indirect columns
         *
         * Unsurprisingly, there are none.
         */
        @Override
        public int numIndirectColumns() {
		return 0;
                }
    
        /**
         * Access the name of the specified indirect column.
         *
         * Unsurprisingly, there are none.
         */
        @Override
        public String getIndirectColumnName(int i) {
		return null;
                }

        /**
         * Access the current element in the list.
         */
        @Override
        public Object getObject(String columname) throws NoSuchFieldException {
                // Only string values are held, so every non-string accessor throws.
                throw new NoSuchFieldException(columname);
                }


        /**
         * Access the current element in the list.
         */
        @Override
        public byte[] getByteValue(String columname) throws NoSuchFieldException {
                throw new NoSuchFieldException(columname);
                }


        /**
         * Access the current element's file data, if possible.
         */
        @Override
        public byte [] getFileData(String columname) throws IllegalArgumentException, NoSuchFieldException {
                throw new NoSuchFieldException(columname);
                }
    
        /**
         * Access the current element's file name, if possible.
         */
        @Override
        public String getFileName(String columname) throws IllegalArgumentException, NoSuchFieldException {
                throw new NoSuchFieldException(columname);
                }

	/**
         * Access the current element's file data as a string, if possible.
         */
        @Override
        public String getFileString(String columname) throws NoSuchFieldException {
                throw new NoSuchFieldException(columname);
                }

        /**
         * Remove this list's data.
         */
        @Override
        public void flush() {
		// After a flush the value table is null, so setValue and getValue can no longer be used;
		// the name, current row and end flag are kept.
		mbEmpty = true;
		mRows = 0;
		mCols = 0;
		mValues = null;
		mColNames = null;
		mSortedColNames = null;
                }
    
	/**
         * Name the existing column at the specified index.
         */
        @Override
        public String getColumnName(int i) throws ArrayIndexOutOfBoundsException {
		return (String)mSortedColNames.elementAt(i);
                }

        protected String getOrigCol(int i) throws ArrayIndexOutOfBoundsException {
		return (String)mColNames.elementAt(i);
                }
      
        /**
         * Move to arbitrary row
         */
        public boolean moveTo(int i) {
		// An out-of-range move marks the end but keeps the current row; on an empty list every
		// move fails.
		if( i > mRows || i < 1 ) {
			mbDone = true;
			return false;
			}
		else {
			mCurRow = i;
			mbDone = false;
			return true;
			}
                }
                
        /**
         * Move to an appropriate row
         */
        @Override
        public boolean moveToRow(int cmd, int v) {
		// Commands: 1 next, -1 previous, 0 first, -2 last, 3 to row v; any other command returns
		// false without touching the end flag.
		switch(cmd) {
		case 1:
			return moveTo(mCurRow+1);
		case -1:
			return moveTo(mCurRow-1);
		case 0:
			return moveTo(1);
		case -2:
			return moveTo(mRows);
		case 3:
			return moveTo(v);
		default:
			return false;
			}
                }


        /**
         * Rename the list.
         */
        @Override
        public void rename(String nn) {
		mName = nn;
		}


	/**
	 * Always false for this list.
	 */
	@Override
	public boolean stringInList(String item) {
		return false;
		}
        

	/**
	 * Cloning is not supported; always returns null.
	 */
	@Override
	public COM.AldeNo.Interfaces.IList clone(String newname) {
		return null;
		}
}
