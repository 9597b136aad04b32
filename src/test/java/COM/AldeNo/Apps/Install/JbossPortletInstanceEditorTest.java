/*
 * Adds a portlet instance for Test1, then adds Test2 twice with the same table. It checks that the
 * XML holds two deployments, not three, with Test2's portlet-ref and an instance id made by
 * appending _Instance to the name.
 */
package COM.AldeNo.Apps.Install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class JbossPortletInstanceEditorTest {

	@Test
	void addsOneDeploymentPerPortletAndReplacesARepeatedOne() {
		JbossPortletInstanceEditor e = new JbossPortletInstanceEditor(null);
		Hashtable<String, String> t = new Hashtable<>();
		t.put("NAME", "Test1");
		assertTrue(e.addPortletInstance(t));
		t.put("NAME", "Test2");
		e.addPortletInstance(t);
		e.addPortletInstance(t);
		String xml = e.toString();
		assertEquals(2, xml.split("<deployment>", -1).length - 1);
		assertTrue(xml.contains("<portlet-ref>Test2</portlet-ref>"));
		assertTrue(xml.contains("<instance-id>Test2_Instance</instance-id>"));
	}
}
