/*
 * refresh is overloaded for one name or a Collection of names.
 */
package COM.AldeNo.Interfaces;

import java.util.Collection;

public interface IJSPRefresh {

  public boolean refresh(String name);

  public boolean refresh(Collection names);
}
