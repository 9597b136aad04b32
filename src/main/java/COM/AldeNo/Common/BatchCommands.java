/*
 * Queues table and tree edit commands and applies them as one batch through temporary staging
 * tables. validateAndQueue checks each command, records its target table in one of several sets by
 * command kind, and keeps the list. doCommit then asks the catalog manager for temp tables: full
 * ones for adds, replaces and tree adds, and lightweight ones for row and tree deletes. It
 * rewrites each queued command to run against its temp table through CatalogManager or
 * TreeManager, then sends one committables request, or one rollbacktables request if any step
 * failed. The table maps and the queue are shared state, emptied by reset after a commit or
 * rollback request.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Tree.TreeTable;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BatchCommands {
   /**
    * All server calls (CatalogManager, TreeManager, GetVar, GetProperty, SetErrno) go through this
    * object.
    */
   protected CS m_ics;
   /**
    * Used as a set (key equals value) of parent tables that need a full temp table: targets of
    * addrow, addrows, replacerow, replacerows, addchild and addchildren.
    */
   protected HashMap m_hmAddTables              = new HashMap();
   /**
    * Set of parent tables named by deleterow or deleterows; these get lightweight temp tables.
    */
   protected HashMap m_hmLightweightTables      = new HashMap();
   /**
    * Filled by doCommit: parent table name to the temp table name the server returned; the two
    * Temp maps below work the same way.
    */
   protected HashMap m_hmAddTempTables          = new HashMap();
   protected HashMap m_hmLightweightTempTables  = new HashMap();
   /**
    * Every tree named by a tree command; primaryKey uses membership here to pick the tree id key.
    */
   protected HashMap m_hmTreeTables             = new HashMap();
   /**
    * Trees named by delchild or delchildren; each is also put in m_hmTreeTables and gets a
    * lightweight temp table.
    */
   protected HashMap m_hmTreeDeleteTables       = new HashMap();
   protected HashMap m_hmTreeDeleteTempTables   = new HashMap();

   /**
    * Accepted command lists in the order they were queued; doCommit runs them in this order.
    */
   protected List    m_liCommandsToExecute      = new ArrayList();

   /**
    * Internal codes for the accepted ftcmd values; the strings "addchild" and "addchildren" map to
    * treeaddchild and treeaddchildren.
    */
   static final int addrow=1;
   static final int addrows=2;
   static final int replacerow=3;
   static final int replacerows=4;
   static final int deleterow=5;
   static final int deleterows=6;
   static final int treeaddchild=7;
   static final int treeaddchildren=8;
   static final int delchild=9;
   static final int delchildren=10;

   /**
    * Maps each accepted ftcmd string to its code; any other string is rejected by validateCommand,
    * and processCommand expects every queued ftcmd to be present here.
    */
   static final HashMap m_hmAddCommands;

   static
   {
     m_hmAddCommands = new HashMap();
     m_hmAddCommands.put("addrow",new Integer(addrow));
     m_hmAddCommands.put("addrows",new Integer(addrows));
     m_hmAddCommands.put("replacerow",new Integer(replacerow));
     m_hmAddCommands.put("replacerows",new Integer(replacerows));
     m_hmAddCommands.put("deleterow",new Integer(deleterow));
     m_hmAddCommands.put("deleterows",new Integer(deleterows));
     m_hmAddCommands.put("addchild",new Integer(treeaddchild));
     m_hmAddCommands.put("addchildren",new Integer(treeaddchildren));
     m_hmAddCommands.put("delchild",new Integer(delchild));
     m_hmAddCommands.put("delchildren",new Integer(delchildren));
   }

   public BatchCommands(CS theics)
   {
       m_ics = theics;
   }

   /**
    * Returns 1 when ftcmd is known and the target name passes goodString, otherwise
    * ftErrors.badparams. On success the target is recorded in the table sets right away, so the
    * temp tables doCommit will need are known before any command runs.
    */
   protected int validateCommand(FTValList vl)
   {
     int nRC = ftErrors.badparams;
     String sCommand = vl.getValString("ftcmd");
     Integer iCommand = null;
     if (sCommand != null && (iCommand = (Integer)m_hmAddCommands.get(sCommand)) != null)
     {
       int nCommand = iCommand.intValue();
       String sTable = null;

       // Tree commands name their target with treename; all row commands use tablename.
       if (nCommand == treeaddchild || nCommand == treeaddchildren || nCommand == delchild || nCommand == delchildren)
       {
         sTable = vl.getValString("treename");
       }
       else
       {
         sTable = vl.getValString("tablename");
       }

       if (ftUtil.goodString(sTable))
       {
         nRC = 1;

         if (nCommand == delchild || nCommand == delchildren)
         {
           m_hmTreeDeleteTables.put(sTable,sTable);
           m_hmTreeTables.put(sTable,sTable);
         }
         else if (nCommand == treeaddchild || nCommand == treeaddchildren)
         {
           m_hmAddTables.put(sTable,sTable);
           m_hmTreeTables.put(sTable,sTable);
         }
         else if (nCommand == deleterow || nCommand == deleterows)
         {
           m_hmLightweightTables.put(sTable,sTable);
         }
         else
         {
           m_hmAddTables.put(sTable,sTable);
         }
       }
     }

     return nRC;
   }

   public int validateAndQueue(FTValList vl)
   {
     int nRC = validateCommand(vl);
     if (nRC == 1)
     {
       // processCommand later rewrites the stored list in place, changing its ftcmd, tablename or
       // treename and its nid values.
       m_liCommandsToExecute.add(vl.copy());
     }
     return nRC;
   }

   /**
    * Reads the property cc.<table>Key, so table Orders reads cc.OrdersKey. If that property is
    * absent, a tree uses TreeTable.id() and any other table falls back to cc.contentkey.
    */
   protected String primaryKey(String sTable)
   {
     String sKey = m_ics.GetProperty("cc." + sTable + "Key");
     if (sKey == null) {
       if (m_hmTreeTables.get(sTable) != null)
       {
          sKey = TreeTable.id();
       }
       else
       {
         sKey = m_ics.GetProperty("cc.contentkey");
       }
     }
     return sKey;
   }

   /**
    * Sends createtemptable for one parent table and parses the cshttp reply into an ftStatusCode.
    * The temp table name is appended to sbReturn. Returns false if the call fails, the reply can't
    * be parsed, or no status entry carries a tablename parameter.
    */
   protected boolean createTempTable(String sParentTable, StringBuffer sbReturn, boolean bLightWeight)
   {
     FTValList vl = new FTValList();
     vl.setValString("ftcmd","createtemptable");
     vl.setValString("parenttablename",sParentTable);
     // primary key
     vl.setValString("tablekey",primaryKey(sParentTable));
     if (bLightWeight)
     {
       vl.setValString("lightweight","true");
     }
     boolean bRC = m_ics.CatalogManager(vl);
     if (bRC)
     {
       String sResponse = m_ics.GetVar("cshttp");
       ftStatusCode sc = new ftStatusCode();
       bRC = sc.setFromData(sResponse);
       if (bRC)
       {
         String sTempTableName = null;
         // Walks the status entries one by one until one has a tablename parameter; setNextError
         // returning false ends the loop with failure.
         while(sTempTableName == null && bRC)
         {
           Hashtable htParams = sc.getParamHash();
           if (htParams != null)
           {
              sTempTableName = (String)htParams.get("tablename");
           }
           if (sTempTableName == null)
           {
            bRC = sc.setNextError();
           }
           else
           {
            sbReturn.append(sTempTableName);
           }
         }
       }
     }
     return bRC;
   }

   /**
    * Creates one temp table per parent table and stores the parent-to-temp mapping in hmTableMap.
    * It stops at the first failure, leaving the earlier mappings in place so a rollback can name
    * them.
    */
   protected boolean createTempTables(List tableList, boolean bLightWeight, HashMap hmTableMap)
   {
     boolean bRC = true;
     int nSize = tableList.size();
     // create an object for caching to use for temp table names
     StringBuffer sb = new StringBuffer();
     for(int ni=0; ni < nSize; ++ni)
     {
       // The buffer is shared across iterations; without clearing it, each name would be appended
       // to the previous ones.
       sb.setLength(0);
       String sParentTable = (String)tableList.get(ni);
       bRC = createTempTable(sParentTable,sb,bLightWeight);
       if (bRC)
       {
         hmTableMap.put(sParentTable,sb.toString());
       }
       else
       {
         break;
       }
     }
     return bRC;
   }

   protected String getTempTableName(String sParentTable)
   {
     // Returns null when no full temp table was made for this parent.
     return (String)m_hmAddTempTables.get(sParentTable);
   }

   protected String getTempLightweightTableName(String sParentTable)
   {
     return (String)m_hmLightweightTempTables.get(sParentTable);
   }

   protected String getTreeTempDeleteTableName(String sParentTable)
   {
     return (String)m_hmTreeDeleteTempTables.get(sParentTable);
   }

   /**
    * Rewrites a queued command so it targets the temp table for its parent, then runs it. The
    * ftcmd must be one validateCommand accepted.
    */
   protected boolean processCommand(FTValList vl)
   {
     boolean bTree = false;
     boolean bRC = false;
     String sTempTableName;
     String sOldTable = vl.getValString("tablename");
     String sOldCommand = vl.getValString("ftcmd");
     Integer iCommand = (Integer)m_hmAddCommands.get(sOldCommand);
     int nCommand = iCommand.intValue();

     // need to adjust the ftvallist before handing it off to process command
     if (nCommand == deleterow)
     {
       // A row delete becomes a replace into the lightweight temp table; sendCommitToServer later
       // sends that table with lightweight set, under its delete entries.
       vl.setValString("ftcmd","replacerow");
       sTempTableName = getTempLightweightTableName(sOldTable);
     }
     else if (nCommand == deleterows)
     {
       vl.setValString("ftcmd","replacerows");
       sTempTableName = getTempLightweightTableName(sOldTable);
     }
     else if (nCommand == addrow)
     {
       // Adds become replaces on the full temp table, where nothing exists yet.
       vl.setValString("ftcmd","replacerow");
       sTempTableName = getTempTableName(sOldTable);
     }
     else if (nCommand == addrows)
     {
       vl.setValString("ftcmd","replacerows");
       sTempTableName = getTempTableName(sOldTable);
     }
     else if (nCommand == delchild)
     {
       vl.setValString("ftcmd","replacerow");
       sOldTable = vl.getValString("treename");
       sTempTableName = getTreeTempDeleteTableName(sOldTable);

       // we need to adjust the node variables
       String sNode = vl.getValString("node");
       if (Utilities.goodString(sNode))
       {
         // The single delchild node is copied into nid for the replacerow on the lightweight temp
         // table.
         vl.setValString("nid",sNode);
       }
     }
     else if (nCommand == delchildren)
     {
       vl.setValString("ftcmd","replacerows");
       sOldTable = vl.getValString("treename");
       sTempTableName = getTreeTempDeleteTableName(sOldTable);

       // adjust the nid variables
       String sNode;
       int nCount = 0;
       // Copies node0, node1 and so on into nid0, nid1 and so on, stopping at the first index
       // missing or failing goodString; with node0=a, node1=b and no node2, it sets nid0=a and
       // nid1=b.
       while (Utilities.goodString(sNode = vl.getValString("node" + Integer.toString(nCount))))
       {
         vl.setValString("nid" + Integer.toString(nCount++),sNode);
       }
     }
     else if (nCommand == treeaddchild || nCommand == treeaddchildren)
     {
       // Tree adds keep their ftcmd and go to TreeManager against the temp copy of the tree.
       bTree = true;
       sOldTable = vl.getValString("treename");
       sTempTableName = getTempTableName(sOldTable);
     }
     else
     {
       // adjust the commands and names as needed
       sTempTableName = getTempTableName(sOldTable);
     }

     // primary key
     vl.setValString("tablekey",primaryKey(sOldTable));

     // run the command
     if (bTree)
     {
       vl.setValString("treename",sTempTableName);
       // The TreeManager result is returned as is; no cshttp status is parsed for tree adds.
       bRC = m_ics.TreeManager(vl);
     }
     else
     {
       vl.setValString("tablename",sTempTableName);
       bRC = m_ics.CatalogManager(vl);

       if (bRC)
       {
         // pass each error returned by the catalog manager on to ics
         String sResponse = m_ics.GetVar("cshttp");
         ftStatusCode sc = new ftStatusCode();

         // Starts as false so an unparsable reply counts as failure. Each status entry's error id
         // goes to SetErrno in order, and the result of the last entry decides the return value.
         bRC = false;
         boolean bContinue = sc.setFromData(sResponse);

         // need to have a loop for multiple errors in a single request
         while (bContinue)
         {
           bRC = sc.getResult();
           m_ics.SetErrno(sc.getErrorID());
           bContinue = sc.setNextError();
         }
       }
     }

     return bRC;
   }

   /**
    * Clears the table bookkeeping and the queued command list.
    */
   public void reset()
   {
     m_hmLightweightTempTables.clear();
     m_hmAddTempTables.clear();
     m_hmAddTables.clear();
     m_hmLightweightTables.clear();
     m_hmTreeTables.clear();
     m_hmTreeDeleteTables.clear();
     m_hmTreeDeleteTempTables.clear();
     m_liCommandsToExecute.clear();
   }

   /**
    * Collects the map's keys; the order is whatever the HashMap iteration gives.
    */
   protected List mapToList(HashMap hm)
   {
     List liRC = new ArrayList();

     Iterator it = hm.entrySet().iterator();
     Map.Entry me;
     while (it.hasNext())
     {
       me = (Map.Entry)it.next();
       liRC.add(me.getKey());
     }
     return liRC;
   }

   /**
    * Builds one committables request with numbered entries. The counter is shared across three
    * groups, so one lightweight table and one add table become entries 0 and 1. Deletes come
    * first, then tree deletes marked with xcmd=delchildren, then adds. Returns false without
    * sending anything when no temp tables exist.
    */
   protected boolean sendCommitToServer()
   {
     boolean bRC = false;
     int nCount = 0;
     FTValList vl = new FTValList();
     Map.Entry me;

     Iterator it = m_hmLightweightTempTables.entrySet().iterator();
     if (it != null)
     {
       // add the deletes
       while (it.hasNext())
       {
         me = (Map.Entry)it.next();
         String sParentTableName =  (String)me.getKey();
         String sSuffix = Integer.toString(nCount);

         vl.setValString("tablename" + sSuffix,sParentTableName);
         vl.setValString("childtablename" + sSuffix,(String)me.getValue());

         // primary key
         vl.setValString("tablekey" + sSuffix,primaryKey(sParentTableName));

         vl.setValString("lightweight" + sSuffix,"true");
         ++nCount;
       }
     }

     // add the deletes for tree
     it = m_hmTreeDeleteTempTables.entrySet().iterator();
     if (it != null)
     {
       // add the deletes
       while (it.hasNext())
       {
         me = (Map.Entry)it.next();
         String sParentTableName =  (String)me.getKey();
         String sSuffix = Integer.toString(nCount);

         vl.setValString("tablename" + sSuffix,sParentTableName);
         vl.setValString("childtablename" + sSuffix,(String)me.getValue());

         // primary key
         vl.setValString("tablekey" + sSuffix,primaryKey(sParentTableName));

         vl.setValString("lightweight" + sSuffix,"true");
         vl.setValString("xcmd" + sSuffix,"delchildren");
         ++nCount;
       }
     }

     // add the adds
     it = m_hmAddTempTables.entrySet().iterator();
     if (it != null)
     {
       // add the commit temptable commands
       while (it.hasNext())
       {
         me = (Map.Entry)it.next();
         String sParentTableName =  (String)me.getKey();
         String sSuffix = Integer.toString(nCount);

         vl.setValString("tablename" + sSuffix,sParentTableName);
         vl.setValString("childtablename" + sSuffix,(String)me.getValue());

         // primary key
         vl.setValString("tablekey" + sSuffix,primaryKey(sParentTableName));

         ++nCount;
       }
     }

     // All maps and the queue are cleared once the request is attempted, whatever its result.
     if (nCount != 0)
     {
       vl.setValString("ftcmd","committables");

       bRC = m_ics.CatalogManager(vl);

       if (bRC)
       {
         // pass the error returned by the catalog manager on to ics
         String sResponse = m_ics.GetVar("cshttp");
         ftStatusCode sc = new ftStatusCode();
         bRC = sc.setFromData(sResponse);

         if (bRC)
         {
           bRC = sc.getResult();
           m_ics.SetErrno(sc.getErrorID());
         }
       }

       // clear all the temp tables
       reset();
     }

     return bRC;
   }

   /**
    * Unlike commit, each entry's tablename is the temp table name and no childtablename is sent.
    * Full temp tables come first, then lightweight and tree delete ones. The outcome is not passed
    * to SetErrno.
    */
   protected boolean sendRollbackToServer()
   {
     boolean bRC = false;
     FTValList vl = new FTValList();
     Map.Entry me;
     int nCount = 0;
     Iterator it = m_hmAddTempTables.entrySet().iterator();
     if (it != null)
     {
       // add the rollback temptable commands
       while (it.hasNext())
       {
         me = (Map.Entry)it.next();
         String sParentTableName =  (String)me.getKey();
         String sSuffix = Integer.toString(nCount);

         vl.setValString("tablename" + sSuffix,(String)me.getValue());
         // primary key
         vl.setValString("tablekey" + sSuffix,primaryKey(sParentTableName));
         ++nCount;
       }
     }

     // add the lightweight and the tree delete tables
     List liLightweight = new ArrayList(m_hmLightweightTempTables.entrySet());
     liLightweight.addAll(m_hmTreeDeleteTempTables.entrySet());
     it = liLightweight.iterator();
     if (it != null)
     {
       // add the rollback temptable commands
       while (it.hasNext())
       {
         me = (Map.Entry)it.next();
         String sParentTableName =  (String)me.getKey();
         String sSuffix = Integer.toString(nCount);

         vl.setValString("tablename" + sSuffix,(String)me.getValue());
         // primary key
         vl.setValString("tablekey" + sSuffix,primaryKey(sParentTableName));
         vl.setValString("lightweight" + sSuffix,"true");
         ++nCount;
       }
     }

     if (nCount != 0)
     {
       vl.setValString("ftcmd","rollbacktables");

       bRC = m_ics.CatalogManager(vl);
       if (bRC)
       {
         String sResponse = m_ics.GetVar("cshttp");
         ftStatusCode sc = new ftStatusCode();
         bRC = sc.setFromData(sResponse);
         if (bRC)
         {
           bRC = sc.getResult();
         }
       }

       // clear the temp tables...rollback
       reset();
     }

     return bRC;
   }

   /**
    * Returns false for an empty queue. The temp tables are created in a fixed order (full,
    * lightweight, tree delete), each step only if the previous one succeeded. Commands then run in
    * queue order, stopping at the first failure, which triggers a rollback.
    */
   public boolean doCommit()
   {
     boolean bRC = false;
     int nSize = m_liCommandsToExecute.size();
     if (nSize > 0)
     {
       List liTables = mapToList(m_hmAddTables);
       if (liTables.size() > 0)
       {
         bRC = createTempTables(liTables, false, m_hmAddTempTables);
       }
       else
       {
         // Having no full tables counts as success so the later temp table steps still run.
         bRC = true;
       }

       liTables = mapToList(m_hmLightweightTables);
       if (bRC && liTables.size() > 0)
       {
         bRC = createTempTables(liTables, true, m_hmLightweightTempTables);
       }

       liTables = mapToList(m_hmTreeDeleteTables);
       if (bRC && liTables.size() > 0)
       {
         bRC = createTempTables(liTables, true, m_hmTreeDeleteTempTables);
       }

       if (bRC)
       {
         FTValList vl;
         int ni = 0;

         while (bRC && ni < nSize)
         {
           vl = (FTValList)m_liCommandsToExecute.get(ni);
           bRC = processCommand(vl);
           ++ni;
         }

         if (bRC)
         {
           bRC = sendCommitToServer();
         }
         else
         {
           // rollback the temp tables
           sendRollbackToServer();
         }
       }
       else
       {
         // rollback the temp tables created before the failure
         sendRollbackToServer();
         // sendRollbackToServer only resets when it had temp tables to name, so this clears the
         // recorded parent tables when none were created.
         reset();
       }
       // Clears the queue on every path, including a failed commit, so the next batch starts
       // empty.
       m_liCommandsToExecute.clear();
     }
     return bRC;
   }

}
