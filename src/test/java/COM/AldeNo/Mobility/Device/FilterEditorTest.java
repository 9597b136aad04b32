/*
 * Tests device filter XML. FilterEditor.main must print a filter document with the expected filter
 * classes, their ranks and an istouch argument. FilterHelper must turn a group's custom filter XML
 * into a filter that is matched against device capabilities.
 */
package COM.AldeNo.Mobility.Device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Mobility.FilterHelper;

import com.fatwire.cs.core.mobility.device.DeviceContext;
import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FilterEditorTest {

	@Test
	void mainPrintsItsFilterDocument() {
		// Keeps the real System.out and restores it in finally, so later output is not lost even
		// when main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush puts every printed line into buf before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			FilterEditor.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String xml = buf.toString();
		assertTrue(xml.contains("<devicefilters>"), xml);
		assertTrue(xml.contains("classname=\"com.fatwire.mobility.service.test.SampleFilter\" rank=\"1\""), xml);
		assertTrue(xml.contains("classname=\"com.fatwire.mobility.service.test.SampleFilter2\" rank=\"3\""), xml);
		assertTrue(xml.contains("name=\"istouch\" operator=\"=\" value=\"y\""), xml);
	}

	/** A group's custom filter XML becomes a filter testing device properties by their standard names. */
	@Test
	void customFilterTestsStandardPropertyNames() {
		List<DeviceGroupFilter> filters = FilterHelper.getCustomfilters("<devicefilters><filter classname=\"COM.AldeNo.Mobility.Filter.DefaultCustomFilter\" rank=\"1\">"
				+ "<argument name=\"touch\" value=\"true\"/><argument name=\"width\" value=\"700\" operator=\"gt\" datatype=\"number\"/></filter></devicefilters>");
		assertEquals(1, filters.size());
		// A touchscreen 768 wide passes; 320 fails the width test and stylus fails the touch test.
		assertTrue(filters.get(0).matches(context("touchscreen", "768")));
		assertFalse(filters.get(0).matches(context("touchscreen", "320")));
		assertFalse(filters.get(0).matches(context("stylus", "768")));
	}

	/**
	 * Builds a context with agent "ua" whose only capabilities are pointing_method and
	 * resolution_width.
	 */
	static DeviceContext context(String pointing, String width) {
		return new DeviceContext("ua", new DeviceCapabilitiesImpl(Map.of("pointing_method", pointing, "resolution_width", width)));
	}
}
