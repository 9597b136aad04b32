package COM.AldeNo.Common;

/**
 * Result set view fixed on one row: every lookup reads row m_row of the wrapped set, whatever that
 * set's cursor position is.
 */
class RowResultSet
    extends FResultSet {

	int m_row;

	// ------------------------------------------------------------------------
	public RowResultSet (FResultSet oFResultSet, int i) {
		super (oFResultSet);
		m_row = i;
	}

	// ------------------------------------------------------------------------
	/** Returns the string representation of the current value of the
	 *  specified column.
	 *	@param sColumn The name of the column.
	 *	@return The string value of the column.
	 */ public  String getStringValue (String sColumn)
		throws Exception
	{
		// Delegates with the fixed row index, so repeated calls return the same row's value.
		return getStringValue(sColumn, m_row);
	}

    /**
     * Returns the binary representation of the current value of the specified 
     * column.
     * @param sColumn The name of the column.
     * @return The byte[] value of the column.
     */
    public byte[] getByteValue(String sColumn) throws NoSuchFieldException {
        return getBinaryValue(sColumn, m_row);
    }

}
