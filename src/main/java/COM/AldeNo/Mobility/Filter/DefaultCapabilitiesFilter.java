/*
 * Decides whether a device matches five yes/no capability settings: touch, JavaScript, dual
 * orientation, tablet and Flash. Each setting is held in VALUES at the same index as its name in
 * PROPERTIES. The constructor fills VALUES by position, and setParameter fills it by name. matches
 * walks the five indexes and skips any setting left at "d". For the rest it asks evaluate to turn
 * the device's flag into "y" or "n" through getValue and compare it with the stored setting, and
 * every checked setting must agree.
 */
package COM.AldeNo.Mobility.Filter;

import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceContext;
import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultCapabilitiesFilter implements DeviceGroupFilter {
	private static final long serialVersionUID = 1L;
	/**
	 * Index 2, "d", marks a setting that is not checked; "y" and "n" are the only values getValue
	 * produces, so any other setting never matches.
	 */
	private static final String[] DEFAULTVALUES = { "y", "n", "d" };
	private static final String[] PROPERTIES = { "touchSupport", "JSSupport",
			"dualOrientationSupport", "tabletSupport", "flashSupport" };
	/**
	 * Settings are per instance, one per PROPERTIES entry; all start as "d", so a new filter
	 * checks nothing and matches every device.
	 */
	private String[] VALUES = { "d", "d", "d", "d", "d" };

	private static Log log = LogFactory
			.getLog("com.fatwire.logging.cs.mobility");

	public DefaultCapabilitiesFilter(String capabilitiesString) {
		if(capabilitiesString!=null){
			// Entries are taken by position: the k-th "name=value" pair sets VALUES[k] and the
			// name is not read, so "touchSupport=y;JSSupport=n" sets touch to "y" and JavaScript
			// to "n". An entry without exactly one "=" leaves its slot at "d", and the string must
			// hold at most five entries because VALUES has five slots.
			String[] capArray=capabilitiesString.split(";");
			if(capArray!=null){
				for(int k=0;k<capArray.length;k++){
					String[] namevalue=capArray[k].split("=");
					if(namevalue.length==2) {
						VALUES[k]=namevalue[1];
					}
				}
			}
		}
	}

	@Override
	public String getDescription() {
		return "Verifying the capabilities";
	}

	@Override
	public String getTitle() {
		return "Capabilities";
	}

	@Override
	public boolean matches(DeviceContext context) {
		boolean ismatched = false;
		DeviceCapabilities capbilities = context.getCapabilities();
		// Counts settings left at "d"; ismatched only becomes true inside the loop once something
		// is evaluated, and the first failing check breaks out with false.
		int skippedcount = 0;
		for (int k = 0; k < PROPERTIES.length; k++) {
			if (doweevaluate(VALUES[k])) {
				if (!this.evaluate(PROPERTIES[k], VALUES[k], capbilities)) {
					ismatched = false;
					break;
				} else {
					ismatched = true;
				}
			} else {
				skippedcount++;
			}

		}
		// When all five properties are "d", nothing is evaluated, so ismatched is set here.
		if (skippedcount == PROPERTIES.length) {
			ismatched = true;
		}
		log.debug(" Evaluating " + getTitle() + " Filter and Final match is "
				+ ismatched);
		return ismatched;
	}

	private boolean doweevaluate(String value) {
		if (DEFAULTVALUES[2].equalsIgnoreCase(value)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns false when the device has no capability map or an empty one, whatever the setting.
	 * The comparison uses the VALUES entry picked by matching the property name, not the value
	 * argument, and an unknown property name gives false. Example: touch setting "n" and a device
	 * without touch give getValue(false) = "n", so true.
	 */
	public boolean evaluate(String property, String value,
			DeviceCapabilities capbilities) {

		if ((capbilities != null)
				&& (capbilities.getCapabilities() != null)
				&& (!capbilities.getCapabilities().isEmpty())) {
			boolean supported = false;
			if (PROPERTIES[0].equalsIgnoreCase(property)) {
				boolean dowesupport = capbilities.isTouchSupported();
				String defaultvalue = getValue(dowesupport);

				if (VALUES[0].equalsIgnoreCase(defaultvalue)) {
					supported = true;
				} else {
					supported = false;
				}
			} else if (PROPERTIES[1].equalsIgnoreCase(property)) {
				boolean dowesupport = capbilities.isJsSupported();
				if (capbilities.isJsSupported()) {
					dowesupport = true;
				}
				String defaultvalue = getValue(dowesupport);

				if (VALUES[1].equalsIgnoreCase(defaultvalue)) {
					supported = true;
				} else {
					supported = false;
				}

			} else if (PROPERTIES[2].equalsIgnoreCase(property)) {
				boolean dowesupport = capbilities.isRotationSupported();
				if (capbilities.isRotationSupported()) {
					dowesupport = true;
				}
				String defaultvalue = getValue(dowesupport);

				if (VALUES[2].equalsIgnoreCase(defaultvalue)) {
					supported = true;
				} else {
					supported = false;
				}

			} else if (PROPERTIES[3].equalsIgnoreCase(property)) {
				boolean dowesupport = capbilities.isTabletSupported();
				String defaultvalue = getValue(dowesupport);

				if (VALUES[3].equalsIgnoreCase(defaultvalue)) {

					supported = true;
				} else {

					supported = false;
				}

			} else if (PROPERTIES[4].equalsIgnoreCase(property)) {
				boolean dowesupport = false;
				dowesupport = capbilities.isFlashSupported();

				String defaultvalue = getValue(dowesupport);

				if (VALUES[4].equalsIgnoreCase(defaultvalue)) {
					supported = true;
				} else {
					supported = false;
				}

			}
			return supported;
		}
		return false;
	}

	/**
	 * Sets one setting by case-insensitive property name; names outside PROPERTIES are ignored.
	 */
	public void setParameter(String name, String value) {

		if (PROPERTIES[0].equalsIgnoreCase(name)) {
			VALUES[0] = value;
		} else if (PROPERTIES[1].equalsIgnoreCase(name)) {
			VALUES[1] = value;
		} else if (PROPERTIES[3].equalsIgnoreCase(name)) {
			VALUES[3] = value;
		} else if (PROPERTIES[4].equalsIgnoreCase(name)) {
			VALUES[4] = value;
		} else if (PROPERTIES[2].equalsIgnoreCase(name)) {
			VALUES[2] = value;
		}

	}

	private String getValue(boolean dowesupport) {
		String defaultvalue = "y";
		if (dowesupport) {
			defaultvalue = "y";
		} else {
			defaultvalue = "n";
		}
		return defaultvalue;
	}
}
