package COM.AldeNo.Mobility;

/* 
 * Basic interface to device information repositories object:
 * which represents a zip file or xml file, containing device information,
 * or a complete description of the network repository (devices.xml)
 */

/**
 * The Interface DeviceRepositoryObject.
 */
public interface DeviceRepositoryObject{
	
/**
	 * Returns the id of repository object.
	 *
	 * @return the id
	 */
	String getId();
	
	/**
	 * Returns the type of repository according to DeviceRepositoryType
	 *
	 * @return the type
	 */
	String getType();
	
	/**
	 * Returns Folder where the file is located
	 *
	 * @return the folder
	 */
	String getFolder();
	
	/**
	 * Returns the name of the file 
	 *
	 * @return the file name
	 */
	String getFileName();
	
	/**
	 * Returns bytes of the object(s)
	 *
	 * @return the file data
	 */
	byte[] getFileData();
	
	/**
	 * Returns flag indicating if this repository is an active one (used currently)
	 *
	 * @return the active
	 */
	boolean getActive();
}
