/*
 * Matches a device whose screen width and height both lie within optional bounds. The constructor
 * reads the bounds from a semicolon-separated string. matches then reads the device's
 * resolution_width and resolution_height capabilities and checks each against its pair of bounds.
 */
package COM.AldeNo.Mobility.Filter;

import COM.AldeNo.Interfaces.Utilities;

import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceContext;
import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScreenSizeFilter implements DeviceGroupFilter {
	private static final long serialVersionUID = 23423421L;
	
	/**
	 * NaN marks a bound that was not given and so places no limit on the match.
	 */
	private double minheight=Double.NaN;
	private double minwidth=Double.NaN;
	private double maxheight=Double.NaN;
	private double maxwidth=Double.NaN;

	
	private static Log log = LogFactory
			.getLog("com.fatwire.logging.cs.mobility");

	public ScreenSizeFilter(String screendimention) {
		if(screendimention!=null){
			// Entries are ordered minwidth;maxwidth;minheight;maxheight, so "320;480" allows
			// widths 320 to 480 with no height limit. An entry rejected by Utilities.goodString
			// leaves that bound unset, and a non-numeric entry throws NumberFormatException.
			String[] dimArray=screendimention.split(";");
			if(dimArray!=null){
				if(dimArray.length>=1 && Utilities.goodString(dimArray[0])){
					this.minwidth=new Double(dimArray[0]);
				}
				if(dimArray.length>=2 && Utilities.goodString(dimArray[1])){
					this.maxwidth=new Double(dimArray[1]);
				}
				if(dimArray.length>=3 && Utilities.goodString(dimArray[2])){
					this.minheight=new Double(dimArray[2]);
				}
				if(dimArray.length>=4 && Utilities.goodString(dimArray[3])){
					this.maxheight=new Double(dimArray[3]);
				}
				
			}
		}
	}

	@Override
	public String getDescription() {
		return "Screen Dimension Filter which takes main to max into account";
	}

	@Override
	public String getTitle() {
		return "Screen Dimension";
	}

	@Override
	public boolean matches(DeviceContext context) {
		DeviceCapabilities capbilities = context.getCapabilities();
		if(capbilities==null){
			return false;
		}
		String screenHeight=capbilities.getCapability("resolution_height");
		String screenWidth=capbilities.getCapability("resolution_width");
		
		boolean heightmatch=false;
		double screenHeightDouble=0;
		// A missing height leaves heightmatch false, so a device lacking either resolution value
		// never matches. Bounds are inclusive: with minheight 480, a height of 480 passes.
		if(screenHeight!=null){
			screenHeightDouble=new Double(screenHeight).doubleValue();
			if((  Double.isNaN(this.minheight) ||(!Double.isNaN(this.minheight) && screenHeightDouble>=this.minheight )) && (  Double.isNaN(this.maxheight) ||(!Double.isNaN(this.maxheight) && screenHeightDouble<=this.maxheight ) )){
				heightmatch=true;
			}
		}
		boolean widthmatch=false;
		double screenWidthDouble=0;
		if(screenWidth!=null){
			screenWidthDouble=new Double(screenWidth).doubleValue();
			if((  Double.isNaN(this.minwidth) ||(!Double.isNaN(this.minwidth) && screenWidthDouble>=this.minwidth )) && (  Double.isNaN(this.maxwidth) ||(!Double.isNaN(this.maxwidth) && screenWidthDouble<=this.maxwidth ) )){
				widthmatch=true;
			}
		}
		log.debug(" Evaluating " + getTitle() + " Filter and Final match is "
				+ (widthmatch && heightmatch));
		// Example: bounds "320;480" and a 360 by 640 screen give widthmatch and, with no height
		// bounds, heightmatch, so the result is true.
		return (widthmatch && heightmatch);
	}
}
