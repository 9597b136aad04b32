/*
 * Holds a cached object and, on add and on every read, puts itself back into the shared
 * ftTimedHashtable with a new expiry, so reads extend its lifetime.
 */
package COM.AldeNo.Platform.Common;

import COM.AldeNo.Util.ftTimedHashtable;

import java.util.Date;

class cacheTimerElement
{
   Object           m_obj;
   int              m_nTimeout;
   String           m_strHashKey;
   ftTimedHashtable    m_hHashtable;

   public cacheTimerElement(String key,Object obj,int timeout,ftTimedHashtable hashtable)
   {
      m_obj        = obj;
      m_nTimeout   = timeout;
      m_strHashKey = key;
      m_hHashtable = hashtable;
   }
   
   public void add()
   {
	  setExpiresAtTime();
   }

   public Object getData()
   {
      setExpiresAtTime();
      return m_obj;
   }

   /**
    * A positive timeout is in seconds: 60 gives an expiry of now plus 60000 ms. A negative timeout
    * sets a far-future expiry. Zero puts nothing into the table.
    */
   protected synchronized void setExpiresAtTime()
   {
      if(m_nTimeout > 0)
      {
	      long t = System.currentTimeMillis()+(m_nTimeout*1000L);
	      m_hHashtable.put(m_strHashKey,this,new Date(t));
      }
      else if( m_nTimeout < 0 )
      {
          // put in a value in 10 years
          long t = System.currentTimeMillis() + 10*365*24*3600*1000L;
          m_hHashtable.put( m_strHashKey, this, new Date(t) );
      }
   }
}
