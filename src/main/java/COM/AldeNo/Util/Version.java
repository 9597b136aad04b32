package COM.AldeNo.Util;

/******************************************************************************
 ** Version is an abstract class used to store version objects. A version
 ** made only of digits and dots, such as "8.1.2", is an IntegerVersion;
 ** any other version is a StringVersion.
 **
 **
 ******************************************************************************
 */
public abstract class Version {

	/*************************************************************************
	 ** Returns the version string
	 **
	 ** @return version string
	 *************************************************************************
	 */
	@Override
	public abstract String toString();

	/*************************************************************************
	 ** Compares this version with another one
	 **
	 ** @param o object to test against
	 ** @return > 0 if the local object is greater than passed object
	 **         < 0 of the local object is less than passed object
	 **         == 0 is the same
	 *************************************************************************
	 */
	public abstract int compareTo(Object o);

	/*************************************************************************
	 ** creates an instance of a version. A string made only of digits and
	 ** dots, such as 8.1.2, gives an IntegerVersion, anything else a
	 ** StringVersion
	 **
	 ** @param sVersion a string of the version
	 ** @return instance of the Version object
	 *************************************************************************
	 */
	public static Version newInstance(String sVersion) {

		// An empty string contains no non-digit, so it gives an IntegerVersion, as does "8..1".
		// Character.isDigit also accepts non-ASCII digits.
		boolean bIsInt = true;
		// A null sVersion throws NullPointerException here.
		char cArray[] = sVersion.toCharArray();
		int nSize = cArray.length;
		for (int i=0; i<nSize; i++) {
			if (!Character.isDigit(cArray[i]) && cArray[i] != '.') {
				bIsInt = false;
			}
		}

		if (bIsInt) {
			return new IntegerVersion(sVersion);
		} else {
			return new StringVersion(sVersion);
		}
	}
}
