/*
 * Contract for borrowing, returning and closing a set of pooled objects.
 */
package COM.AldeNo.Util.objpool;

public interface Pool
{
  PooledObject acquire();
  void release(PooledObject obj);
  void close();
  boolean isOpen();
}
