/*
 * Keeps a DOM document of device filter definitions. The document is built from an XML string or
 * stream. Callers can append filter elements with argument children, serialise the document back
 * to indented XML, check required attributes, and turn each filter element into a
 * DeviceGroupFilter instance by reflection. All instance methods except getSortedFilterNames share
 * the devicefilters document and its root, so a constructor must have parsed successfully before
 * any of them is called. getSortedFilterNames parses its own string separately and never touches
 * the shared document.
 */
package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.mobility.Argument;
import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class FilterEditor {

    /**
     * Used in place of a null or bad input string, so a missing input still yields an empty
     * devicefilters root to append to.
     */
    private String defaultXML = "<devicefilters/>";

    /**
     * Shared DOM that addFilter extends and that the validators and getFilters read. It stays null
     * if the constructor's parse fails.
     */
    Document devicefilters = null;

    /**
     * Root element of that document. addFilter appends each new filter directly under it, so
     * filters appear in insertion order in the toString output.
     */
    private Element _eRoot = null;

    private Text _returnCharacterNode;

    /* xml keys */

    private static final String _filter = "filter";

    private static final String _className = "classname";

    private static final String _rank = "rank";

    private static final String _argument = "argument";

    private static final String _name = "name";

    private static final String _value = "value";

    private static final String _opertor = "operator";

    private static final String _datatype = "datatype";

    private static final String filterTag = "filter";

    private static final String name_Attr = "name";

    private static final String rank_Attr = "rank";

    public static final String LOG_NAME = "com.fatwire.mobility.FilterEditor";

    /**
     * Static logger. Every caught parse, transform or reflection failure in this class is reported
     * here instead of being thrown.
     */
    private static Log log = LogFactory.getLog(LOG_NAME);

    /**
     * A null or bad string starts an empty devicefilters document. A parse failure is only logged
     * and leaves the document and root unset.
     */
    public FilterEditor(String xmlString) {
        if (!Utilities.goodString(xmlString))
            xmlString = defaultXML;

        // Obtain a DocumentBuilderFactory
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness and DTD validation are off, so elements are matched by plain tag
        // names such as filter and argument.
        docFactory.setNamespaceAware(false);
        docFactory.setValidating(false);
        try {
            // The string is encoded to UTF-8 bytes for the parser. An encoding error lands in the
            // same catch and is only logged.
            InputStream in = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));

            // Reject DOCTYPE declarations to keep external entities out
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            // Build the document DOM object
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            devicefilters = docBuilder.parse(in);
            _eRoot = devicefilters.getDocumentElement();
            _returnCharacterNode = devicefilters.createTextNode("\n");

        }
        catch (Exception exception) {
            log.error(exception.getMessage(), exception);
        }
    }

    public FilterEditor(InputStream in) {

        // Obtain a DocumentBuilderFactory
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(false);
        docFactory.setValidating(false);
        try {

            // Reject DOCTYPE declarations to keep external entities out
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            // Build the document DOM object
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            devicefilters = docBuilder.parse(in);
            _eRoot = devicefilters.getDocumentElement();
            _returnCharacterNode = devicefilters.createTextNode("\n");

        }
        catch (Exception exception) {
            log.error(exception.getMessage(), exception);

        }
    }

    /**
     * addFilter - appends a filter element with its argument elements to the root of the xml
     * returned by toString.
     * 
     * @param className
     *            String class name of filter; nothing is added if null
     * @param rank
     *            String rank of filter; set to 0 if it is not a number
     * @param arguments
     *            List of arguments added as child elements of the filter
     * 
     */
    public void addFilter(String className, String rank, List<Argument> arguments) {
        if (className == null)
            return;

        // A valid rank is kept as given. For example, "7" stays "7", while "abc", "1.5" or a null
        // rank make parseInt throw and become "0".
        try {
            Integer.parseInt(rank);
        }
        catch (Exception ex) {
            rank = "0";
        }
        Element filterNode = devicefilters.createElement(_filter);
        filterNode.setAttribute(_className, className);
        filterNode.setAttribute(_rank, rank);
        filterNode.normalize();
        _eRoot.appendChild(filterNode);

        _eRoot.normalize();
        if (arguments == null) {
            return;
        }
        // Each argument becomes an argument child of this filter, in list order. Null entries are
        // skipped by addArgument.
        for (Argument arg : arguments) {
            addArgument(filterNode, arg);
        }
    }

    /**
     * Writes the four Argument fields as attributes of a new argument element under the given
     * filter. getFilters reads the same four attribute names back.
     */
    private void addArgument(Element eCurrentElement, Argument argument) {
        if (argument == null)
            return;

        Element argumentNode = devicefilters.createElement(_argument);
        argumentNode.setAttribute(_name, argument.getName());
        argumentNode.setAttribute(_value, argument.getValue());
        argumentNode.setAttribute(_opertor, argument.getOperator());
        argumentNode.setAttribute(_datatype, argument.getDatatype());
        argumentNode.normalize();
        eCurrentElement.appendChild(argumentNode);
        eCurrentElement.normalize();
    }

    @Override
    public String toString() {
        // Output goes to a string writer. If the transform fails, the error is logged and whatever
        // was written so far, possibly an empty string, is returned.
        StringWriter sw = new StringWriter();
        try {
            _eRoot.normalize();
            devicefilters.normalize();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // INDENT asks the transformer to add line breaks and indentation between elements. The
            // exact spacing depends on the platform's transformer.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            // write the document into the string writer
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(devicefilters);
            transformer.transform(source, result);
        }
        catch (Exception exception) {
            log.error(exception.getMessage(), exception);

        }
        return sw.toString();
    }

    /**
     * Returns false as soon as one filter element lacks a classname attribute, matched
     * case-insensitively. A document with no filter elements counts as valid. getElementsByTagName
     * searches the whole tree in document order, not just the root's children.
     */
    public boolean validateFilter() {
        boolean isCorrect = true;

        NodeList filterNodeList = devicefilters.getElementsByTagName(_filter);
        for (int i = 0; i < filterNodeList.getLength(); i++) {
            Node child = filterNodeList.item(i);

            if (child.getNodeType() == Node.ELEMENT_NODE) {

                //make sure it's element node.
                boolean isFilterOk = false;
                String nodeName = child.getNodeName();

                NamedNodeMap attributesList = child.getAttributes();

                for (int j = 0; j < attributesList.getLength(); j++) {
                    if (_className.equalsIgnoreCase(attributesList.item(j).getNodeName())
                            && attributesList.item(j).getNodeValue() != null) {
                        isFilterOk = true;
                    }
                }
                if (!isFilterOk) {
                    isCorrect = false;
                    break;
                }
            }

        }

        return isCorrect;
    }

    /**
     * Runs the same scan over argument elements, each of which needs both a name and a value
     * attribute; operator and datatype are not checked. For example, an argument with
     * name="istouch" but no value makes this return false.
     */
    public boolean validateArgument() {
        boolean isCorrect = true;

        NodeList filterNodeList = devicefilters.getElementsByTagName(_argument);
        for (int i = 0; i < filterNodeList.getLength(); i++) {
            Node child = filterNodeList.item(i);

            if (child.getNodeType() == Node.ELEMENT_NODE) {

                //make sure it's element node.
                boolean isname = false;
                boolean isvalue = false;
                String nodeName = child.getNodeName();

                NamedNodeMap attributesList = child.getAttributes();

                for (int j = 0; j < attributesList.getLength(); j++) {
                    if (_name.equalsIgnoreCase(attributesList.item(j).getNodeName())
                            && attributesList.item(j).getNodeValue() != null)
                        isname = true;
                    if (_value.equalsIgnoreCase(attributesList.item(j).getNodeName())
                            && attributesList.item(j).getNodeValue() != null)
                        isvalue = true;
                }

                if (!isname || !isvalue) {
                    isCorrect = false;
                    break;
                }
            }

        }

        return isCorrect;

    }

    /**
     * Builds one DeviceGroupFilter per filter element, in document order. Each filter's class name
     * comes from its classname attribute, and its arguments come from its element children, which
     * are all read as arguments whatever their tag name. Filters that cannot be instantiated are
     * dropped, so the result may be shorter than the number of filter elements.
     */
    public List<DeviceGroupFilter> getFilters() {
        List<DeviceGroupFilter> filters = new ArrayList<DeviceGroupFilter>();

        NodeList filterNodeList = devicefilters.getElementsByTagName(_filter);

        for (int i = 0; i < filterNodeList.getLength(); i++) {

            Node filterNode = filterNodeList.item(i);
            String className = null;
            if (filterNode.getNodeType() == Node.ELEMENT_NODE) {

                //make sure it's element node.
                boolean isFilterOk = false;
                String nodeName = filterNode.getNodeName();

                NamedNodeMap attributesList = filterNode.getAttributes();

                // If several attributes match classname ignoring case, the last one in the
                // attribute map wins.
                for (int j = 0; j < attributesList.getLength(); j++) {
                    if (_className.equalsIgnoreCase(attributesList.item(j).getNodeName())
                            && attributesList.item(j).getNodeValue() != null) {
                        className = attributesList.item(j).getNodeValue();
                    }
                }

            }

            List<Argument> arguments = new ArrayList<Argument>();
            NodeList arumentNodeList = filterNode.getChildNodes();
            if (arumentNodeList != null)
                for (int k = 0; k < arumentNodeList.getLength(); k++) {
                    Node arumentNode = arumentNodeList.item(k);
                    // Any child element becomes an Argument. Text nodes, such as indentation
                    // whitespace, are skipped by this check.
                    if (arumentNode.getNodeType() == Node.ELEMENT_NODE) {

                        //make sure it's element node.
                        boolean isFilterOk = false;
                        String nodeName = arumentNode.getNodeName();

                        NamedNodeMap attributesList = arumentNode.getAttributes();
                        String name = null;
                        String value = null;
                        String opertor = null;
                        String datatype = null;
                        // Attributes that are absent stay null in the Argument. For example, an
                        // element with only name and value yields a null operator and datatype.
                        for (int j = 0; j < attributesList.getLength(); j++) {
                            if (_name.equalsIgnoreCase(attributesList.item(j).getNodeName())
                                    && attributesList.item(j).getNodeValue() != null)
                                name = attributesList.item(j).getNodeValue();
                            else if (_value.equalsIgnoreCase(attributesList.item(j).getNodeName())
                                    && attributesList.item(j).getNodeValue() != null)
                                value = attributesList.item(j).getNodeValue();
                            else if (_datatype.equalsIgnoreCase(attributesList.item(j).getNodeName())
                                    && attributesList.item(j).getNodeValue() != null)
                                datatype = attributesList.item(j).getNodeValue();
                            else if (_opertor.equalsIgnoreCase(attributesList.item(j).getNodeName())
                                    && attributesList.item(j).getNodeValue() != null)
                                opertor = attributesList.item(j).getNodeValue();

                        }
                        Argument argument = new Argument(name, value, opertor, datatype);
                        arguments.add(argument);
                    }
                }

            DeviceGroupFilter filter = constructFilter(className, arguments);
            if (filter != null) {
                filters.add(filter);
            }
        }

        return filters;

    }

    /**
     * Loads the class by name and instantiates it. Returns null for a null name, or when loading,
     * construction or the cast fails, since every Throwable is caught and logged.
     */
    private DeviceGroupFilter constructFilter(String filterClassname, List<Argument> argument) {
        DeviceGroupFilter filter = null;
        if (filterClassname == null)
            return null;
        if (argument == null)
            argument = new ArrayList<Argument>();
        String classname = filterClassname;
        try {
            Class cls = Class.forName(classname);

            // prefer a constructor taking a single List of arguments
            Constructor constructor = null;
            Constructor[] ctorlist = cls.getDeclaredConstructors();
            // Scans all declared constructors and chooses the last one with exactly one parameter
            // of type java.util.List; the argument list is then passed to it.
            for (int i = 0; i < ctorlist.length; i++) {
                Constructor ct = ctorlist[i];
                Class pvec[] = ct.getParameterTypes();
                for (int j = 0; j < pvec.length; j++) {

                    if (pvec.length == 1 && "java.util.List".equalsIgnoreCase(pvec[j].getName())) {
                        constructor = ct;

                    }

                }
            }
            if (constructor != null) {

                filter = (DeviceGroupFilter) constructor.newInstance(argument);
            }
            else {

                // Without such a constructor the class needs a no-argument constructor, and the
                // arguments are not passed to the filter.
                filter = (DeviceGroupFilter) cls.newInstance();
            }
        }
        catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
        return filter;
    }

    /**
     * Demonstration entry point. It starts from the default empty document, adds a rank-1 filter
     * with one argument and a rank-3 filter with none, and prints the indented XML.
     */
    public static void main(String[] args) {

        String xmlString = null;

        FilterEditor editor = new FilterEditor(xmlString);
        Argument arg = new Argument("istouch", "y", "=", "string");
        editor.addFilter("com.fatwire.mobility.service.test.SampleFilter", "1", Arrays.asList(arg));

        editor.addFilter("com.fatwire.mobility.service.test.SampleFilter2", "3", null);
        System.out.println(editor);
    }

    /**
     * Parses a separate XML string, independent of this editor's document, and returns the name
     * attributes of its filter elements in the order defined by FilterBean's comparison. Returns
     * null when ftUtil.emptyString reports the input empty. After a parse error it returns the
     * names gathered so far, usually an empty list.
     */
    public List getSortedFilterNames(String filterXMLString) {
        if (ftUtil.emptyString(filterXMLString))
            return null;
        // TreeSet keeps the beans sorted by FilterBean's comparison and drops any bean that
        // compares equal to one already added.
        TreeSet<FilterBean> sortedFilterBeans = new TreeSet();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations to keep external entities out
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputStream in = new ByteArrayInputStream(filterXMLString.getBytes("UTF-8"));

            Document doc = dBuilder.parse(in);

            //optional, but recommended
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName(_filter);

            for (int i = 0; i < nList.getLength(); i++) {

                Node nNode = nList.item(i);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    // getAttribute yields an empty string for a missing name or rank attribute, so
                    // such filters are still added with empty values.
                    sortedFilterBeans.add(new FilterBean(eElement
                            .getAttribute(name_Attr), eElement
                            .getAttribute(rank_Attr)));

                }
            }

        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        List<String> sortedNames = new ArrayList();
        FilterBean bean;
        Iterator<FilterBean> it = sortedFilterBeans.iterator();
        while (it.hasNext()) {
            bean = it.next();
            if (bean != null)
                sortedNames.add(bean.getFilterName());
        }
        return sortedNames;

    }

}
