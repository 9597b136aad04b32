package COM.AldeNo.Mobility;

import java.util.ArrayList;
import java.util.List;

/**
 * The Enum DeviceRepositoryType.
 */
public enum DeviceRepositoryType {
	
	/** Default CS repository. */
	DEVICESXML("devices-xml",true,"xml","text/xml",Types.DEFAULT, "fatwire/admin/mobility/DeviceRepository/DefaultCSRepository"),
	
	/** ZIP archive with WURFL XMLs. */
	WURFLZIP("wurfl-zip",true,"zip","application/zip",Types.WURFL,"fatwire/admin/mobility/DeviceRepository/SingleZipUpload"),
	
	/** Set of XMLs or single XML that are equal to ZIP archive content. */
	WURFLROOTXML("wurfl-root-xml",true,"xml","text/xml",Types.WURFL,"fatwire/admin/mobility/DeviceRepository/MultipleFilesUpload"),
	
	/** The wurflpatchxml. */
	WURFLPATCHXML("wurfl-patch-xml",false,"xml","text/xml",Types.WURFL,"");
	
	/** The name. */
	private String name = "";
	
	/** The single valued. */
	private boolean singleValued = true;
	
	/** The file extension. */
	private String fileExtension = "";
	
	/** The file mime type. */
	private String fileMIMEType="";

	/** The description key. */
	private String descriptionKey = "";
	
	/** The repository type. */
	private String repositoryType = "";	
	
	/**
	 * Instantiates a new device repository type.
	 *
	 * @param name the name
	 * @param singleValued the single valued
	 * @param fileExtension the file extension
	 * @param fileMIMEType the file mime type
	 * @param repositoryType the repository type
	 * @param descriptionKey the description key
	 */
	DeviceRepositoryType(String name, boolean singleValued, String fileExtension, String fileMIMEType, String repositoryType, String descriptionKey) {
		// Only WURFLPATCHXML is not single-valued and has an empty description key.
		this.name = name;
		this.singleValued = singleValued;
		this.fileExtension = fileExtension; 
		this.fileMIMEType = fileMIMEType;		
		this.repositoryType = repositoryType;
		this.descriptionKey = descriptionKey;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// toString returns the name, so concatenation yields values such as "wurfl-zip", the same
		// form that getName supplies for the type column.
		return name;
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Checks if is single valued.
	 *
	 * @return true, if is single valued
	 */
	public boolean isSingleValued() {
		return singleValued;
	}
	
	/**
	 * Gets the file extension.
	 *
	 * @return the file extension
	 */
	public String getFileExtension() {
		return fileExtension;
	}
	
	/**
	 *  Gets the description key.
	 *
	 * @return the description key
	 */
	public String getDescriptionKey() {
		return descriptionKey;	
	}
	
	/**
	 * Gets the file mime type.
	 *
	 * @return the file mime type
	 */
	public String getFileMIMEType() {
		return this.fileMIMEType;
	}

	/**
	 * Gets the repository type.
	 *
	 * @return the repository type
	 */
	public String getRepositoryType() {
		
		return repositoryType;
	}
	
	/**
	 * Gets the device repository type by the name of the repository.
	 *
	 * @param deviceRepositoryName the device repository name
	 * @return the device repository type
	 */
	public static DeviceRepositoryType getDeviceRepositoryType(String deviceRepositoryName) {
		// The match is exact and case-sensitive; an unknown or null name returns null.
		for (DeviceRepositoryType drt : DeviceRepositoryType.values()) {
			if (drt.getName().equals(deviceRepositoryName))
				return drt; 
		}
		return null;
	}
	
	/**
	 * Gets *all* repositories that belong to the Type of repositories.
	 *
	 * @param typeName the type name
	 * @return the device repositories of type
	 */
	public static List<DeviceRepositoryType> getDeviceRepositoriesOfType(String typeName) {
		List<DeviceRepositoryType> deviceRepositories = new ArrayList<DeviceRepositoryType>();		
		for (DeviceRepositoryType drt : DeviceRepositoryType.values()) {
			// This is a prefix test on the name, not on repositoryType. "wurfl" returns the three
			// WURFL entries, "devices" returns DEVICESXML, and an empty string returns all four. A
			// null typeName throws NullPointerException.
			if (drt.getName().startsWith(typeName)) {
				deviceRepositories.add(drt);
			}
		}
		return deviceRepositories;
	}
	
	/**  Basic network repositories categories (types). */
	public interface Types {
		
		/** The Constant DEFAULT. */
		static final String DEFAULT = "devices";
		
		/** The Constant WURFL. */
		static final String WURFL = "wurfl";
	}
}
