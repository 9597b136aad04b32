/*
 * Matches a device whose model name equals, ignoring case, any name in a semicolon-separated list
 * given to the constructor. The list is parsed once, and matches checks each name in turn and
 * stops at the first hit.
 */
package COM.AldeNo.Mobility.Filter;

import COM.AldeNo.Interfaces.Utilities;

import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceContext;
import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceListFilter implements DeviceGroupFilter {
	
	private static final long serialVersionUID = 1L;
	private List<String> list = null;
	private static Log log = LogFactory
			.getLog("com.fatwire.logging.cs.mobility");
	
	public DeviceListFilter(String deviceList) {
		if(deviceList!=null){
			String[] deviceArray=deviceList.split(";");
			if(deviceArray!=null){
				// Only entries accepted by Utilities.goodString are kept; with a null argument the
				// list stays null, so matches needs a non-null constructor argument.
				list = new ArrayList<String>();
				for(String device:deviceArray){
					if(Utilities.goodString(device)){
						list.add(device);
					}
				}
				
			}
		}
	}
	
	@Override
	public String getDescription() {
		return "Device Name List Matcher";
	}

	@Override
	public String getTitle() {
		return "Device Name List Matcher";
	}

	@Override
	public boolean matches(DeviceContext context) {
		boolean isThisCorrectDevice =false;
		// An empty list gives false for every device.
		Iterator<String> iterator=list.iterator();
		while(iterator.hasNext()){
			String  deviceName=iterator.next();
			if(doesDeviceNameMatch(deviceName,context.getCapabilities())){
				isThisCorrectDevice =true;
				break;
			}
		}
		log.debug(" Evaluating " + getTitle() + " Filter and Final match is "
				+ isThisCorrectDevice);
		return isThisCorrectDevice;
	}

	private boolean doesDeviceNameMatch(String deviceName,
			DeviceCapabilities capabilities) {
		// Only deviceName is null-checked, and it is the receiver of equalsIgnoreCase, so a null
		// model name simply gives false.
		if (deviceName!=null && deviceName.equalsIgnoreCase(capabilities.getModelName())){
				return true;
		}
		return false;
	}

}
