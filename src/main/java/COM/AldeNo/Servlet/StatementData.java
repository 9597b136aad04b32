/*
 * Immutable package-private triple of an index, a type code from the constants 0 to 10 below, and
 * a value object, all fixed at construction.
 */
package COM.AldeNo.Servlet;

class StatementData {
	static final int m_iNull = 0;
	static final int m_iString = 1;
	static final int m_iInteger = 2;
	static final int m_iLong = 3;
	static final int m_iDouble = 4;
	static final int m_iDate = 5;
	static final int m_iTime = 6;
	static final int m_iTimestamp = 7;
	static final int m_iByteArray = 8;
	static final int m_iBigDecimal = 9;
	static final int m_iFile = 10;
	final int m_iIndex;
	final int m_iType;
	final Object m_oObject;

	StatementData(int iIndex, int iType, Object oObject) {
		this.m_iIndex = iIndex;
		this.m_iType = iType;
		this.m_oObject = oObject;
	}
}
