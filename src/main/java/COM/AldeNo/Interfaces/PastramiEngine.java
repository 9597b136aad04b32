package COM.AldeNo.Interfaces;

import COM.AldeNo.Util.PastramiException;
import COM.AldeNo.Util.ftStatusCode;

import java.util.Collection;

/**
 * Engine that transmits pastrami resources to a destination.
 */
public interface PastramiEngine {
 
	public static final String TARGET_CLASS_NAME = "PASTRAMI_TARGET_CLASS_NAME";
	public static final String ENGINE_VERSION    = "PASTRAMI_ENGINE_VERSION";
	public static final String COMMAND           = "PASTRAMI_COMMAND";
	public static final int    STATUS    = 0;
	public static final int    TRANSMIT  = 1;
	public static final int    PRECOMMIT = 2;
	public static final int    COMMIT    = 3;
	public static final int    ROLLBACK  = 4;
	
	public String version();

	public boolean            setDestination(String url);
	
	/**
	 * Add new resources to the engine.
	 * @param resource to be added.
	 * @return true if the engine accepted the new resource.
	 */
	public boolean            addResource(PastramiResource resource);
	
	/**
	 * Remove a pastrami resource from the engine.
	 * @param resource to be removed.
	 * @return true if the engine accepted the remove.
	 */
	public boolean            removeResource(PastramiResource resource);
	
	/**
	 * Get the pastrami resources in the engine.
	 * @return the resources of the engine
	 */
	public Collection getResources();
	
	/**
	 * Method transmit() is called in the first phase of the protocol.
	 * @return COM.AldeNo.Util.ftStatusCode
	 * @throws PastramiException
	 */
	public ftStatusCode   transmit() throws PastramiException;
	
	/**
	 * Method getStatus asks the engine for the status code.
	 * 
	 * @return COM.AldeNo.Util.ftStatusCode
	 */
	public ftStatusCode   getStatus();
	
	/**
	 * Method precommit() is called in the second phase of the protocol.
	 * @return COM.AldeNo.Util.ftStatusCode
	 */
	public ftStatusCode   precommit();
	
	/**
	 * Method commit() is called in the third phase of the protocol.
	 * @return COM.AldeNo.Util.ftStatusCode
	 */
	public ftStatusCode   commit();
	
	/**
	 * Method rollback() is called in the case of an error in any of the previous phases of the protocol.
	 * @return COM.AldeNo.Util.ftStatusCode
	 */
	public ftStatusCode   rollback();
	
}
