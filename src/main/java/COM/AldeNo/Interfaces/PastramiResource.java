package COM.AldeNo.Interfaces;

import COM.AldeNo.Util.ftStatusCode;

import java.io.Serializable;
import java.util.Map;

/**
 * A resource that can be transmitted by a pastrami engine.
 */
public interface PastramiResource extends Serializable {
	
	public String version();

	/**
	 * 
	 * @param map       Needed to pass in the destination dir and other parameters
	 *                  as needed by the underlying implementation of the resource.
	 * @return true if the resource prepared successfully.
	 */
	public boolean prepareForTransmission(Map map);
	
	public boolean saveToTempLocation(Map map);
	
	public ftStatusCode precommit();
	
	public ftStatusCode commit();
	
	/**
	 * Deletes the files this resource copied to a temp location.
	 * @return {@code true} if the resource deleted the temp files successfully.
	 *         {@code false} if the resource failed to delete the temp files.
	 */
	public boolean deleteFromTempLocation();
	
	public boolean shouldRemoveFromTarget();
}
