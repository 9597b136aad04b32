/*
 * Contract for a pluggable full-text search engine. It covers index lifecycle (exists, create,
 * delete), single and bulk entry changes, and search by index name, which returns hits as an
 * FSearchSet. Every index-changing method and every setter returns an int code. getLastError and
 * getLastErrorCode take no arguments and expose failure details, and getTotalMatchCount reports
 * the match count. A date-conversion method turns dates into the engine's own format so that
 * indexed and queried dates agree.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Search.FSearchSet;

import java.util.Vector;

public interface ISearchEngine {
  // the search method; returns a searchset containing the hits
  public FSearchSet search(String indexname,  Vector fields, Vector values, String scoring, String attributes, String metadata);

  public boolean  indexExists(String indexname);
  public int      createIndex(String indexname, Vector names, Vector types);
  public int      deleteIndex(String indexname);
  public int      addIndexEntry(String indexname, String docid, String title, String abs, String bodyname, String bodyvalue,
                                String authenticateDNfield, boolean authenticateDNvalue, Vector names, Vector values, Vector types, Vector styles, Vector numerics, Vector languages);
  public int      removeIndexEntry(String indexname, String docid);

  // used to convert dates to the search engines internal format
  public String   dateToNativeFormat(String date);

  public String   getName();
  public String   getVersion();
  public String   getEngineVersion();
  public String   getIDAttributeValue();
  public int      setMaxResults(int mresults);
  public int      setSearchMode(int mode);
  public int      setCharSet(String cset);
  public String   getLastError();
  public int      getLastErrorCode();
  public int      getTotalMatchCount();

  public int      checkLoadOk();
  public int      addBulkIndexEntry(String indexname, String[] docids, String[] values);
  public int      addBulkIndexEntry(String indexname, int columns, String[] docids, String[] sbodies, String[] text);
  public int      deleteBulkIndexEntry(String indexname, int columns, String[] docids);
}
