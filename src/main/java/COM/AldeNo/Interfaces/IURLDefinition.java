/*
 * Read-only view of a URL being built: its base, container type, single or multi-valued
 * parameters, and a session-encoding flag. Type's private constructor limits it to its three
 * constants.
 */
package COM.AldeNo.Interfaces;

import java.util.Collection;

public interface IURLDefinition {
  String getBase();

  Type getContainerType();

  Object getParameter(String name);

  Object[] getParameters(String name);

  Collection getParameterNames();

  boolean sessionEncode();

  static class Type {
    private final String m_sType;

    private Type(final String sType) {
      m_sType = sType;
    }

    public static final Type TYPE_DEFAULT = new Type("Default");
    public static final Type TYPE_PORTLET = new Type("Portlet");
    public static final Type TYPE_SERVLET = new Type("Servlet");
  }
}
