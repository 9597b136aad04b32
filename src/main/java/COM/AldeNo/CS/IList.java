package COM.AldeNo.CS;

/**
 * Extends the IList interface to provide access to System objects metadata. The
 * definition of this type is unique to the Content Server
 */
public interface IList extends COM.AldeNo.Interfaces.IList {
	/**
	 * Returns the blob contents associated with the List/Dataset shell (its
	 * parent ElementDef)
	 * 
	 * @param sName
	 *            the name of the blob to retrieve (NOT the filename)
	 * @return a non-null array of bytes
	 * @throws NoSuchFieldException
	 *             if the blob isn't found
	 */
	byte[] getByteValue(String sName) throws NoSuchFieldException;

	/**
	 * Returns the name of the file for the blob contents associated with the
	 * List/Dataset shell (its parent ElementDef)
	 * 
	 * @param sName
	 *            the name of the blob to retrieve (NOT the filename)
	 * @return if the argument is not a blob, just sName; if it is a blob, the
	 *         name of the file.
	 * @throws IllegalArgumentException 
	 * @throws NoSuchFieldException
	 *             if the blob isn't found
	 */
	String getFileName(String sName) throws IllegalArgumentException, NoSuchFieldException;
}
