/*
 * Wraps another pool so that repeated acquire() calls from one context, keyed by
 * ftUtil.getContextId(), return the same object. Nested acquires are counted, and the object goes
 * back to the wrapped pool only when matching release() calls bring the count to zero.
 */
package COM.AldeNo.Util.objpool;

import COM.AldeNo.Util.ftUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ThreadMappedPool implements Pool
{
  private Pool _nativePool;
  // 2 level mapping: Thread -> lockedObject -> Pooledobject
  private Map _threadMap;
  public ThreadMappedPool(Pool nativePool)
  {
    _nativePool = nativePool;
    _threadMap = Collections.synchronizedMap(new HashMap());
  }
  public PooledObject acquire()
  {
    Integer threadId = ftUtil.getContextId();
    // then try to see if it is already allocated
    _lockedObj lObj = null;
    if (null == (lObj = (_lockedObj) _threadMap.get(threadId)))
    {
      // not allocated, need to acquire.
      PooledObject nativeObj = _nativePool.acquire();
      lObj = new _lockedObj(nativeObj);
      _threadMap.put(threadId, lObj);
    }
    // lockdown conn for this thread
    lObj._refCount += 1;

    return lObj._obj;
  }
  public void release(PooledObject obj)
  {
    Integer threadId = ftUtil.getContextId();
    _lockedObj lObj = null;
    // A context with no entry has nothing to release and gets IllegalStateException.
    if (null == (lObj = (_lockedObj) _threadMap.get(threadId)))
      throw new IllegalStateException("Current thread does not own PooledObject it is trying to release.");
    lObj._refCount -= 1;
    if (0 == lObj._refCount)
    {
      // need to release
      _threadMap.remove(threadId);
      _nativePool.release(obj);
    }
  }
  public void close()
  {
    _nativePool.close();
  }

  public boolean isOpen()
  {
    return _nativePool.isOpen();
  }

  private static class _lockedObj
  {
    public int _refCount;
    public PooledObject _obj;
    _lockedObj(PooledObject obj)
    {
      _obj = obj;
    }
  }
}
