package COM.AldeNo.Interfaces;

import COM.AldeNo.Export.ExportSetException;

import java.io.InputStream;
import java.io.OutputStream;

public interface IExportSet {

  /**
   * public abstract is redundant on interface methods, and dropping it changes nothing.
   */
  public abstract void saveToStream(OutputStream os) throws ExportSetException;

  public abstract void loadFromStream(InputStream is) throws ExportSetException;

  /**
   * Populates a DSL list with exportable assets corresponding to the refs added
   * to the export set.
   * @param body the request context
   * @param name the name of the list to populate
   * @return the populated list
   */
  public abstract IList refList(ICS body, String name);

  public abstract int count();

  public abstract void clear();

  public abstract void resetLoop();

  public abstract IReference getNext();

  public abstract IReference add(ICS body, IReference current);

  /**
   * Only remove and the two stream methods declare ExportSetException; add does not.
   */
  public abstract boolean remove(ICS body, IReference current) throws ExportSetException;

}
