/*
 * Lends a fixed set of pooled objects to threads under the pool's monitor. acquire() blocks while
 * none are idle and wakes on notifyAll() from release() or close(). newPool() records each pool in
 * a static list so that closeAll() can dispose of every one still open. After close(), acquire()
 * throws and release() disposes whatever is handed back.
 */
package COM.AldeNo.Util.objpool;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ObjectPool implements Pool
{
  /**
   * Every pool made by newPool(); closed pools remain listed, and closeAll() skips them.
   */
  private static List _pools = new ArrayList();
  public static synchronized Pool newPool(Iterator pooledObj)
  {
    Pool ret = new ObjectPool(pooledObj);
    _pools.add(ret);
    return ret;
  }
  public static synchronized void closeAll()
  {
    for (Iterator it = _pools.iterator(); it.hasNext();)
    {
      ObjectPool pool = (ObjectPool) it.next();
      if (null != pool && !pool._isClosed)
        pool.close();
    }
  }
  /**
   * Idle objects; take and return both use the tail, so the most recently released object is
   * handed out next.
   */
  private LinkedList _pooledObjects = new LinkedList();
  private boolean _isClosed = false;

  /**
   * Takes the objects in iterator order; a null iterator gives an empty pool whose acquire() waits
   * for a release().
   */
  private ObjectPool(Iterator objIt)
  {
    // we only do 1-level flat pool. No complicated graph
    // no recursive dispose/release, no circular dependency.
    while (null != objIt && objIt.hasNext())
    {
      PooledObject obj = (PooledObject) objIt.next();
      _pooledObjects.addLast(obj);
    }
  }

  public synchronized PooledObject acquire()
  {
    if (_isClosed)
      throw new IllegalStateException("Invalid operation acquire() on a closed object pool");
    try
    {
      // The closed flag is rechecked after every wakeup because close() also calls notifyAll(), so
      // a waiting thread fails instead of blocking forever.
      while (true)
      {
        if (_isClosed)
          throw new IllegalStateException("Invalid operation acquire() on a closed object pool");
        if (0 != _pooledObjects.size())
          break;
        wait();
      }
    }
    catch (InterruptedException intEx)
    {
      intEx.printStackTrace();
      // Interruption surfaces as an unchecked exception whose cause and message come from the
      // InterruptedException.
      throw new NestedException(intEx);
    }
    return (PooledObject) _pooledObjects.removeLast();
  }
  public synchronized void release(PooledObject obj)
  {
    if (_isClosed)
    {
      obj.dispose();
      return;
    }
    _pooledObjects.addLast(obj);
    notifyAll();
  }
  public synchronized void close()
  {
    if (_isClosed)
      throw new IllegalStateException("Invalid operation close() on a closed object pool");
    for (Iterator it = _pooledObjects.iterator(); it.hasNext();)
    {
      PooledObject pObj = (PooledObject) it.next();
      pObj.dispose();
    }
    _pooledObjects.clear();
    _isClosed = true;
    notifyAll();
  }
  public synchronized boolean isOpen()
  {
    return !_isClosed;
  }

  private static class NestedException extends IllegalStateException
  {
    private Throwable _ex;

    NestedException(Throwable ex)
    {
      _ex = ex;
    }
    public Throwable getCause()
    {
      return _ex;
    }
    public void printStackTrace()
    {
      super.printStackTrace();
      _ex.printStackTrace();
    }
    public void printStackTrace(PrintWriter wr)
    {
      super.printStackTrace(wr);
      _ex.printStackTrace(wr);
    }
    public void printStackTrace(PrintStream ps)
    {
      super.printStackTrace(ps);
      _ex.printStackTrace(ps);
    }
    public String getMessage()
    {
      return _ex.getMessage();
    }
  }
}
