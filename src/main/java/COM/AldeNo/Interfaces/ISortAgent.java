package COM.AldeNo.Interfaces;

/** It supports hosting any type of object for a sortable list.
 * 
 */
public interface ISortAgent {
  
  /** Decides whether the first object belongs in front of the second.
   *
   * @param Object1 object 1
   * @param Object2 object 2
   * @return true if it should be in front of object2
   */
  boolean moveInFront(Object Object1, Object Object2);
  Object getObject(int nodenum);
  void swap(int node1, int node2);
}
