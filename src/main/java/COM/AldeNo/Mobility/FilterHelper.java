package COM.AldeNo.Mobility;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.Device.FilterEditor;
import COM.AldeNo.Mobility.Filter.DefaultCapabilitiesFilter;
import COM.AldeNo.Mobility.Filter.DeviceListFilter;
import COM.AldeNo.Mobility.Filter.ScreenSizeFilter;
import COM.AldeNo.Mobility.Filter.UserAgentFilter;

import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for building Device Group filters from compatibility lists and other combined data.
 */
public class FilterHelper {
	
	/**
	 * Gets the default filters from device name list.
	 *
	 * @param devicenamelist the devicenamelist
	 * @return the default filters from device name list
	 */
	public static DeviceGroupFilter getDefaultFiltersFromDeviceNameList(String devicenamelist) {
		// A blank list gives no filter at all (null), not an empty filter.
		if(Utilities.goodString(devicenamelist)){
			return new DeviceListFilter(devicenamelist);
		}
		return null;
	}

	/**
	 * Gets the default filter from user agent. Returns <code>null</code> if user agent string is missing or not good.
	 *
	 * @param useragent - user agent string
	 * @return {@link DeviceGroupFilter}
	 */
	public static DeviceGroupFilter getDefaultFiltersFromUseragent(String useragent) {
		if(Utilities.goodString(useragent)){
			return new UserAgentFilter(useragent);
		}
		return null;
	}
	
	/**
	 * Gets the default filters from capabilities for desktop devices definitions. Returns <code>null</code> if all capabilities are <code>d</code>
	 *
	 * @param capabilities - String describing desktop device capabilities definitions
	 * @return {@link DeviceGroupFilter}
	 */
	public static DeviceGroupFilter getDefaultFiltersFromCapabilities(String capabilities)
	{
		new ArrayList<>();
		// Null or all-"d" capabilities give no filter.
		if(isEmptyCapability(capabilities))
			return null;
		else
		{	
			return new DefaultCapabilitiesFilter(capabilities);
		} 			
	}
	
	/**
	 * Returns true if no capability has a value other than <code>d</code>.
	 *
	 * @param s - String describing all capabilities for desktop device
	 * @return true, if the capabilities are empty
	 */
	
	public static boolean isEmptyCapability(String s)
	{
		// Entries are "name=value" pairs separated by ';'. Only a value other than "d" (in any
		// case) makes the set non-empty, and entries without a value are skipped. So
		// "color=D;touch" is empty, while "color=d;touch=y" is not.
		if (s==null) return true;
		String [] caps = s.split(";");
		if(caps!=null){
			for(String c:caps){
				String [] capVal = c.split("=");
				if (capVal.length > 1 && !"d".equalsIgnoreCase(capVal[1])){
					return false;
				}
			}
		}
		else
			return true;
		return true;
	}
	
	
	/**
	 * Checks if is screen dimension empty.
	 *
	 * @param screendimension the screen dimension
	 * @return the boolean
	 */
	public static boolean isScreenDimensionEmpty(String screendimension)
	{
		// Strings of three characters or fewer always count as empty.
		if(Utilities.goodString(screendimension) && screendimension.length()>3){
			String [] dimArray= screendimension.split(";");
		
			if(dimArray==null)
				return true;
		
			for(int i=0;i<dimArray.length;i++)
			{
				if(Utilities.goodString(dimArray[i]))
				{
					return false;
				}
			}
			return true;
		}
		return true;		
	}
	
	/**
	 * Gets the customfilters.
	 *
	 * @param filterXML the filter xml
	 * @return the customfilters
	 */
	public static List<DeviceGroupFilter> getCustomfilters(String filterXML) {
		// Null is returned both for blank XML and for XML that fails validation.
		if(!Utilities.goodString(filterXML))
			return null;
		FilterEditor editor=new FilterEditor(filterXML);
		if(editor.validateFilter())
			return editor.getFilters();
		return null;
	}

	
	/**
	 * Gets the default filters from screendimensions. Returns <code>null</code> if the screen dimensions are empty.
	 *
	 * @param screendimensions the screendimensions
	 * @return the default filters from screendimensions
	 */
	public static DeviceGroupFilter getDefaultFiltersFromScreendimensions(String screendimensions) {
		// Returns null when the dimensions count as empty.
		if(!FilterHelper.isScreenDimensionEmpty(screendimensions))
		{
			return new ScreenSizeFilter(screendimensions);
		}
		return null;
	}
	
}
