/*
 * Parses a devicegroups XML string into a DOM document kept by the instance, appends new
 * devicegroup entries to it, rebuilds DeviceGroup objects from its entries, and writes the tree
 * back out as indented XML. The constructor sets the document and its root element, which every
 * other method then uses. addDeviceGroup writes child elements under the root. getDeviceGroups
 * reads every devicegroup element in the document and turns each one's text fields into filters
 * through FilterHelper. toString serializes the current tree, including any groups added since
 * parsing.
 */
package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.FilterHelper;

import com.fatwire.cs.core.mobility.device.DeviceGroup;
import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceGroupsEditor {

    /**
     * Used when the constructor's input fails Utilities.goodString, so the editor starts from a
     * root element with no groups.
     */
    private static String defaultNode = "<devicegroups/>";

    /**
     * addDeviceGroup writes these element names exactly as given, while getDeviceGroups matches
     * child element names ignoring case.
     */
    private static String devicegroup = "devicegroup";

    private static String name = "name";

    private static String description = "description";

    private static String suffix = "suffix";

    private static String category = "category";

    private static String priority = "priority";

    /**
     * Only getDeviceGroups reads this element; addDeviceGroup never writes it.
     */
    private static String publications = "publications";

    private static String domain = "domain";

    private static String devicenamefilter = "devicenamefilter";

    private static String useragent = "useragent";

    private static String defaultcapability = "defaultcapability";

    private static String screensizefilter = "screensizefilter";

    private static String customfilter= "customfilter";

    /**
     * Set once by the constructor; it creates every new node and is the tree that toString
     * serializes.
     */
    private Document _devicegroups = null;

    /**
     * New devicegroup elements are appended here, so added groups always sit directly under the
     * root.
     */
    private Element _eRoot = null;

    /**
     * If parsing fails, an IllegalArgumentException is thrown carrying the parse error as its
     * cause.
     */
    public DeviceGroupsEditor(String xmlString) {
        // Null or rejected input is replaced by the empty root rather than reaching the parser.
        if (!Utilities.goodString(xmlString)) {
            xmlString = defaultNode;
        }
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(false); // never forget this!
        docFactory.setValidating(false);
        DocumentBuilder docBuilder;
        try {
            // do not resolve external entities
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setXIncludeAware(false);
            docFactory.setExpandEntityReferences(false);
            // The string is encoded to UTF-8 bytes because the parser reads from a byte stream
            // here.
            InputStream in = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            docBuilder = docFactory.newDocumentBuilder();
            // Malformed XML makes parse throw, which the catch below wraps; the object is then
            // never constructed.
            _devicegroups = docBuilder.parse(in);
            _eRoot = _devicegroups.getDocumentElement();
        } catch (Exception exception) {
            // Every failure lands here, including a parser that rejects one of the features set
            // above.
            throw new IllegalArgumentException("Unable to parse devicegroups XML", exception);
        }
    }

    /**
     * Appends one devicegroup whose children are, in order: name, suffix, domain, priority,
     * devicenamefilter, useragent, defaultcapability, screensizefilter and customfilter.
     * Publications are not written. Priority is stored as text; getDeviceGroups parses it later
     * and falls back to 0 when it is not an integer.
     */
    public void addDeviceGroup(String nameValue, String suffixValue, String domainName, String priorityValue,
        String devicenameFilter, String useragentstr, String capabilities, String screensize,
        String customFilter) {
        Element devicegroupNode = _devicegroups.createElement(devicegroup);
        Element devicegroupName = _devicegroups.createElement(name);
        devicegroupName.appendChild(_devicegroups.createTextNode(nameValue));
        devicegroupNode.appendChild(devicegroupName);
        Element devicegroupSuffix = _devicegroups.createElement(suffix);
        devicegroupSuffix.appendChild(_devicegroups.createTextNode(suffixValue));
        devicegroupNode.appendChild(devicegroupSuffix);

        Element domainNodeName = _devicegroups.createElement(domain);
        // A null argument becomes an empty text node, but normalize at the end of this method
        // removes empty text nodes. Example: domainName null gives an empty domain element, and
        // getDeviceGroups then leaves the domain value null.
        domainNodeName.appendChild(_devicegroups.createTextNode(domainName != null ? domainName : ""));
        devicegroupNode.appendChild(domainNodeName);
        Element pName = _devicegroups.createElement(priority);
        pName.appendChild(_devicegroups.createTextNode(priorityValue != null ? priorityValue : ""));
        devicegroupNode.appendChild(pName);

        Element devicegroupDeviceName = _devicegroups.createElement(devicenamefilter);
        devicegroupDeviceName.appendChild(_devicegroups.createTextNode(devicenameFilter != null ? devicenameFilter
            : ""));

        Element devicegroupUserAgent = _devicegroups.createElement(useragent);
        devicegroupUserAgent.appendChild(_devicegroups.createTextNode(useragentstr != null ? useragentstr : ""));
        Element devicegroupCapabilities = _devicegroups.createElement(defaultcapability);
        devicegroupCapabilities.appendChild(_devicegroups.createTextNode(capabilities != null ? capabilities : ""));
        Element devicegroupScreenSizeFilter = _devicegroups.createElement(screensizefilter);
        devicegroupScreenSizeFilter.appendChild(_devicegroups.createTextNode(screensize != null ? screensize : ""));
        Element devicegroupCustomFilter = _devicegroups.createElement(customfilter);
        devicegroupCustomFilter.appendChild(_devicegroups.createTextNode(customFilter != null ? customFilter : ""));

        // The filter elements are built above but appended only here, after name, suffix, domain
        // and priority, which fixes their order in the output.
        devicegroupNode.appendChild(devicegroupDeviceName);
        devicegroupNode.appendChild(devicegroupUserAgent);
        devicegroupNode.appendChild(devicegroupCapabilities);
        devicegroupNode.appendChild(devicegroupScreenSizeFilter);
        devicegroupNode.appendChild(devicegroupCustomFilter);
        _eRoot.appendChild(devicegroupNode);
        // Per the DOM rules, normalize merges adjacent text nodes and drops empty ones, so each
        // empty field ends up as an element with no children.
        _eRoot.normalize();

    }

    /**
     * Joins the group's enabled sites with commas, for example [a, b] gives "a,b". A null or empty
     * list returns null rather than an empty string.
     */
    private String getPublicationString(DeviceGroup group) {
        List<String> publist = group.getSitesEnabledFor();
        if (publist == null || publist.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int k = 0; k < publist.size(); k++) {
            builder.append(publist.get(k));
            if (k != publist.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Builds one CSDeviceGroup for each devicegroup element, in document order. Children with
     * other names are skipped, and when a child name repeats, the last one wins. Only the first
     * child node of each field is read, so a field whose content starts with a comment or is split
     * across nodes yields only that first piece.
     */
    public List<DeviceGroup> getDeviceGroups() {
        List<DeviceGroup> grouplist = new ArrayList<DeviceGroup>();
        // Unlike the child names below, the tag name here is matched with case, and elements at
        // any depth are returned, not only children of the root.
        NodeList deviceNodes = _devicegroups.getElementsByTagName(devicegroup);

        for (int i = 0; i < deviceNodes.getLength(); i++) {
            Node deviceNode = deviceNodes.item(i);
            CSDeviceGroup group = null;
            if (deviceNode.getNodeType() == Node.ELEMENT_NODE) {
                NodeList childNodes = deviceNode.getChildNodes();
                String nameValue = null;
                String suffixValue = null;
                String domainValue = null;

                String pubValue = null;
                String useragentValue = null;
                String devicenameValue = null;
                String screenSizeValue = null;
                String capabilityValue = null;
                String customFilterValue = null;
                // Stays 0 when the priority element is missing, empty or not an integer.
                int priortyValue = 0;
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node childNode = childNodes.item(j);
                    if (name.equalsIgnoreCase(childNode.getNodeName())) {
                        if (childNode.hasChildNodes()) {
                            nameValue = childNode.getFirstChild().getTextContent();
                        }
                    } else if (suffix.equalsIgnoreCase(childNode.getNodeName())) {
                        if (childNode.hasChildNodes()) {
                            suffixValue = childNode.getFirstChild().getTextContent();
                        }
                    } else if (publications.equalsIgnoreCase(childNode.getNodeName())) {
                        if (childNode.hasChildNodes()) {
                            pubValue = childNode.getFirstChild().getTextContent();
                        }
                    } else if (domain.equalsIgnoreCase(childNode.getNodeName())) {
                        if (childNode.hasChildNodes()) {
                            domainValue = childNode.getFirstChild().getTextContent();
                        }
                    } else if (devicenamefilter.equalsIgnoreCase(childNode.getNodeName())) {
                        if (childNode.hasChildNodes()) {
                            devicenameValue = childNode.getFirstChild().getTextContent();
                        }
                    } else if (useragent.equalsIgnoreCase(childNode.getNodeName())) {
                        if (childNode.hasChildNodes()) {
                            useragentValue = childNode.getFirstChild().getTextContent();
                        }
                    } else if (defaultcapability.equalsIgnoreCase(childNode.getNodeName())) {
                        if (childNode.hasChildNodes()) {
                            capabilityValue = childNode.getFirstChild().getTextContent();
                        }
                    }else if (screensizefilter.equalsIgnoreCase(childNode.getNodeName())) {
                        if (childNode.hasChildNodes()){
                            screenSizeValue = childNode.getFirstChild().getTextContent();
                        }
                      }
                    else if (customfilter.equalsIgnoreCase(childNode.getNodeName())) {
                        if (childNode.hasChildNodes()){
                            customFilterValue = childNode.getFirstChild().getTextContent();
                        }
                      }
                    else if (priority.equalsIgnoreCase(childNode.getNodeName())) {
                        if (childNode.hasChildNodes()) {
                           String pValue = childNode.getFirstChild().getTextContent();
                           try {
                           // For example, "10" gives 10, while " 10" or "high" throws and leaves
                           // the priority at 0.
                           priortyValue = Integer.parseInt(pValue);
                            } catch (NumberFormatException ne) {
                                // NOP

                            }

                        }

                    }

                }
                // Fields whose elements were missing or empty are passed on as null.
                DeviceGroupFilter capFilter = FilterHelper.getDefaultFiltersFromCapabilities(capabilityValue);
                DeviceGroupFilter userAgentFilter = FilterHelper.getDefaultFiltersFromUseragent(useragentValue);
                DeviceGroupFilter devicenamelistFilter = FilterHelper.getDefaultFiltersFromDeviceNameList(devicenameValue);
                DeviceGroupFilter screendimensionsFilter = FilterHelper.getDefaultFiltersFromScreendimensions(screenSizeValue);
                List<DeviceGroupFilter> customfiltersFilter= FilterHelper.getCustomfilters(customFilterValue);
                List<DeviceGroupFilter> defaultFilters = new ArrayList<DeviceGroupFilter>();
                // The default filters go in the order user agent, capability, screen size. The
                // device-name filter is set separately, and custom filters get their own list.
                defaultFilters.add(userAgentFilter);
                defaultFilters.add(capFilter);
                defaultFilters.add(screendimensionsFilter);
                group = new CSDeviceGroup(nameValue, suffixValue);
                group.getDefaultFilters().addAll(defaultFilters);
                group.getCustomFilters().addAll(customfiltersFilter);
                group.setDeviceNameFilter(devicenamelistFilter);
                group.setPriorty(priortyValue);
                if (pubValue != null) {
                    // Publications are split on semicolons. "a;;b" gives a, an empty string and b,
                    // while a trailing "a;" gives only a. The fixed-size list from Arrays.asList
                    // is only read here, because its entries are copied into the group's own list.
                    List<String> pubs = Arrays.asList(pubValue.split(";"));
                    group.getSitesEnabledFor().addAll(pubs);
                }

                grouplist.add(group);
            }
        }
        return grouplist;
    }

    @Override
    public String toString() {
        // If serialization fails, the stack trace is printed and whatever was written so far,
        // possibly an empty string, is returned.
        StringWriter sw = new StringWriter();
        try {
            // Merges adjacent text nodes, for example after several adds, before the tree is
            // written.
            _eRoot.normalize();
            _devicegroups.normalize();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // Indentation adds whitespace only to the output string; the DOM is not changed.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(_devicegroups), new StreamResult(sw));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return sw.toString();
    }

}
