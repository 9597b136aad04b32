package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A map class where all the keys are sorted by their length.
 */
public class KeyLengthOrderedMap implements Map
{
  public KeyLengthOrderedMap()
  {
    // Defaults to a capacity of 32.
    this(32);
  }

  /* (non-Javadoc)
    * @see java.util.Map#size()
    */
  public int size()
  {
    return m_Values.size();
  }

  /* (non-Javadoc)
    * @see java.util.Map#isEmpty()
    */
  public boolean isEmpty()
  {
    return m_Values.isEmpty();
  }

  /* (non-Javadoc)
    * @see java.util.Map#clear()
    */
  public void clear()
  {
    // Both structures are cleared together to keep the key set matching the stored values.
    m_oSet.clear();
    m_Values.removeAll();
  }

  /* (non-Javadoc)
    * @see java.util.Map#containsKey(java.lang.Object)
    */
  public boolean containsKey(Object key)
  {
    // Answered from the ordered key set, so the result depends on StringLengthComparator.
    return m_oSet.contains(key);
  }

  /* (non-Javadoc)
    * @see java.util.Map#containsValue(java.lang.Object)
    */
  public boolean containsValue(Object value)
  {
    return m_Values.containsValue(value);
  }

  /* (non-Javadoc)
    * @see java.util.Map#entrySet()
    */
  public Set entrySet()
  {
    return m_Values.entrySet();
  }

  /* (non-Javadoc)
    * @see java.util.Map#values()
    */
  public Collection values()
  {
    return m_Values.values();
  }

  public Enumeration keys()
  {
    return Collections.enumeration(m_oSet);
  }

  /**
   * @param key
   *            the key to retrieve
   * @return the value for the key
   */
  public Object get(Object key)
  {
    return m_Values.get(key);
  }

  public Object get(String key)
  {
    return m_Values.get(key);
  }

  public String getString(String key)
  {
    return m_Values.getValString(key);
  }

  public FTVAL getFTVAL(String key)
  {
    return m_Values.getVal(key);
  }

  /**
   * Retrieve data from map as a byte block of data
   *
   * @param key
   *            the key to of the value to retrieve
   * @return a byte[] of the data
   */
  public byte[] getBLOB(String key)
  {
    return m_Values.getValBLOB(key);
  }

  /**
   * Retrieve size of data from map when data is LOB
   *
   * @param key
   *            the key to retrieve the data of
   * @return the size of the element data
   */
  public int getBLOBSize(String key)
  {
    return m_Values.getValBLOBSize(key);
  }

  public FTVAL putFTVal(String key, FTVAL val)
  {
    FTVAL result = m_Values.getVal(key);
    // keep the previous value, replacing it if necessary
    m_Values.setVal(key, val);
    // A key is added to the ordered set only when it had no previous value.
    if (result == null)
    {
      m_oSet.add(key);
    }
    return (result);

  }

  public KeyLengthOrderedMap(int initialCapacity)
  {
    if (initialCapacity < 1)
    {
      // A capacity below 1 falls back to 100.
      initialCapacity = 100;
    }
    m_oSet = new TreeSet(StringLengthComparator.COMPARATOR);
    m_Values = new FTValList(initialCapacity);
  }

  /**
   * Each public put overload passes its own type code through to FTValList. Returns the previous
   * plain object, or null.
   */
  private Object putVal(String key, int type, Object value)
  {
    Object result;
    FTVAL oldVal;
    if ((oldVal = m_Values.getVal(key)) != null)
    {
      m_Values.setVal(key, type, value);
      result = oldVal.GetObj();
    } else
    {
      m_Values.setVal(key, type, value);
      result = null;
      m_oSet.add(key);
    }
    return (result);
  }

  /* (non-Javadoc)
    * @see java.util.Map#put(java.lang.Object, java.lang.Object)
    */
  public Object put(Object key, Object value)
  {
    // keep the previous value, replacing it if necessary
    Object result = m_Values.put(key, value);
    // A null result is taken to mean a new key.
    if (result == null)
    {
      m_oSet.add(key);
    }
    return (result);
  }

  /**
   * Store a Java object
   *
   * @param key the key to use to set the value
   * @param value
   * @return data previously in the map associated with this key
   */
  public Object put(String key, Object value)
  {
    return putVal(key, FTVAL.UNKNOWN, value);
  }

  public Object put(String key, String value)
  {
    return putVal(key, FTVAL.LPSTR, value);
  }

  public Object put(String key, Integer value)
  {
    return putVal(key, FTVAL.I4, value);
  }

  /* (non-Javadoc)
    * @see java.util.Map#remove(java.lang.Object)
    */
  public Object remove(Object key)
  {
    Object result = m_Values.remove(key);
    // The key is dropped from the ordered set only when a non-null value was removed.
    if (result != null)
    {
      m_oSet.remove(key);
    }
    return (result);
  }

  /**
   * Replaces the backing values and rebuilds the key set from them.
   */
  public void setValList(FTValList valList)
  {
    // Adopts the given list itself, not a copy, so later changes to valList show here. The key set
    // is rebuilt to match.
    m_Values = valList;
    m_oSet.clear();
    m_oSet.addAll(valList.keySet());
  }

  /**
   * create a copy of this map.
   */
  public KeyLengthOrderedMap copy()
  {
    return new KeyLengthOrderedMap(this);
  }

  /**
   * Copy constructor
   *
   * @param oKeyLengthOrderedMap the map to copy
   */

  public KeyLengthOrderedMap(KeyLengthOrderedMap oKeyLengthOrderedMap)
  {
    m_oSet = new TreeSet(StringLengthComparator.COMPARATOR);
    // Gets its own key set, so key changes in either map do not affect the other.
    m_oSet.addAll(oKeyLengthOrderedMap.m_oSet);
    m_Values = oKeyLengthOrderedMap.m_Values.copy();
  }

  /**
   * @param map
   */
  public void putAll(Map map)
  {
    for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); )
    {
      Map.Entry oEntry = (Map.Entry) iterator.next();
      // Keys must be Strings, and every value is stored as its toString() text, which fails on a
      // null value.
      this.put((String) oEntry.getKey(), oEntry.getValue().toString());
    }
  }

  /**
   * @param oMap, a map of raw values
   */
  public void putAll(FTValList oMap)
  {
    // The ordered set takes all keys before the values are merged.
    m_oSet.addAll(oMap.keySet());
    m_Values.putAll(oMap);
  }

  /**
   * @param oMap, a KeyLengthOrderedMap
   */
  public void putAll(KeyLengthOrderedMap oMap)
  {
    m_oSet.addAll(oMap.m_oSet);
    m_Values.putAll(oMap.m_Values);
  }

  /* (non-Javadoc)
    * @see java.util.Map#keySet()
    */
  public Set keySet()
  {
    // the set is our internal structure
    return m_oSet;
  }

  private Set m_oSet; // the data structure used for key ordering
  private FTValList m_Values; // the data structure holding the values
}
