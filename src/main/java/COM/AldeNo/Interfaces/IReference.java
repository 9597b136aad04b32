/*
 * Declares a reference that is both a URI Definition and a unit of processing work. It carries a
 * status with four codes, is filled from an ICS context or a parameter map, and gives back a key,
 * a disk name and byte content, plus checks for export and obsolescence.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Export.ReferenceException;

import com.fatwire.cs.core.uri.Definition;

import java.util.Map;

public interface IReference extends Definition {
  /**
   * Four distinct codes, 0 to 3. By name, each matches one status query and one of setProcessing,
   * setProcessed or setFailed.
   */
  static final int NOT_PROCESSED = 0;
  static final int PROCESSING = 1;
  static final int PROCESSED = 2;
  static final int FAILED = 3;
  
  boolean isNotProcessed();
  boolean isProcessing();
  boolean processed();
  boolean processingFailed();
  
  int getStatus();

  boolean canProcess();

  int getError();
  void setProcessing();
  void setProcessed();
  void setFailed(int what);
  void setDiskName(String diskname) throws ReferenceException;
  void populate(ICS ics) throws ReferenceException;
  void setParameters(Map params, ICS ics) throws ReferenceException;
  void setAppType(Definition.AppType apptype);
  void setContainerType(Definition.ContainerType containertype);
  void setSatelliteContext(Definition.SatelliteContext satellitecontext);
  void setScheme(String scheme);
  void setFragment(String fragment);
  void setAuthority(String authority);
  
  Object getKey(ICS ics);
  String getDiskName(ICS ics);
  byte[] getBits(ICS ics);
  boolean needsExport(ICS ics);
  boolean isObsolete(ICS ics);
}
