/*
 * Stores a tree of nodes in one database table, where each row holds a node id, a parent id, a
 * rank, a code and a reference to another object by type, id and version. Subtree deletes, moves
 * and copies put a start node in a temporary table, then keep inserting the children of rows
 * already there until a FIND query returns nothing, and finally run a DELETE or INSERT against the
 * collected ids. Single records, paths to the top and filtered subtree listings are cached per
 * table under three cache names, held either in a linked cache or in a timed hashtable. The temp
 * table, the SQL strings and the traversal settings are instance fields shared between calls, so
 * seedTT must run before moveLoop, and one instance runs only one such operation at a time.
 */
package COM.AldeNo.Tree;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.FSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.ContentServer.ObjectCatalog;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.db.TransactionAbortException;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.fatwire.cs.core.db.TransactionUnit;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TreeTable extends ftDBTable 
{

    private final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");

    /**
     * Read once when the class loads; add and getFrom use it to choose between the linked cache
     * and the timed hashtable for every tree table.
     */
    private static boolean rsCacheOverLinkedCache = LinkedCacheProvider.isActive();
    
    /** Whether indices are created and dropped together with this tree table.
        Enabled by default.
    */
    protected boolean mUseIndex = true;
    
    @Override
    public boolean tree() {
        return true;
    }

    /**
     * The parent id that marks a top-level node; pathToNode stops climbing at the record whose
     * parent equals this value.
     */
    public static final String defaultParent() {
        return "0";
    }

    /**
     * These column names are also written out literally in the SQL templates further down, so
     * renaming a column here means editing those strings too.
     */
    public static final String id() {
        return "nid";
    }

    public static final String parentid() {
        return "nparentid";
    }

    public static final String rank() {
        return "nrank";
    }

    public static final String classtype() {
        return "otype";
    }

    public static final String classid() {
        return "oid";
    }

    public static final String code() {
        return "ncode";
    }

    public static final String classversion() {
        return "oversion";
    }

    /**
     * Cache names are built from the table name, so each tree table has its own caches; a table
     * named T uses "T:record", "T:path" and "T:tree".
     */
    String recordhash() {
        return getName() + ":record";
    }

    String pathhash() {
        return getName() + ":path";
    }

    String treehash() {
        return getName() + ":tree";
    }

    /**
     * Updates the single row whose nid equals sId, going through the base class's updateRow with
     * the label "updaterow".
     */
    public boolean updateTreeRow(String sId, FTValList input) {
        return super.updateRow(condition(id(), sId, false), input, "updaterow");
    }


    /**
     * Calls the base doSQL directly, so it runs without the tree lock that this class's doSQL
     * override takes.
     */
    public IDBResult doSQL2(String sql,IDBTrans trans) {
        return super.doSQL(sql,trans);
    }

	public IDBResult doSQL2(String sql) {
		return doSQL2(sql, null);
	}
	
    /**
     * Without a transaction, the statement runs between lockTree and unlockTree, and the unlock in
     * finally runs even if the statement throws; with a transaction, no lock is taken. Any
     * exception is swallowed and returned as null, which callers treat as failure.
     */
    @Override
    public IDBResult doSQL(String sql,IDBTrans trans) {
        try {
            if (trans == null) {
                lockTree();
            }
            return super.doSQL(sql,trans);
        } catch (Exception e) {
            return null;
        } finally {
            if (trans == null) {
                unlockTree();
            }
        }
    }

    /**
     * SQL built by seedTT and moveCopyNode and read by moveLoop and deleteNode; the values stay
     * from one call to the next until they are overwritten.
     */
    String insertstr=null,findstr=null,deletestr=null,movestr=null;
    /**
     * The current temporary table; seedTT creates it when it is null and reuses it otherwise, and
     * moveCopyNode and deleteNode set it back to null when they finish.
     */
    TreeTable tempTable=null;
    /**
     * The application sync key with the table name appended, or null when there is no sync key,
     * which makes lockTree and unlockTree return true without locking.
     */
    String lockstring=null;
    /**
     * Traversal settings copied from getNodes's arguments so that the recursive addToSet can read
     * them; icurdepth is the depth being filled, and ipathdepth is the number of ancestors of the
     * target child.
     */
    int icurdepth,ipathdepth,idepth,iwidth,ilimit;
    String itchild,iorderby,iwhere;
    TreeSet its;

    @Override
	public String getKey() {
        return id();
    }

    /**
     * Registers the seven tree columns with the base table and builds the lock name from the
     * application's sync key.
     */
    public TreeTable(ftAppLogic app, String tablename) 
    {
        super(app, tablename);
        addColName(id(), -1);
        addColName(parentid(), -1);
        addColName(rank(), -1);
        addColName(classtype(), -1);
        addColName(classid(), -1);
        addColName(classversion(), -1);
        addColName(code(), -1);
        lockstring = app.getSyncKey();
        if (ftUtil.goodString(lockstring)) {
            lockstring += getName();
        }
        else
            lockstring = null;
    }

    /**
     * Adds column definitions to oList before the base class creates the table: nid is a BIGINT
     * primary key, and the other columns are nullable, with ncode as VARCHAR(16) and otype as
     * VARCHAR(28).
     */
    @Override
	public boolean createTable(List oList,boolean add) 
	{
        // define columns
		oList.add(new ColumnDefinition(app, id(), Types.BIGINT,
				null, null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
		oList.add(new ColumnDefinition(app, parentid(), Types.BIGINT,
				null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, rank(), Types.INTEGER,
				null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, code(), Types.VARCHAR,
				new Integer(16), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, classtype(), Types.VARCHAR,
				new Integer(28), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, classid(), Types.BIGINT,
				null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, classversion(), Types.INTEGER,
				null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		
		
		// the new tree is stored with the upload folder "/"; the request's own uploadDir is put back after
		String sOldUpload = app.param("uploadDir");
		app.addNewVariable("uploadDir", "/");
		
	    
	    boolean result = super.createTable(oList,add);
	    // If there was no non-empty upload folder before, the variable is removed instead of being
	    // set back to an empty value.
	    if (ftUtil.goodString(sOldUpload))
	        app.addNewVariable("uploadDir", sOldUpload);
	    else
	        app.nukeVariable("uploadDir");
	    // Indexes are built only when table creation succeeded and mUseIndex is set; an index
	    // failure is logged but does not change the returned result.
	    if (result && mUseIndex)
	       {
	        try {
	            StringBuffer indexName_ = new StringBuffer();
	            
	            // The parent-id index serves every query that filters on nparentid, such as FIND,
	            // INSERTID, INSERTALL and the child lookup in addToSet.
	            createIndex(parentid(), false);
 
	            // Indexes on the referenced object
	            indexName_.setLength(0);
	            indexName_.append(classtype());
	            indexName_.append(',');
	            indexName_.append(classid());
	            indexName_.append(',');
	            indexName_.append(classversion());
	            // A composite index on otype, oid and oversion for finding the tree rows that
	            // point at a given object.
	            createIndex(indexName_.toString(), false); 
	           
	            indexName_.setLength(0);
	            indexName_.append(classtype());
	            indexName_.append(',');
	            indexName_.append(classid());
	            createIndex(indexName_.toString(), false); 
	            
	        } catch (Exception exception) {
                log.error("Exception creating indicies for tree table "+getName(),exception);           
	        }
	       }
	    return result;
	}
    
	/**
	 * Drops the parent-id index and the three-column object index before the table; an index
	 * failure is logged, and the table is still dropped.
	 */
	@Override
    public boolean deleteTable(boolean bRemoveFromSysCatalog)
    {
        if (mUseIndex)
           {
            try {
                deleteIndex(parentid());
                
                // Indexes on the referenced object
                StringBuffer indexName_ = new StringBuffer();
                indexName_.append(classtype());
                indexName_.append(',');
                indexName_.append(classid());
                indexName_.append(',');
                indexName_.append(classversion());
                deleteIndex(indexName_.toString());
                
           } catch (Exception exception) {
                log.error("Exception dropping indices for tree table " + getName(), exception);                
           }
        }
        return super.deleteTable(bRemoveFromSysCatalog);
    }
    
    /**
     * Uses nid as the new id when it is non-empty and a generated id otherwise; null fields are
     * left out of the insert. A rank that does not parse as an int throws, which is caught, so the
     * method returns null, as it also does when the insert fails.
     */
    public String addNodeToNode(String parent,String ctype,String cid, String rank, String code, String version, String nid) {
        String retval = Utilities.goodString(nid)?nid:app.genID();
    
        try {
                FTValList ivl = new FTValList();
                ivl.setValString(id(),retval);
                if (parent != null)
                    ivl.setValString(parentid(),parent);
                if (rank != null)
                    ivl.setValInt(rank(),Integer.parseInt(rank));
                if (ctype != null)
                    ivl.setValString(classtype(),ctype);
                if (cid != null)
                    ivl.setValString(classid(),cid);
                if (code != null)
                    ivl.setValString(code(),code);
                if (version != null)
                    ivl.setValString(classversion(),version);
                if (!insertRow(ivl,true))
                    retval = null;
            }
            catch (Exception exception) {
                retval = null;
                log.error("Exception adding a tree node to table "+getName(),exception);                
            }
        
        return retval;
    }
    
    /**
     * A null ts means move; otherwise the node and its subtree are copied with new ids, and ts
     * receives a row for the copied top node. Returns true only when every step succeeded.
     */
    public boolean moveCopyNode(String node, TreeTable newtree, String parentnode, String rank, TreeSet ts)
    {
        IDBResult rs = null;
        boolean bRes = false;
        IDBResult theNodeRS = null;
        boolean bMove = (ts == null);

        try {
            // setup tree temp table
            boolean bLoop = seedTT(node,true,bMove?tlist:tall);
            if (!bLoop)
                throw new Exception("Unable to seed in moveCopyNode");

            // MOVELIST copies rows from this table whose ids are in the temp table, and MOVENEW
            // copies the temp rows themselves after renumbering; $dest becomes the target tree's
            // table name.
            movestr = makestring(bMove?MOVELIST:MOVENEW, tempTable);
            movestr = ftUtil.replaceString(movestr,dest,newtree.getName());

            // Fills the temp table with every descendant of node.
            moveLoop();
            // if it was a copy, fix stuff
            if (!bMove)
            {
                // fix up the ids
                String newid = fixInTempTable(tempTable, node, parentnode);
                if (newid != null)
                {
                    // create a new row to be added to the tree set
                    TreeRecord tr = getNodeRecord(node);
                    ts.addRow(newid, parentnode, tr.classtype, tr.classid, tr.rank, tr.code, tr.version);
                }
            }
            // Runs the prepared INSERT into the target tree; for a copy, the inserted rows carry
            // the new ids.
            rs = tempTable.doSQL(movestr,null);

            if (rs == null)
                throw new Exception("Failed to moveALL in moveCopyNode");

            cleanup(rs, null);
            rs = null;
            // For a move, the rows now present in newtree are deleted from this table using the
            // DELETE built by seedTT, and only then is the moved top node re-parented.
            if (bMove)
            {
                // remove the moved nodes from this tree
                rs = tempTable.doSQL(deletestr,null);

                if (rs == null)
                    throw new Exception("Failed to DELETE all in deleteNode");

                cleanup(rs, null);
                rs = null;
        
                // move initial node to new location
                FTValList valList = new FTValList();
                valList.setValString(parentid(), parentnode);
                if (ftUtil.goodString(rank)) {
                    valList.setValString(rank(),rank);
                }
                if (!newtree.updateTreeRow(node, valList))
                    throw new Exception("Failed to reset target node in move.");
            }

            // Both trees' caches are cleared on success and on failure, since either table may
            // have changed before an error.
            killCacheHash();
            newtree.killCacheHash();
            bRes = true;
        } catch (Exception e) { 
            log.error("Exception moving or copying a node in tree table "+getName(), e);
            killCacheHash();
            newtree.killCacheHash();
        } finally { 
            // Dropping the temp table and nulling the field makes the next seedTT create a fresh
            // one.
            cleanup(rs, tempTable); 
            tempTable = null;
            cleanup(theNodeRS, null);
        }
        return bRes;

    } // moveCopyNode
    
    public boolean deleteNode(String node)
    {
        return deleteNode(node, null, null, null, null);
    }

    /**
     * With a non-empty node, deletes that node and its subtree. With an empty node, walks
     * rsRootNodes starting at its current row (the do-while handles that row before NextRow) and
     * collects every root's subtree into one shared temp table, so a single DELETE removes them
     * all. With a transaction, releasing the result and dropping the temp table are left to the
     * caller through the two vectors.
     */
    public boolean deleteNode(String node, IDBTrans trans, IDBResult rsRootNodes,
      Vector vResultSetsToClose, Vector vTablesToDrop)
    {
        IDBResult rs = null;
        boolean bRes = false;

        try {
            // setup tree temp table
            if (ftUtil.goodString(node))
            {
                // Without force, no temp table is made for a childless node, and a single-row
                // DELETE2 is used instead; the node is parsed as a long, so a non-numeric id
                // throws and the method returns false.
                boolean bLoop = seedTT(node,false,tlist);

                if (!bLoop)
                    deletestr = ftUtil.replaceString(DELETE2, tablestr, getName());

                if (!bLoop)
                    deletestr = ftUtil.replaceString(deletestr, nodestr, String.valueOf(Long.parseLong(node)));
                else
                    moveLoop();
            }
            else
            {
                String sRootNode;
                do
                {
                    // collect the subtree of each root node into the temp table
                    sRootNode = rsRootNodes.GetColumnValueString(id());
                    if (ftUtil.goodString(sRootNode))
                    {
                        if (seedTT(sRootNode, true, tlist))
                            moveLoop();
                    }
                } while (rsRootNodes.NextRow());  // next node to process for deletion
            } // else
            // Deletes go through doSQL2, so no tree lock is taken here and the caller's
            // transaction is used.
            if (tempTable != null)
            {
                if (ftUtil.goodString(deletestr)) {
            		rs = tempTable.doSQL2(deletestr, trans);
                    if (rs == null)
                        throw new Exception(
                            "Failed to DELETE all in deleteNode");
                }
                bRes = true;
            } else {
                if (ftUtil.goodString(deletestr)) {
                    rs = doSQL2(deletestr, trans);
                    if (rs == null)
                        throw new Exception(
                            "Failed to DELETE node in deleteNode");
                }
                bRes = true;
            }
            // Reached only when no step threw, so a failed delete leaves the caches as they were.
            killCacheHash();
        } catch (Exception exception) {
            log.error("Exception deleting a node from tree table "+getName(),exception);
        } finally {           
            // Only when the vectors are given are the result set and temp table added to them, for
            // the caller to close and drop after the transaction.
            if (trans != null) {
                if (rs != null 
                    && vResultSetsToClose != null) {
                    vResultSetsToClose.addElement(rs);
                }
                if (tempTable != null && vTablesToDrop != null) {
                    vTablesToDrop.addElement(tempTable);
                }
                 tempTable = null;
            }
            else {
                cleanup(rs, tempTable);
                tempTable = null;
            }
        }

        return bRes;

    } // deleteNode

    /**
     * Each step has its own catch, so passing null for either argument just skips that step: a
     * null rs or tt throws and the exception is ignored.
     */
    void cleanup(IDBResult rs, TreeTable tt)
    {
        try {
            rs.Release();
        } catch (Exception e) { }
        try {
            tt.deleteTable(true);
            tt.destroy();
        } catch (Exception e) { }
    }

    /**
     * Names the table "tt" plus a generated id; tlist gives a TempList and tall gives a full
     * TreeTable. The object is returned even when createTable reports false and is grabbed only on
     * success; the result is null only when an exception is thrown.
     */
    TreeTable newtemp(int ttype)
    {
        TreeTable tempTable=null;
        try {

            String name = "tt"+app.genID();

            if (ttype == tlist) 
                tempTable=new TempList(app, name);
            else
                tempTable=new TreeTable(app, name);

            if(tempTable.createTable(new ArrayList()))
                tempTable.grab();
        } catch (Exception exception) {
             log.error("Exception creating temporary tree table",exception);
        }

        return tempTable;
    }

    /**
     * Temp table kinds: tlist holds only node ids, and tall holds every tree column.
     */
    static final int tlist = 1;
    static final int tall = 2;

    /**
     * Placeholder tokens that makestring and the ftUtil replace calls swap for real table names,
     * ids and parent ids.
     */
    static final String temp="$temp";
    static final String dest="$dest";
    static final String tablestr="$table";
    static final String nodestr="$node";
    static final String stuffstr="$stuff";
    static final String idstr="$id";
    static final String pidstr="$pid";
    static final String comma=", ";
    static final String nullstr="null";
    static final String cl=":";
    public static final String AND = " AND ";
    public static final String DOT = ".";
    
    /**
     * For example, with this table named T and a temp table tt5, FIND becomes "SELECT T.nid FROM
     * T, tt5 WHERE T.nparentid = tt5.nid AND T.nid NOT IN (SELECT nid from tt5)".
     */
    String makestring(String string, ftDBTable tempTable) {
    	String str = ftUtil.replaceAll(string,temp,tempTable.getName());
        return ftUtil.replaceAll(str, tablestr,getName());
    }

   static final String objectid="objectid";

    /**
     * bLoop is true when node is non-empty and at least one row has it as parent. If neither bLoop
     * nor bForce holds, nothing is created and the method returns false; otherwise node's row goes
     * into the temp table and the FIND, INSERT and DELETE strings are built for it. A tall seed
     * copies every field of the record, so a missing node throws here.
     */
    boolean seedTT(String node, boolean bForce, int ttype) throws Exception
    {
        boolean bLoop = ftUtil.goodString(node) && ftUtil.goodString(valueFromCol(id(), condition(parentid(), node, false)));
        if (bLoop || bForce) // node has children, or seeding is forced
        {
            if (tempTable == null)
                tempTable = newtemp(ttype);
            if (tempTable == null)
                throw new Exception("Create temp table failed in deleteNode");
            FTValList ivl = new FTValList();
            ivl.setValString(id(),node);

            if (ttype == tall) {
                TreeRecord tr = getNodeRecord(node);
                if (tr.parentid != null)
                    ivl.setValString(parentid(),tr.parentid);
                if (tr.rank != null)
                    ivl.setValString(rank(),tr.rank);
                if (tr.classtype != null)
                    ivl.setValString(classtype(),tr.classtype);
                if (tr.classid != null)
                    ivl.setValString(classid(),tr.classid);
                if (tr.code != null)
                    ivl.setValString(code(),tr.code);
                if (tr.version != null)
                    ivl.setValString(classversion(),tr.version);
            }

            if (!tempTable.insertRow(ivl, true))
                throw new Exception("Failed adding in seedTT");

            // INSERTID copies only ids into a list table, while INSERTALL copies full rows for a
            // copy operation.
            insertstr=makestring((ttype == tlist)?INSERTID:INSERTALL, tempTable);
            findstr=makestring(FIND, tempTable);
            deletestr=makestring(DELETE, tempTable);
            return true;
        }
        else
            return false;
    }

    /**
     * fixInTempTable uses this to point children at a new parent id, and also turns it, by
     * renaming nparentid to nid, into the statement that changes a row's own id.
     */
    static final String NEWPARENT = "UPDATE $table SET nparentid = $pid WHERE nparentid = $id";
    /**
     * Returns children of collected rows that are not yet collected; an empty result means the
     * subtree is complete.
     */
    static final String FIND = "SELECT $table.nid FROM $table, $temp WHERE $table.nparentid = $temp.nid AND $table.nid NOT IN (SELECT nid from $temp)";
    static final String INSERTID = "INSERT INTO $temp (nid) SELECT nid FROM $table WHERE nparentid IN (SELECT nid FROM $temp) AND nid NOT IN (SELECT nid from $temp)";
    static final String INSERTALL = "INSERT INTO $temp (nid,nparentid,nrank,otype,oid,ncode,oversion) SELECT nid,nparentid,nrank,otype,oid,ncode,oversion FROM $table WHERE nparentid IN (SELECT nid FROM $temp) AND nid NOT IN (SELECT nid from $temp)";
    static final String INSERTALLSMALL = "INSERT INTO $temp (nid) SELECT nid FROM $table";

    /**
     * Removes every row listed in the temp table, including the seed node itself.
     */
    static final String DELETE = "DELETE FROM $table WHERE nid IN (SELECT nid from $temp) ";
    static final String DELETE2 = "DELETE FROM $table WHERE nid = $node";
    static final String MOVELIST = "INSERT INTO $dest (nid,nparentid,nrank,otype,oid,ncode,oversion) SELECT nid,nparentid,nrank,otype,oid,ncode,oversion FROM $table WHERE nid IN (SELECT nid FROM $temp)";
    static final String MOVENEW = "INSERT INTO $dest (nid,nparentid,nrank,otype,oid,ncode,oversion) SELECT nid,nparentid,nrank,otype,oid,ncode,oversion FROM $temp";

    /**
     * Each pass adds one more level of the subtree. For example, with seed A, children B and C,
     * and grandchild D, pass one adds B and C, pass two adds D, and pass three finds nothing and
     * stops. The NOT IN guards keep a row from being added twice, so the loop ends on any finite
     * table; findstr, insertstr and tempTable must already be set by seedTT.
     */
    private final void moveLoop() throws Exception
    {
        IDBResult oIDBResult = null;
        try
        {
            boolean hasData;
	        do
	        {
	            oIDBResult = tempTable.doSQL(findstr,null);
	            if (oIDBResult == null) {
	                throw new Exception("Failed to run FIND in moveLoop");
	            }
	            hasData = oIDBResult.HasData();
	            oIDBResult.Release();
	            oIDBResult = null;
	
	            if (hasData) {
	                oIDBResult = tempTable.doSQL(insertstr,null);
	                if (oIDBResult==null) {
	                    throw new Exception("Failed to INSERT in moveLoop");
	                }
	                oIDBResult.Release();
	                oIDBResult = null;
	            }
	        } while (hasData);
        } finally
        {
            if (oIDBResult != null) oIDBResult.Release();
        }

    } // moveLoop

    /**
     * Looks in the record cache first, and on a miss selects the row by nid, builds a TreeRecord
     * and caches it. A missing node is not cached, and that case or any exception returns null.
     * For table T and node 12, the cache key is dsnKey("T12").
     */
    public TreeRecord getNodeRecord(String node)
    {
        TreeRecord tr = null;
        IDBResult rs = null;
        String key = dsnKey(getName()+node);

        try {

            syncKillHash(key);

            tr = (TreeRecord)getFrom(recordhash(), key);
            if (tr == null) {
                rs = selectTo(condition(id(), node, false),
                    null, false, null, null, -1, null);
                if ((rs != null) && rs.HasData()) {
                    tr = new TreeRecord(node, rs.GetColumnValueString(parentid()),
                        rs.GetColumnValueString(classtype()),
                        rs.GetColumnValueString(classid()),
                        rs.GetColumnValueString(rank()),
                        rs.GetColumnValueString(code()),
                        rs.GetColumnValueString(classversion()));
                    add(recordhash(), key, tr);
                }
            }
        } catch (Exception e) {
        } finally { cleanup(rs, null); }

        return tr;

    } // getNodeRecord

    /**
     * Reports this table's three cache names, each passed through dsnKey.
     */
    @Override
	public void getLinkedCaches(List caches)
    {
       caches.add(dsnKey(recordhash()));
       caches.add(dsnKey(pathhash()));
       caches.add(dsnKey(treehash()));
    }
    
    /**
     * When the node is missing, the record is null and addRow throws after the set was created, so
     * the result is an empty TreeSet rather than null.
     */
    public TreeSet getNode(String node)
    {
        TreeSet ts = null;
        try {
            TreeRecord tr = getNodeRecord(node);
            ts = new TreeSet(app, -1);
            ts.addRow(node, tr.parentid, tr.classtype, tr.classid, tr.rank, tr.code, tr.version);
        } catch (Exception e ) { }

        return ts;

    } // getNode

    /**
     * Climbs parent links from node and lists its ancestors nearest first, leaving out the node
     * itself. For example, with 5 under 3, 3 under 1 and 1 under "0", the set holds 3 then 1, and
     * a node directly under "0" gives an empty set. Returns null if any record on the way is
     * missing; the key is computed before node is reassigned during the climb.
     */
    public TreeSet pathToNode(String node)
    {
        TreeSet ts = null;

        String key = dsnKey(getName()+node);
        
        try {
            syncKillHash(key);
            ts = (TreeSet)getFrom(pathhash(), key);
            if (ts == null) {
                ts = new TreeSet(app, -1);
                String inNode = node;
                TreeRecord tr;
                while (true) {

                    tr = getNodeRecord(node);
                    if (tr == null) {
                        return null;
                    }

                    if (!inNode.equals(node)) {
                        ts.addRow(node, tr.parentid, tr.classtype, tr.classid, tr.rank, tr.code, tr.version);
                    }
                    if (defaultParent().equals(tr.parentid)) {
                        break;
                    }
                    node = tr.parentid;
                }
                add(pathhash(), key, ts);
            }
        } catch (Exception e) { }  

        return ts;

    } // pathToNode

    TreeSet ipath=null;
    /**
     * The cache key joins all the arguments with ":"; for example, table T, parent 0, no orderby,
     * where or child, limit 10, depth -1 and width 0 give "T:0::::10:-1:0". On a miss, the
     * arguments are copied into fields and addToSet fills its recursively. Memory and stack errors
     * set ierror and return the partly filled set without caching it, and a missing path to tchild
     * sets ERROR_PATHTOCHILD and returns null.
     */
    public FSet getNodes(String parent, String orderby, String where, int limit, int depth, int width, String tchild, IntStatus ierror)
    {
        FStringBuffer bf = new FStringBuffer();
        bf.append(getName());
        bf.append(cl);
        bf.append(parent);
        bf.append(cl);
        if (orderby != null)
            bf.append(orderby);
        bf.append(cl);
        if (where != null)
            bf.append(where);
        bf.append(cl);
        if (ftUtil.goodString(tchild))
            bf.append(tchild);
        else
            tchild = null;
        bf.append(cl);
        bf.append(limit);
        bf.append(cl);
        bf.append(depth);
        bf.append(cl);
        bf.append(width);

        String key = dsnKey(bf.toString());

        try {
            syncKillHash(key);
            its = (TreeSet)getFrom(treehash(), key);
            if (its != null) {
                return its;
            }    

            its = new TreeSet(app, limit, true);
            
            iwidth = width;
            idepth = depth;
            ilimit = limit;
            itchild = tchild;
            iorderby = orderby;
            iwhere = where;
            // Starts at 1 so that the direct children of parent are recorded with depth 1.
            icurdepth=1;
            if (tchild != null)
            {   
                ipath = pathToNode(tchild);
                if (ipath == null)
                {
                    ierror.value = ERROR_PATHTOCHILD;
                    return null;
                }
                else
                {
                    // The number of ancestors of the target child, which addToSet uses to pick the
                    // path row for each depth.
                    ipathdepth = ipath.getRowCount();
                }
            }
            addToSet(parent);

            add(treehash(), key, its);
        } catch (Exception e) {
            log.error("Exception getting nodes from tree table "+getName(), e);
        } catch (OutOfMemoryError ome) {
            ierror.value = ERROR_OUTOFMEM;
            log.error("OutOfMemoryError getting nodes from tree table "+getName(), ome);
        } catch (StackOverflowError soe) {
            ierror.value = ERROR_STACKOVERFLOW;
            log.error("StackOverflowError getting nodes from tree table "+getName(), soe);
        }

        return its;
    } // getNodes

    /**
     * Adds the single row whose nid is sNode to fset with the given depth; returns false when the
     * row is missing or the read throws.
     */
    public boolean addNodeToSet(String sNode, TreeSet fset, int nDepth)
    {
        boolean bRC = false;
        IDBResult rs = null;
        try
        {
            rs = selectTo(condition(id(), sNode, false),
                    null, false, null, null, -1, null);

            if ((rs != null) && rs.HasData())
            {
                fset.addRow(rs.GetColumnValueString(id()), rs.GetColumnValueString(parentid()),
                    rs.GetColumnValueString(classtype()), rs.GetColumnValueString(classid()),
                    rs.GetColumnValueString(rank()), rs.GetColumnValueString(code()),
                    rs.GetColumnValueString(classversion()), nDepth);
                bRC = true;
            }
        } catch (Exception e)
        {

        } finally
        {
            cleanup(rs, null);

        }

        return bRC;        
    }
    
    
    /**
     * Selects the children of parent, filtered by iwhere and sorted by iorderby, adds each to its
     * at icurdepth, and recurses while idepth is -1 or deeper than the current level. At most
     * iwidth children per parent are processed when iwidth is positive, and the limit check stops
     * the walk. In child mode, only the node on the path at each depth is followed, and rows are
     * added only after the target child itself is passed, so the set holds what follows it in
     * traversal order.
     */
    boolean addToSet(String parent)
    {
        if (itchild == null && its.atLimit())
            return false;

        IDBResult rs =null;
        boolean bRes = true;
        String rownode = null;

        try {
            String w = whereString(parentid(), parent);
            if (iwhere != null)
                w += iwhere;
            rs = doselect(null, w, iorderby,-1);

            int count=0;
            if ((rs != null) && rs.HasData())
            {

                // we are following a path to a target. See if we are still on the path.
                if (itchild != null)
                {   
                    // find our target node for this depth
                    try {
                        // At depth 1 this reads path row ipathdepth, the topmost ancestor. With
                        // path [3, 1], depth 1 follows node 1 and depth 2 follows node 3; past the
                        // path's length, the failing read clears ipath, so every child is then
                        // processed.
                        ipath.setRow(ipathdepth-icurdepth+1);
                        rownode = ipath.getStringValue(id());
                    }
                    catch (Exception exception) {
                        if (icurdepth <= ipathdepth)
                            throw new Exception("Node path error!");
                        else
                            ipath = null;  // this is the last time through
                    }
                }
                // for every record found
                while (bRes)
                {
                    // The limit is ignored while a target child is still being searched for, since
                    // nothing is added in that phase.
                    if (itchild == null && its.atLimit())
                        return false;
                    boolean bProcess = true;
                    String child = rs.GetColumnValueString(id());

                    // check to see if we are going down a path
                    if (itchild != null && ipath != null)
                        if (!rownode.equals(child))
                            bProcess = false;

                    if (bProcess)
                    {
                        if (itchild == null)
                        {
                            its.addRow(child, rs.GetColumnValueString(parentid()),
                                 rs.GetColumnValueString(classtype()), rs.GetColumnValueString(classid()),
                                 rs.GetColumnValueString(rank()), rs.GetColumnValueString(code()),
                                 rs.GetColumnValueString(classversion()), icurdepth);
                        }
            
                        count++;            
                        // Depth is raised only for the recursive call and restored afterwards, so
                        // siblings are recorded at the same level; a false return from the child
                        // call stops this loop.
                        if (idepth == -1 || idepth > icurdepth)
                        {
                            icurdepth++;
                            bRes = addToSet(child);
                            icurdepth--;
                        }

                        if (iwidth > 0 && count>=iwidth)
                            break;
                    }

                    // Clearing itchild after its own subtree is walked means the target and its
                    // descendants are not added, but every later node is.
                    if (child.equals(itchild))
                        itchild = null;

                    if (!rs.NextRow())
                        break;
                }
            }
        } catch (Exception e) {
        } finally {
            cleanup(rs, null);
            rs = null;
        }
        return true;

    } // addtoset

    /**
     * The key must be a String when the linked cache is active, because it is cast before being
     * stored.
     */
    void add(String name, Object key, Object val)
    {
        if ( rsCacheOverLinkedCache )
        {
            addToInCache(getLinkedCache(false, name, true), (String)key, val);
        }
        else
        {
            addToHash(getResultsetHash(false, name), key, val);
        }
    }
    
    Object getFrom(String name, Object key)
    {
        if ( rsCacheOverLinkedCache )
        {
            return getFromInCache(getLinkedCache(false, name, true), (String)key);
        }
        return getFromHash(getResultsetHash(false, name), key);
    }
    
    /**
     * A null hash means there is no cache for this name, so nothing is stored.
     */
    void addToHash(ftTimedHashtable hash, Object key, Object val)
    {
        if (hash != null) {
            LogFactory.getLog("com.fatwire.logging.cs.cache.resultset").debug("Adding key " + key
                    + " to hash for tree " + getName());            
            hash.put(key, val);
        }

    } // addToHash

    /**
     * Returns null when there is no hash or no entry for the key; only hits are logged.
     */
    Object getFromHash(ftTimedHashtable hash, Object key)
    {
        if (hash != null)
        {
            Object o = hash.get(key);
            if ( o != null ) {
                LogFactory.getLog("com.fatwire.logging.cs.cache.resultset").debug("Fetching key " + key
                        + " from hash for tree " + getName());
            }
            
            return o;
        }
        else
            return null;
    } // getFromHash


    void addToInCache(LinkedCache linkedcache, String key, Object val)
    {
        if (linkedcache != null) {
            
            LogFactory.getLog("com.fatwire.logging.cs.cache.resultset").debug("Adding key " + key
                    + " to hash for tree " + getName());                        

            linkedcache.put(key, val);
        }

    } // addToInCache
    
    /**
     * Same as getFromHash, but for the linked cache.
     */
    Object getFromInCache(LinkedCache linkedcache, String key)
    {
        if (linkedcache != null)
        {
            Object o = linkedcache.get(key);
            if ( o != null ) {
                LogFactory.getLog("com.fatwire.logging.cs.cache.resultset").debug("Fetching key " + key
                        + " from hash for tree " + getName());                            
            }
            
            return o;
        }
        
        else
            return null;
        
    } // getFromInCache

    /**
     * tt is the full-copy temp table. The top node is first re-parented to parentid, then every id
     * in tt is snapshotted into a second table, because the ids change during the loop. For each
     * old id, a new id is generated: for example, with old 7 and new 900, "UPDATE tt SET nparentid
     * = 900 WHERE nparentid = 7" runs, then "UPDATE tt SET nid = 900 WHERE nid = 7". Returns
     * node's new id, or null if any step fails.
     */
    String fixInTempTable(TreeTable tt, String node, String parentid)
    {
        IDBResult allrs=null;
        IDBResult rs = null;
        String sRes = null;
        String inNode = node;
        String tname = tt.getName();
        TreeTable tt2 = null;

        try
        {
            FTValList valList =  new FTValList();
            valList.setValString(parentid(), parentid);
            if (!tt.updateTreeRow(node, valList)) {
                throw new Exception("Failed to reset parent in fixInTempTable.");
            }
            tt2 = newtemp(tlist);
            if (tt2 == null)
                throw new Exception("Unable to create temp table 2");

            String theSQL = ftUtil.replaceString(INSERTALLSMALL, temp, tt2.getName());
            theSQL = ftUtil.replaceString(theSQL, tablestr, tname);
            // INSERTALLSMALL here copies only the nid column of tt into tt2, which gives the fixed
            // list of ids to walk.
            rs = tt2.doSQL(theSQL,null);

            if (rs == null)
                throw new Exception("Failed to save id's");

            rs.Release();
            rs = null;

            allrs = tt2.selectTo(null, null, false, null, null, -1, null);
            String sid = id();

            do
            {
                node = allrs.GetColumnValueString(sid);
                String nid = app.genID();

                if (node.equals(inNode))
                    sRes = nid;

                // change all the parent ids
                theSQL = ftUtil.replaceString(NEWPARENT, pidstr, nid);
                theSQL = ftUtil.replaceString(theSQL, idstr, node);
                theSQL = ftUtil.replaceString(theSQL, tablestr, tname);
    
                // Runs without the tree lock through this table's doSQL2, although the statement
                // names the temp table.
                rs = doSQL2(theSQL);
                if (rs == null)
                    throw new Exception("Failed to reset parents");
                cleanup(rs, null);

                // and at long last, here is the new id
                theSQL = ftUtil.replaceAll(theSQL, parentid(), id());
                rs = doSQL2(theSQL);
                if (rs == null)
                    throw new Exception("Failed to reset id");
                cleanup(rs, null);

            } while (allrs.NextRow());

        } catch (Exception e) {
            sRes = null;
        } finally {
            cleanup(rs, null);
            cleanup(allrs, tt2);
        }

        return sRes;

    } // fixInTempTable    

    /**
     * Stores a one-entry value list under lockstring through the request object's locking call;
     * returns true without locking when there is no lock name.
     */
    public boolean lockTree() {
        if (lockstring != null) {
            FTValList ivl = new FTValList();
            ivl.setValString(lockstring,lockstring);
            return iRequestObject.setObjectStateWithLock(lockstring, ivl, true, true, true);
        }
        else
            return true;
    } // lockTree

    public boolean unlockTree() {
        if (lockstring != null) {
            return iRequestObject.destroyObjectStateWithLock(lockstring, true);
        }
        else
            return true;
    } // unlockTree

    /**
     * Joins tree rows to the catalog's rows. The join requires the tree's otype to match the
     * catalog's table name, the catalog id to equal the tree's oid, and, when the catalog has a
     * version column, the versions to be equal; after that, nwhere, classid, code and userwhere
     * are ANDed inside one parenthesized clause. Results are looked up in and saved to the
     * catalog's result cache.
     */
    public FSet dojoin(ObjectCatalog oc, String nwhere, String userwhere, String orderby, String code,int limit,String classid) {
        String ocid=ObjectCatalog.id();
        String tname=getName();
        String oname=oc.getName();

        GregorianCalendar gcBefore = null; 
        
        if (LogFactory.getLog("com.fatwire.logging.cs.time").isDebugEnabled()) {
            gcBefore = new GregorianCalendar();
        }
                
        FStringBuffer thesql = new FStringBuffer("SELECT ");
        thesql.append(whatlist());
        thesql.append(',');
        thesql.append(oc.whatlist());
        thesql.append(" FROM ");
        thesql.append(tname);
        thesql.append(',');
        thesql.append(oname);
        thesql.append(" WHERE (");
        thesql.append(whereString(tname + DOT + classtype(), oname, false));
        thesql.append(AND);
        thesql.append(nwhere);
        thesql.append(AND);
        thesql.append(oname + DOT);
        thesql.append(ocid + " = ");
        thesql.append(tname + DOT);
        thesql.append(classid());
        int i = oc.findCol(ObjectCatalog.version());
        if (i >= 0)
        {
            thesql.append(AND);
            thesql.append(oname + DOT);
            thesql.append(ObjectCatalog.version() + " = ");
            thesql.append(tname + DOT);
            thesql.append(classversion());
        }
        if (classid != null) {
            thesql.append(AND);
            String w = oc.whereString(ocid,classid);
            thesql.append(oname+DOT+w);
        }
        if (code != null) {
            String w = whereString(code(),code);
            thesql.append(AND);
            thesql.append(tname + DOT + w);            
        }
        if (userwhere != null) {
            thesql.append(AND);
            thesql.append(userwhere);
        }
        thesql.append(")");
        
        if (orderby != null) {
            thesql.append(" ORDER BY "+orderby);
        }
        String dsn = app.currentConnection();
        // The limit is appended directly after the SQL, so the same query with limit 50 on
        // connection db has the key "db:SELECT ...50".
        String key = dsn + ":" + thesql.toString() + Integer.toString(limit);
        FSet frs = oc.cachedFRS(key);
        if (frs == null) {
            if (!oc.isGrabbed())
                oc.grab();
            frs = _doSQLAndCacheTrans(thesql.toString(), key, oc, limit);
        }
        
        if ( gcBefore != null ) {

            GregorianCalendar gcAfter = new GregorianCalendar(); 
              
            long lDiff = ftUtil.deltaTime(gcBefore, gcAfter);
            
            // Time and query counters are updated only when the timing log's debug level is on,
            // since gcBefore is null otherwise.
            app.perfTimeSpentInQueries += lDiff; 
            app.perfNumberOfQueries++;
            
        }
        
        return frs;
    }
   
    /**
     * Runs inside the current transaction block when there is one, and otherwise wraps the work in
     * a new block. An exception from the new block is logged and the result stays null; the
     * one-element array lets the anonymous unit hand its result back.
     */
    private FSet _doSQLAndCacheTrans(final String thesql, final String key, final ObjectCatalog oc, final int limit )
    {
        final FSet[] frs = new FSet[1];
        if ( null != TransactionBlockFct.getCurrentBlock() )
        {
            frs[0] = _doSQLAndCache(thesql, key, oc, limit);
        }
        else
        {
            final TransactionBlock tBlock = TransactionBlockFct.newTransactionBlock();
            tBlock.add(new TransactionUnit() 
            {
                public void execute() throws TransactionAbortException 
                {
                    frs[0] = _doSQLAndCache(thesql, key, oc, limit);
                }
            });

            try 
            {
                tBlock.execute();
            } 
            catch (Exception e) 
            {
                log.error(e);
            }
        }
        
        return frs[0];
    }
    
    /**
     * The result is saved only when the default cache size is non-zero and both this table and the
     * catalog allow caching; the saved entry is tagged with this tree table's name.
     */
    private FSet _doSQLAndCache(final String thesql, String key, final ObjectCatalog oc, final int limit )
    {
        FSet frs = null; 
        IDBResult rs = null;
        
        try
        {
            rs = oc.doSQL(thesql, (IDBTrans)null);
            if (null != rs)
            {
                frs = new FResultSet(app, rs, true, limit,oc);
                if ((app.cacheDefaultSize() != 0) && canCache() && oc.canCache()) {
                    oc.saveFRS(key, frs, Collections.singleton(getName()));
                }
            }
        }
        finally
        {
            if (null != rs)
                rs.Release();
        }
        
        return frs;
    }
    
    
    /**
     * Built from the table name, class type and class id concatenated without separators, then
     * passed through dsnKey.
     */
    String joinkey(String classtype, String classid) {
        return dsnKey(getName() + classtype + classid);
    }

    /**
     * Values that getNodes writes into its IntStatus argument on failure.
     */
    static final int ERROR_OUTOFMEM = -20;
    static final int ERROR_STACKOVERFLOW = -21;
    static final int ERROR_PATHTOCHILD = -109;
    
}
