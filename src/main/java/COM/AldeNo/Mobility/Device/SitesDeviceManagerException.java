/*
 * Checked exception for device manager failures, created from a reason message, a cause, or both.
 */
package COM.AldeNo.Mobility.Device;

public class SitesDeviceManagerException extends Exception {

    public SitesDeviceManagerException(String reason) {
        super(reason);
    }

    public SitesDeviceManagerException(Throwable t) {
        super(t);
    }

    public SitesDeviceManagerException(String msg, Throwable t) {
        super(msg, t);
    }

}
