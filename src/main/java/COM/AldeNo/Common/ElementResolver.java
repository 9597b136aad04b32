package COM.AldeNo.Common;

import COM.AldeNo.CatalogManager.ElementCatalog;
import COM.AldeNo.Interfaces.ICS;

/**
 * Supports resolving element names against custom element catalog.
 * 
 */
class ElementResolver {
    /**
     * Resolve the supplied element name by checking if there is a custom element by
     * that name. If so return the custom element name; otherwise return the original element name.
     * A name enclosed in square brackets is returned without the brackets.
     * 
     * @param element  element name
     * 
     * @return either custom element name if found or original element name
     */
    public String resolve(ICS ics, ElementCatalog elems, String element) {
        if (element.startsWith("[") && element.endsWith("]")) {
            return element.substring(1, element.length() - 1);
        }

        final String prefixed = (element.startsWith("/") ? "CustomElements" : "CustomElements/") + element;

        if (elems.isElement(prefixed) &&
                !"false".equalsIgnoreCase(elems.getElementArgumentValue(prefixed, "enable"))) {
            return prefixed;
        } else {
            return element;
        }
    }
}
