/*
 * Wraps a native resource and lets a pool dispose of it.
 */
package COM.AldeNo.Util.objpool;

public interface PooledObject
{
  Object getNative();
  void dispose();
}
