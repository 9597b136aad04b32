/*
 * Single-method callback that receives a file path and returns a boolean.
 */
package COM.AldeNo.Interfaces;

public interface IDirectoryObserver {

  public boolean more(String filePath);
}
