/*
 * Stores values by column name and row number in a single HashMap, wrapping each pair in a
 * TwoPartKey. Because TwoPartKey's equals and hashCode compare both parts, a new key built for the
 * same pair finds the stored entry. clone gives the copy its own map with cloned keys, while the
 * values stay shared.
 */
package COM.AldeNo.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Map interface for tables.
 */

public final class GridHash implements Cloneable {

  private Map _map;

  public GridHash(int sz) 
  {
    _map = new HashMap(sz);
  }

  /**
   * The initial capacity is rows*cols, e.g. 10 rows by 4 columns gives 40.
   */
  public GridHash(int rows, int cols) 
  {
    _map = new HashMap(rows*cols);
  }

  public Object get(String colname, int row) 
  {
    return _map.get(new TwoPartKey(colname,row));
  }

  public Object put(String colname, int row, Object value)
  {
    return _map.put(new TwoPartKey(colname, row), value);
  }

  public Object remove(String colname, int row) 
  {
    return _map.remove(new TwoPartKey(colname,row));
  }    

  public boolean isEmpty() 
  {
    return _map.isEmpty();    
  }

  public Object clone()
  {
    GridHash clone = null;
    try {
      clone = (GridHash) super.clone();
      // A fresh map keeps puts and removes on the clone from reaching the original; the values
      // themselves are not copied.
      clone._map = new HashMap();
      Iterator it = _map.keySet().iterator();
      while (it.hasNext()) {
	TwoPartKey key = (TwoPartKey) it.next();
	clone._map.put(key.clone(),_map.get(key));
      }
    }
    catch (CloneNotSupportedException e) {}
    return clone;
  }

	/**
	 * Our two-part key.
	 */
	private final static class TwoPartKey implements Cloneable {
		String col;
		int row;

		protected TwoPartKey(String s, int i) {
			col = s;
			row = i;
		}
		
		protected TwoPartKey() {
			col = "";
			row = -1;
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			if ((o == null) || (getClass() != o.getClass())) return false;
				  
			final TwoPartKey that = (TwoPartKey) o;
					
			if (row != that.row) return false;
			// A null column equals only another null column.
			if (col != null ? !col.equals(that.col) : that.col != null)
				return false;
				
			return true;
		}
		
		public String toString() {
			return new StringBuilder("(").append(row).append(',').append(col).append(')').toString();
		}

		public int hashCode() {
			int result;
			result = (col != null ? col.hashCode() : 0);
			// Keys that are equal get equal hashes: col null and row 3 gives 29*0+3 = 3.
			result = 29 * result + row;
			return result;
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

}
