/*
 * Matches a device when every rule in a list of arguments holds against the device's capabilities.
 * matches passes each Argument's name, datatype, operator and value to isMatch and stops at the
 * first rule that fails. isMatch looks up the device value under the name returned by
 * CSDeviceProperties.getStdPropertyName and compares it as a boolean, number or string according
 * to the rule's datatype.
 */
package COM.AldeNo.Mobility.Filter;

import com.fatwire.cs.core.mobility.Argument;
import com.fatwire.cs.core.mobility.CSDeviceProperties;
import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceContext;
import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultCustomFilter implements DeviceGroupFilter {

	private static final long serialVersionUID = 32325346431L;
	private List<Argument> properties; // argument name
										// operator
										// value

	private static Log log = LogFactory
			.getLog("com.fatwire.logging.cs.mobility");

	public DefaultCustomFilter(List<Argument> prop) {
		properties = prop;
	}

	@Override
	public String getDescription() {
		return "Works with device properties";

	}

	@Override
	public String getTitle() {
		return "CapabilityFilter";
	}

	@Override
	public boolean matches(DeviceContext context) {
		boolean match = false;

		DeviceCapabilities cap = context.getCapabilities();

		// A null rule list never matches, while an empty list has no failing rule and so matches
		// every device.
		if (properties == null) {
			return false;
		}
		boolean isAnyNotMatched = false;
		for (Argument val : properties) {
			if (!isMatch(cap, val.getName(), val.getDatatype(),
					val.getOperator(), val.getValue())) {
				isAnyNotMatched = true;
				break;
			}
		}

		if (!isAnyNotMatched) {
			match = true;
		}
		log.debug(" Evaluating " + getTitle() + " Filter and Final match is "
				+ match);
		return match;
	}

	private boolean isMatch(DeviceCapabilities cap, String property,
			String datatype, String operator, String value) {

		String devicePropValue = cap.getCapability(CSDeviceProperties
				.getStdPropertyName(property));
		// A missing datatype and operator default to a case-insensitive string equality test.
		if (datatype == null) {
			datatype = "string";
		}
		if (operator == null) {
			operator = "equals";
		}

		// A missing device value or an empty rule value always fails, whatever the operator.
		if (devicePropValue == null || (devicePropValue.isEmpty())) {
			return false;
		}

		if (value == null || (value.isEmpty())) {
			return false;
		}

		if ("touch".equalsIgnoreCase(property)) {
			// This is special case as we are storing 'touchscreen','notouch'
			// values in capability.
			if ("true".equalsIgnoreCase(value)) {
				value = "touchscreen";
			} else if ("false".equalsIgnoreCase(value)) {
				// With rule value "false" the result is decided here: any device value other than
				// "touchscreen" matches.
				return !"touchscreen".equalsIgnoreCase(devicePropValue);
			}
		}

		// Only "=" or "equals" (case-sensitive, after trimming) mean equality here; any other
		// operator, even an unknown one, tests inequality.
		if ("boolean".equalsIgnoreCase(datatype)) {
			if (!("=".equals(operator.trim()) || ("equals".equals(operator
					.trim()))))
            {
				return !value.equalsIgnoreCase(devicePropValue);
            } else {
				return value.equalsIgnoreCase(devicePropValue);
            }
		} else if ("number".equalsIgnoreCase(datatype)) {
			// Operators "<>" or "notequals" mean an inclusive range "low,high" in either order;
			// the others compare the device value with the rule value. Values that are not numbers
			// throw NumberFormatException from the Double constructor.
			if (!("<>".equalsIgnoreCase(operator.trim()) || ("notequals"
					.equalsIgnoreCase(operator.trim()))))
            {
				if (!("<".equalsIgnoreCase(operator.trim()) || ("lt"
						.equalsIgnoreCase(operator.trim()))))
                {
					if (!(">".equalsIgnoreCase(operator.trim()) || ("gt"
							.equalsIgnoreCase(operator.trim()))))
                    {
						if (!("=".equalsIgnoreCase(operator.trim()) || ("equals"
								.equalsIgnoreCase(operator.trim())))) {
							// An operator outside the number set never matches.
							return false;
						}

						else {

							Double deviceVal = new Double(devicePropValue);
							if (value == null || value.isEmpty()) return false;
							Double propVal = new Double(value);
							return (deviceVal.doubleValue() == propVal.doubleValue());

						}
					} else {

						Double deviceVal = new Double(devicePropValue);
						if (value == null || value.isEmpty()) return false;
						Double propVal = new Double(value);
						return (deviceVal > propVal);

					}
                }
                else
                {

					Double deviceVal = new Double(devicePropValue);
					if (value == null || value.isEmpty()) return false;
					Double propVal = new Double(value);
					return (deviceVal < propVal);

				}
			} else {
				// Range example: "2,5" or "5,2" with device value 3 gives true, 5 gives true and 6
				// gives false; a value without exactly two parts, or with equal limits, fails.
				String[] limits = value.split(",");

				if (limits.length != 2) {
					return false;
				}

				Double limit1 = new Double(limits[0]);
				Double limit2 = new Double(limits[1]);
				if (limit1.doubleValue() == limit2.doubleValue()) {
					return false;
				}
				Double propVal = new Double(devicePropValue);
				if (limit1 > limit2) {
					return ((limit1 >= propVal) && (propVal >= limit2));
				} else {
					return ((limit1 <= propVal) && (propVal <= limit2));
				}
			}

		} else if ("string".equalsIgnoreCase(datatype)) {
			// Like and notlike test equality ignoring case or a case-sensitive substring, so rule
			// "Phone" matches device "iPhone" but rule "phone" does not.
			if (!("=".equalsIgnoreCase(operator.trim()) || ("equals"
					.equalsIgnoreCase(operator.trim())))) {
				if (!("%".equalsIgnoreCase(operator.trim()) || ("like"
						.equalsIgnoreCase(operator.trim())))) {
					if (!("!=".equalsIgnoreCase(operator.trim()) || ("notequals"
							.equalsIgnoreCase(operator.trim())))) {
						if (!("!%".equalsIgnoreCase(operator.trim()) || ("notlike"
								.equalsIgnoreCase(operator.trim())))) {
							return false;
						}
						return !(devicePropValue.equalsIgnoreCase(value) || (devicePropValue
								.contains(value)));
					} else {
						return !value.equalsIgnoreCase(devicePropValue);
					}

				} else {
					return (devicePropValue.equalsIgnoreCase(value) || devicePropValue
							.contains(value));

				}
			} else {
				return value.equalsIgnoreCase(devicePropValue);
			}
		} else {
			// Datatypes other than boolean, number or string never match.
			return false;
		}
	}

}
