/*
 * Lets a for-each loop walk the rows of a wrapped IList. The iterator moves the wrapped list's own
 * cursor to rows 1, 2, … in turn and returns a view of it that rejects flush, row moves, clone and
 * rename. All iterators and views share that one cursor, so two loops over the same wrapper
 * interfere.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.IList;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This is a view of an IList as an Iterable<IList>.
 * It returns a read-only view of each row of the IList
 * as an iteration happens.
 *
 */
public class IterableIListWrapper extends IListWrapper implements IList, Iterable<IList>
{

  @Override
  public Iterator<IList> iterator()
  {
    // Passing this wrapper means each moveTo call reaches the wrapped list, and a new iterator
    // starts again from row 1.
    return new IListIterator(this);
  }

  private static class IListIterator implements Iterator<IList>
  {
    private IListIterator(IList list)
    {
      _list = list;
    }

    @Override
    public boolean hasNext()
    {
      // currentRow counts the rows already handed out, so with numRows() of 3 this is true at 0, 1
      // and 2.
      return currentRow < _list.numRows();
    }

    @Override
    public IList next() throws NoSuchElementException
    {
      if (!hasNext())
      {
        throw new NoSuchElementException();
      }
      _list.moveTo(++currentRow);  //rows are 1-based
      // The view is not a snapshot; an earlier view reads whichever row the next call moved to.
      return new SingleRowIListView(_list);
    }

    @Override
    public void remove()
    {
      throw new UnsupportedOperationException("Can't remove rows from IList");
    }

    private final IList _list;
    private int currentRow = 0; //start out one lower so that the first one is "1" when it comes up

  }

  private static class SingleRowIListView extends IListWrapper
  {

    SingleRowIListView(IList listSetToRowToExpose)
    {
      super(listSetToRowToExpose);
    }

    @Override
    public void flush()
    {
      throw new UnsupportedOperationException("Can't flush IterableIList rows");
    }

    @Override
    public boolean moveTo(int i)
    {
      throw new UnsupportedOperationException("Can't explicitly switch rows in IterableIList during iteration (this is done automatically by the Iterator.");
    }

    @Override
    public boolean moveToRow(int how, int v)
    {
      throw new UnsupportedOperationException("Can't explicitly switch rows in IterableIList during iteration (this is done automatically by the Iterator.");
    }

    @Override
    public IList clone(String newname)
    {
      throw new UnsupportedOperationException("Can't clone IterableIList row during iteration");
    }

    @Override
    public void rename(String newname)
    {
      throw new UnsupportedOperationException("Can't rename IterableIList row during iteration");
    }
  }

  public IterableIListWrapper(IList list)
  {
    super(list);
  }

}
