/*
 * Runs tree-table commands for the application: creating and deleting tree tables, listing them,
 * reading nodes, children, parents and paths, and adding, moving, copying, updating, deleting and
 * validating nodes. Most public operations follow the same order: set the command name on the
 * shared estatus, resolve the tree into the inherited dbt field (through gettree or newTable),
 * check a privilege level on accEngine, delegate the work to TreeTable, then report through
 * cmdsuccess or cmdfailure. Because dbt and params are instance fields, each call overwrites them
 * for the next one. The bPost flag decides whether reports go through the superclass or are
 * written straight onto the application's error state and errno output.
 */
package COM.AldeNo.Tree;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.CS.IList;
import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.Common.FSet;
import COM.AldeNo.Common.TreeManager;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.ContentServer.ObjectCatalog;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.db.TransactionAbortException;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.fatwire.cs.core.db.TransactionUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class TreeEngine extends CatalogEngine {
    /**
     * True when reports should go through the superclass; the constructor replaces the default,
     * and overridePost can change it afterwards.
     */
    boolean bPost = true; //normal usage
    FSet validateSet = null;
    
    /**
     * Returns validateSet as it stands; no method in this class assigns it, so it keeps its
     * initial null unless set from outside this class.
     */
    public FSet getValidateResults() {
        return validateSet;
    }

    /**
     * TreeEngine constructor
     */
    public TreeEngine(ftAppLogic app, AccessEngine accEngine) {
        super(app, accEngine);
        // Posting is on only when the owning application is a TreeManager; any other ftAppLogic
        // gets the direct reporting path in cmdfailure and noprivs, and silent successes.
        bPost = (app instanceof TreeManager);
    }
    
    /**
     * Lets a caller switch reporting mode after construction, for example to keep a helper command
     * from posting success or failure through the superclass.
     */
    public void overridePost(boolean b) {
        bPost = b;
    }
    
    public void setParams(FTValList p) {
    	// params is the list sent with every success and failure report, so callers set it before
    	// running a command.
    	params = p;
    }

    public ftStatusCode getStatus() {
        // Returns the shared status object that each command updates through setCommand and the
        // success and failure reports.
        return estatus;
    }

    /**
     * Creates a new tree table named tree, refusing if that name is already a catalog or if the
     * caller lacks privilege level 4 on the system info table; the existence check runs first, so
     * an existing name is reported as tableAreadyExists even to a caller without that privilege.
     */
    public final boolean createTree(String tree) {
        boolean result = false;
        if (app.getSysInfo().IsCatalog(tree)) {
            cmdfailure("createtree", params, ftErrors.tableAreadyExists);
            return false;
        }
        if (!accEngine.hasprivs(4, app.getSysInfo())) {
            noprivs(app.getSysInfo().getName());
            return false;
        }
        TreeTable tt = null;
        try {
            tt = new TreeTable(app, tree);
            // An exception thrown here is only logged; result stays false and the method reports
            // notree below.
            result = tt.createTable(new ArrayList(), true);
        } catch (Exception exception) {
            log.error("Exception creating tree table " + tree, exception);
        } finally {
            // The TreeTable used only for creation is always destroyed, whether creation
            // succeeded, failed or threw.
            if (tt != null) {
                tt.destroy();
            }
        }

        if (result) {
            // On success the status carries the treeCreated code before cmdsuccess posts it.
            estatus.setError(ftErrors.treeCreated); //from table created
            cmdsuccess("createtree", params);
        } else
            cmdfailure("createtree", params, ftErrors.notree); //creation failure
        return result;
    }

    /**
     * Delete the indicated tree table.
     */
    public boolean deleteTree(String tree) {
        try {
            // Loads the tree table into dbt; any exception thrown here or below, including the
            // cast when the table is not a TreeTable, ends up in the catch as exceptionerr.
            dbt = newTable(tree, true, false, ftSysInfo.treetable, true);
            // Privilege level 8 is required twice: once against the system info table and again
            // against the tree table itself.
            if (!accEngine.hasprivs(8, app.getSysInfo())) {
                noprivs(app.getSysInfo().getName());
                return false;
            }
            if (!accEngine.hasprivs(8, dbt)) {
                noprivs(dbt.getName());
                return false;
            }

            if (!dbt.isGrabbed()) { //null table
                grabfail("deletetree", dbt.getName());
                return false;
            }
            
            TreeTable treedbt = (TreeTable)dbt;
            // If deleteTable fails, this method returns false without sending a report of its own.
            if (!treedbt.deleteTable(true)) {
                return false;
            }
            cmdsuccess("deletetree", params);
            return true;
        } catch (Exception e) {
            log.debug("Exception in deleteTree", e);
            cmdfailure("deletetree", params, ftErrors.exceptionerr);
            return false;
        }
    }

    /**
     * List the trees defined in SystemTrees.
     */
    public IList selectTrees(String tablename) {
        IList result = null;
        estatus.setCommand("listtrees");
        try {
            dbt = app.getSysInfo();
            // Selects system info rows whose system-table column is "tree"; when tablename is
            // given, a second condition on the table name column is added to the same expression.
            ConditionalExpression oConditionalExpression = dbt.condition(ftSysInfo.systemTable(), "tree", false);
            if (tablename != null) {
            	dbt.condition(oConditionalExpression, ftSysInfo.tablename(), tablename, true);
            }
            // A limit of -1 is passed, the same value every query in this class uses; on an
            // exception the result stays null and exceptionerr is reported.
            result = query("SystemTrees", dbt, null, oConditionalExpression, null, -1, true);
        } catch (Exception e) {
            cmdfailure("listtrees", params, ftErrors.exceptionerr);
        }

        return result;
    }

    /**
     * Get a node
     */
    public IList getNode(String tree, String node, boolean bJoin) {
        IList result = null;
        estatus.setCommand("getnode");
        try {
            // gettree both checks read privilege and leaves the tree in dbt; on failure it has
            // already reported, so this returns null.
            if (!gettree(tree, "getnode")) {
                return null;
            }
            if (!ftUtil.goodString(node)) {
                // An empty or missing node reports nonodetoget and returns null without any query.
                cmdfailure("getnode", null, ftErrors.nonodetoget);
            } else {
                TreeTable tdbt = (TreeTable)dbt;
                if (bJoin) {
                    String w = dbt.whereString(TreeTable.id(), node);
                    // The join needs the node's own classtype, classid and code to find the object
                    // table; if the node does not exist tr is null, the field access throws, and
                    // the catch reports exceptionerr.
                    TreeRecord tr = tdbt.getNodeRecord(node);
                    // The id clause is prefixed with the tree name so the join can tell tree
                    // columns from object-table columns.
                    result = dojoin(dbt, tree + "." + w, null, null,
                            tr.classtype, tr.classid, tr.code, -1);
                } else {
                    result = query(dbt.getName(), dbt, null, dbt.condition(TreeTable.id(), node,
                            false), null, -1, true);
                }
                // An empty result is reported as nonodetoget but is still returned to the caller.
                if ((result == null) || !result.hasData()) {
                    cmdfailure("getnode", params, ftErrors.nonodetoget);
                } else {
                    cmdsuccess("getnode", params);
                }
            }
        } catch (Exception exception) {
            log.error("Exception getting node " + node + " from tree " + tree, exception);
            cmdfailure("getnode", params, ftErrors.exceptionerr);
        }
        return result;
    }

    /**
     * Get the list of children of the indicated node.
     */
    public FSet getNodes(String tree, String rootIn, String nodeIn,
            String rankIn, String classtypeIn, String classidIn,
            String versionIn, String codeIn, String orderby,
            String where, String where2, int limit, int depth, int width,
            String tchild,
            boolean bJoin) {
        String classtype = null;
        String classid = null;
        String code = null;
        estatus.setCommand("getchildren");
        try {
            if (!gettree(tree, "getchildren")) {
                return null;
            }

            // A root holding a '%' wildcard becomes null here and then falls back to the default
            // parent, just like a missing root.
            String root = patchWherePart(rootIn);
            if (!ftUtil.goodString(root))
                root = TreeTable.defaultParent();

            // where is a comma-separated list of filter keys, not SQL. Each recognised key (nrank,
            // ncode, node, otype, oid, oversion) whose matching argument is non-null and has no
            // '%' adds a column clause joined with AND. For example where "otype,oid" with
            // classtypeIn "Page" and classidIn "12" builds the classtype clause for "Page", then "
            // AND ", then the classid clause for "12".
            if (where != null) {
                Vector v = ftUtil.arguments(where, ',');
                FStringBuffer bf = null;
                where = null;
                // In join mode no clause text is built and where stays null; only code, classtype
                // and classid are captured for dojoin, so the nrank, node and oversion keys have
                // no effect there.
                if (!bJoin) {
                    bf = new FStringBuffer();
                }

                // Rank and node values are only used in non-join mode, which is why they are kept
                // in locals rather than the method-wide variables.
                if (ftUtil.ItemInList("nrank", v)) {
                    if (rankIn != null) {
                        String rank = patchWherePart(rankIn);
                        if (!bJoin && rank != null) {
                            if (bf.length() > 0)
                                bf.append(" AND ");
                            bf.append(dbt.whereString(TreeTable.rank(), rank));
                        }
                    }
                }
                if (ftUtil.ItemInList("ncode", v)) {
                    if (codeIn != null) {
                        code = patchWherePart(codeIn);
                        if (!bJoin && code != null) {
                            if (bf.length() > 0)
                                bf.append(" AND ");
                            bf.append(dbt.whereString(TreeTable.code(), code));
                        }
                    }
                }
                if (ftUtil.ItemInList("node", v)) {
                    if (nodeIn != null) {
                        String node = patchWherePart(nodeIn);
                        if (!bJoin && node != null) {
                            if (bf.length() > 0)
                                bf.append(" AND ");
                            bf.append(dbt.whereString(TreeTable.id(), node));
                        }
                    }
                }

                if (ftUtil.ItemInList("otype", v)) {
                    if (classtypeIn != null) {
                        classtype = patchWherePart(classtypeIn);
                        if (!bJoin && classtype != null) {
                            if (bf.length() > 0)
                                bf.append(" AND ");
                            bf.append(dbt.whereString(TreeTable
                                    .classtype(), classtype));
                        }
                    }
                }

                if (ftUtil.ItemInList("oid", v)) {
                    if (classidIn != null) {
                        classid = patchWherePart(classidIn);
                        if (!bJoin && classid != null) {
                            if (bf.length() > 0)
                                bf.append(" AND ");
                            bf.append(dbt
                                    .whereString(TreeTable.classid(), classid));
                        }
                    }
                }

                if (ftUtil.ItemInList("oversion", v)) {
                    if (versionIn != null) {
                        String version = patchWherePart(versionIn);
                        if (!bJoin && version != null) {
                            if (bf.length() > 0)
                                bf.append(" AND ");
                            bf.append(dbt.whereString(TreeTable.classversion(),
                                    version));
                        }
                    }
                }

                if (!bJoin) {
                    where = bf.toString();
                }
            }

            String qwhere = null;
            // If no key matched, the built string is empty and is treated as no filter at all.
            if (where != null && !ftUtil.emptyString(where)) {
                qwhere = where;
            }

            // where2 is raw SQL text added as-is with AND; unlike the keyed values it is not
            // checked for '%' wildcards.
            if (where2 != null) {
                if (qwhere != null) {
                    qwhere += " AND ";
                    qwhere += where2;
                } else
                    qwhere = where2;
            }
            if (ftUtil.emptyString(qwhere))
                qwhere = null;

            TreeTable tdbt = (TreeTable)dbt;
            final FSet fset;
            // Depth 1 or a join asks only for direct children, that is rows whose parent id equals
            // root. Otherwise the tree walk in TreeTable.getNodes handles deeper levels.
            if (bJoin || (depth == 1)) {
                String w = tdbt.whereString(TreeTable.parentid(), root);
                // The row limit is raised to width when width is larger, so with limit 10 and
                // width 25 up to 25 children can be returned.
                if (width > limit) {
                    limit = width;
                }

                if (!bJoin) {
                    if (qwhere != null) {
                        qwhere += " AND " + w;
                    } else {
                        qwhere = w;
                    }
                    fset = cachedTableQuery(dbt, null,
                            qwhere, orderby, limit);
                }
                else {
                    // The join gets the parent clause and the raw where2; the keyed filters reach
                    // it only through classtype, classid and code.
                    fset = dojoin(dbt, w, where2, orderby,
                            classtype, classid, code, limit);
                }
            }
            else {
                IntStatus ierr = new IntStatus(0);
                if (qwhere != null) {
                    // The extra filter is handed to getNodes with a leading " AND ", so it must
                    // already be a complete condition.
                    qwhere = " AND " + qwhere;
                }

                fset = tdbt.getNodes(root,
                        orderby, qwhere, limit,
                        depth, width, tchild, ierr);
            }
            // A null or empty set reports nonodes, but the set itself is still returned; only an
            // exception returns null.
            if ((fset == null) || (fset.getRowCount() < 1)) {
                cmdfailure("getchildren", params, ftErrors.nonodes);
            } else {
                cmdsuccess("getchildren", params);
            }
            return fset;
        } catch (Exception e) {
            cmdfailure("getchildren", params, ftErrors.exceptionerr);
            return null;
        }
    }

    /**
     * Do the equivalent of grabrow on the tree table.
     */
    public IList findNode(String tree, String classtypeIn, String classidIn,
            String versionIn, String nparentid, String where, String orderby) {
        estatus.setCommand("findnode");
        IList result;
        try {
            // Tree lookup failures are reported under the command name passed here, not under
            // findnode.
            if (!gettree(tree, "getchildren")) {
                return null;
            }

            ConditionalExpression oConditionalExpression = null;
            // With where null the expression stays null and the query runs with no condition.
            if (where != null) {
                oConditionalExpression = new ConditionalExpression();
                Iterator iterator = ftUtil.arguments(new ArrayList(), where, ",").iterator();
                while (iterator.hasNext()) {
                    String sColumn = (String) iterator.next();
                    
                    // Each recognised key adds one condition to the shared expression; a value
                    // that is null or contains '%' simply adds no condition for that key.
                    if ("otype".equals(sColumn)) {
                        if (classtypeIn != null) {
                            String sType;
                            if ((sType = patchWherePart(classtypeIn)) != null) {
                                dbt.condition(oConditionalExpression, TreeTable
                                        .classtype(), sType, false);
                            }
                        }
                    } else
                        if ("oid".equals(sColumn)) {
                        if (classidIn != null) {
                            String sId;
                            if ((sId = patchWherePart(classidIn)) != null) {
                                dbt.condition(oConditionalExpression, TreeTable
                                        .classid(), sId, false);
                            }
                        }
                    } else
                        if ("oversion".equals(sColumn)) {
                        if (versionIn != null) {
                            String sVersion;
                            if ((sVersion = patchWherePart(versionIn)) != null) {
                                dbt.condition(oConditionalExpression, TreeTable
                                        .classversion(), sVersion, false);
                            }
                        }
                    } else
                        if ("nparentid".equals(sColumn)) {
                        if (nparentid != null) {
                            String sParentId;
                            if ((sParentId = patchWherePart(nparentid)) != null) {
                                dbt.condition(oConditionalExpression, TreeTable
                                        .parentid(), sParentId, false);
                            }
                        }
                    } else {
						// Unrecognised keys are logged and skipped rather than failing the
						// command.
						log.warn(new StringBuilder().append("Invalid column ").append(sColumn).append(" specified in where for ").append("findnode").append(" on table ").append(tree).toString());
					}
                }
            }
            // The query names the table by the caller's tree string and reuses dbt, which gettree
            // set above.
            result = query(tree, dbt, null, oConditionalExpression, orderby, -1, true);
                    
            if ((result != null) && result.hasData()) {
                cmdsuccess("findnode", params);
            } else {
                cmdfailure("findnode", params, ftErrors.nonodes);
            }

        } catch (Exception exception) {
            log.error("Exception in findnode on table " + tree, exception);
            cmdfailure("findnode", params, ftErrors.exceptionerr);
            result = null;
        }
        return result;
    }

    /**
     * Adds a child node under parent and, on success, appends the new row to ts; ts must not be
     * null.
     */
    public boolean addNode(String tree, String parent, String classtype,
            String classid, String rank, String code, String version,
            String nid, TreeSet ts) {
        estatus.setCommand("addchild");
        boolean bRes = false;
        try {
            dbt = newTable(tree, true, false, ftSysInfo.treetable, true);
            // Adding needs privilege level 2 on the tree table itself, checked before the grab
            // test.
            if (!accEngine.hasprivs(2, dbt)) {
                noprivs(dbt.getName());
                return false;
            }

            if (!dbt.isGrabbed()) { //null table
                grabfail("addchild", tree);
                return false;
            }

            TreeTable tdbt = (TreeTable)dbt;
            if (!dbt.isGrabbed()) {
                grabfail("addchild", dbt.getName());
                return false;
            }

            // A missing parent means the node goes under the default parent, and a missing rank
            // becomes "1".
            if (!ftUtil.goodString(parent))
                parent = TreeTable.defaultParent();
            if (!ftUtil.goodString(rank))
                rank = "1";
            
            // addNodeToNode returns the new node's id, or null on failure; that id becomes the
            // first value of the row added to ts.
            String s = tdbt.addNodeToNode(parent, classtype, classid, rank,
                    code, version, nid);
            if (s != null) {
                cmdsuccess("addchild", params);
                ts.addRow(s, parent, classtype, classid, rank, code, version);
                bRes = true;
            } else {
                cmdfailure("addchild", params, ftErrors.dberror);
            }
        } catch (Exception e) {
            cmdfailure("addchild", null, ftErrors.exceptionerr);
        }

        return bRes;
    }

    public FSet getParent(String tree, String node) {
        estatus.setCommand("getparent");
        // An empty TreeSet is created up front so the bad-parameter path and some failure paths
        // return an empty set instead of null.
        TreeSet ts = new TreeSet(app, -1);

        if (!ftUtil.goodString(node)) {
            cmdfailure("getparent", params, ftErrors.badparams);
            // Bad input returns the empty set, while a failed tree lookup below returns null.
            return ts;
        }

        try {
            if (!gettree(tree, "getparent")) {
                return null;
            }

            TreeTable fdbt = (TreeTable)dbt;
            TreeRecord tr = fdbt.getNodeRecord(node);
            if (tr != null) {
                // A parent id of "0" means the node has no parent row to fetch, so the method
                // reports treebadparent and returns null.
                if (tr.parentid.equals("0")) {
                    cmdfailure("getparent", params, ftErrors.treebadparent);
                    return null;
                } else {
                    // A parent id that matches no row gives an empty set: this is reported as
                    // treebadparent, and that empty set is returned.
                    ts = fdbt.getNode(tr.parentid);
                    if (ts != null) {
                        if (ts.getRowCount() > 0) {
                            cmdsuccess("getparent", params);
                        }
                        else {
                            //parent with invalid id
                            cmdfailure("getparent", params, ftErrors.treebadparent);
                        }
                    } else {
                        cmdfailure("getparent", params, ftErrors.dberror);
                    }
                }
            } else {
                // A node that does not exist reports norows and returns the initial empty set.
                cmdfailure("getparent", params, ftErrors.norows);
            }
        } catch (Exception e) {
            cmdfailure("getparent", params, ftErrors.exceptionerr);
        }
        return ts;
    }

    public boolean deleteNode(String tree, String node) {
        boolean bRes = false;
        estatus.setCommand("delchild");
        TreeTable fdbt = null;
        try {
            dbt = newTable(tree, true, false, ftSysInfo.treetable, true);
            // Deleting a node needs privilege level 8 on the tree table.
            if (!accEngine.hasprivs(8, dbt)) {
                noprivs(dbt.getName());
                return false;
            }
            if (!dbt.isGrabbed()) { //null table; error message displayed
                grabfail("deletetree", tree);
                return false;
            }
            fdbt = (TreeTable)dbt;

            //first make sure it's in the tree (sql parser will treat
            //an attempt to delete row 0 as a fragment deletion).
            if (!verifyNodeInTree(node, fdbt)) {
                cmdfailure("delchild", params, ftErrors.nonodes);
            } else {
                // The delete runs inside a transaction block; any exception from the block is
                // wrapped in TransactionAbortException, which the outer catch reports as
                // exceptionerr.
                TransactionBlock block = TransactionBlockFct.newTransactionBlock();
                _deleteNodeTx objTx = new _deleteNodeTx(fdbt, node);
        		block.add(objTx);
        		try {
        			block.execute();
        		} catch (Exception e) {
        			throw new TransactionAbortException(e);
        		}
                // The unit stores deleteNode's result in status, so the outcome is read back from
                // it after the block runs.
                if (bRes = objTx.status) {
                    cmdsuccess("delchild", params);
                } else {
                    cmdfailure("delchild", params, ftErrors.dberror);
                }
             }
        } catch (Exception e) {
            cmdfailure("delchild", params, ftErrors.exceptionerr);
        }
        return bRes;
    }

	/**
	 * Transaction unit holding the table and node id for deleteNode; status stays false until
	 * execute runs and records the delete result.
	 */
	private class _deleteNodeTx implements TransactionUnit {
		private boolean status = false;
		private TreeTable fdbt;
		private String node;
		public _deleteNodeTx(TreeTable fdbt, String node) {
			this.fdbt = fdbt;
			this.node = node;
        }
		public void execute() throws TransactionAbortException {
			status = fdbt.deleteNode(node);
		}
	}
	
    /**
     * Verify that the path passed in is in fact a path to the
     * indicated node. We walk the tree, not validating the synchronization
     * between tree and element.
     */
    public boolean verifyPathToNode(String tree, String pathToCheck) {
        
        try {
            // The path is a colon-separated list of node ids from the top down, such as
            // "0:5:9:12"; a leading "0:" is dropped, giving the list 5, 9, 12 with 12 as the
            // target node.
            if (pathToCheck.startsWith("0:")) {
                pathToCheck = pathToCheck.substring(2);
            }
            Vector v = ftUtil.arguments(pathToCheck, ':');
            int vsize = v.size();
            if (vsize < 1) {
                return false;
            }
            
            String child = (String)v.elementAt(vsize - 1);
            if (!ftUtil.goodString(child)) {
                return false;
            }
            
            // The lookup is quiet (bStatus false), so verification does not post nodepath success
            // or failure; a null result throws on the next call and ends in the catch, which
            // returns false.
            FSet fs = pathToNode(tree, child, false);
            // vsize now indexes the element just before the target. Row 1 of the path set is
            // compared with it, and later rows with earlier elements. For "5:9:12" row 1 must be 9
            // and row 2 must be 5.
            vsize -= 2;
            int nrows = fs.getRowCount();
            int row = 1;
            
            int i;
            for(i = vsize; (i >= 0) && (row <= nrows); i--, row++) {
                fs.setRow(row);
                String n1 = (String)v.elementAt(i);
                String n2 = fs.getStringValue(TreeTable.id());
                if (!n1.equals(n2)) {
                    return false;
                }
            }
            
            // Leftover rows mean the real path is longer than the one given.
            if (row <= nrows) {
                return false;
            }
            
            // Leftover path elements mean the given path is longer than the real one; a
            // single-element path passes only when the lookup returns no rows.
            if (i >= 0) {
                return false;
            }
            return true;
        } catch (Exception e) { 
            //suppress exceptions during verification.
        }
        return false;
    }
    
    public FSet pathToNode(String tree, String node) {
        return pathToNode(tree, node, true);
    }
    /**
     * With bStatus false no nodepath success or failure is posted, though gettree can still report
     * privilege or grab failures.
     */
    FSet pathToNode(String tree, String node, boolean bStatus) {
        estatus.setCommand("nodepath");
        TreeSet ts = null;
        try {
            if (!gettree(tree, "nodepath")) {
                return null;
            }
            TreeTable fdbt = (TreeTable)dbt;
            // TreeTable.pathToNode builds the set; a null set is reported as dberror when status
            // is on.
            ts = fdbt.pathToNode(node);
            if (bStatus) {
                if (ts != null) {
                    cmdsuccess("nodepath", params);
                } else {
                    cmdfailure("nodepath", params, ftErrors.dberror);
                }
            }
        } catch (Exception e) {
            if (bStatus) {
                cmdfailure("nodepath", params, ftErrors.exceptionerr);
            }
        }
        return ts;
    }

    /**
     * Copy and move share moveWorker; passing a TreeSet is what makes the worker copy, and copied
     * rows are added to ts.
     */
    public boolean copyNode(String tree, String node, String newtree,
            String parentnode, String nrank, TreeSet ts) {

        if (!ftUtil.goodString(newtree) || !ftUtil.goodString(node)) {
            cmdfailure("copychild", params, ftErrors.badparams);
            return false;
        }

        return moveWorker(tree, node, newtree, parentnode, nrank, ts);
    }

    public boolean moveNode(String tree, String node, String newtree,
            String parentnode, String nrank) {

        // Both copy and move require a non-empty target tree name, so moveWorker's same-tree
        // branch runs here only when newtree equals tree.
        if (!ftUtil.goodString(newtree) || !ftUtil.goodString(node)) {
            //one or more arguments are null or empty
            cmdfailure("movechild", params, ftErrors.badparams);
            return false;
        }
        return moveWorker(tree, node, newtree, parentnode, nrank, null);
    }

    boolean moveWorker(String tree, String node, String newtree,
            String parentnode, String nrank, TreeSet ts) {
        // The command name used for every report comes from whether ts was given: null means move,
        // non-null means copy.
        String cmd = (ts == null) ? "movechild" : "copychild";
        estatus.setCommand(cmd);
        ftDBTable newdbt = null;
        boolean bRes = false;
        TreeTable fdbt = null;
        // With no target tree, no rank and no parent there is nothing to change, so the request is
        // rejected before any table is opened.
        if (!ftUtil.goodString(newtree) && !ftUtil.goodString(nrank)
                && !ftUtil.goodString(parentnode)) {
            // no where to move to
            cmdfailure(cmd, params, ftErrors.badparams);
            return bRes;
        }

        // dbt is cleared first so that the finally block never destroys a table left over from an
        // earlier call if loading fails here.
        dbt = null;

        try {
            // Uses an uncached table instance, which the finally block destroys on every exit.
            dbt = uncachedNewTable(tree);
            if (!accEngine.hasprivs(3, dbt)) {
                noprivs(dbt.getName());
                return false;
            }
            if (!dbt.grab()) {
                grabfail(cmd, tree);
                return false;
            }
            fdbt = (TreeTable)dbt;

            // moving or copying inside the same tree
            if (!ftUtil.goodString(newtree) || newtree.equals(tree)) {
                FTValList valList = new FTValList();
                if (ftUtil.goodString(parentnode)) {
                    // A new parent must exist in this tree; the default parent always passes this
                    // check.
                    if (!verifyNodeInTree(parentnode, fdbt)) {
                        //new parent doesn't exist in this table
                        cmdfailure(cmd, params, ftErrors.treebadparent);
                        return bRes;
                    }
                    valList.setValString(TreeTable.parentid(), parentnode);
                }

                if (ftUtil.goodString(nrank)) {
                    valList.setValString(TreeTable.rank(), nrank);
                }

                // The tree stays locked until the finally block unlocks it after the update or
                // copy.
                fdbt.lockTree();

                if (ts == null) { // move
                    if (!fdbt.updateTreeRow(node, valList)) {
                        cmdfailure(cmd, params, ftErrors.dberror);
                        return bRes;

                    }
                    // copy; the source tree and
                    // the new tree are the same
                } else {
                    if (!fdbt.moveCopyNode(node, fdbt, parentnode,
                            nrank, ts)) {
                        cmdfailure(cmd, params, ftErrors.dberror);
                        return bRes;
                    }
                }
                bRes = true;
                cmdsuccess(cmd, params);
                return bRes;
            }
            // else new tree explicitly specified; see if it exists
            else {
                newdbt = uncachedNewTable(newtree);
                // Across trees, the caller needs privilege level 4 on the target and level 8 on
                // the source, for copies as well as moves.
                if (!accEngine.hasprivs(4, newdbt)) {
                    noprivs(newdbt.getName());
                    return false;
                }
                
                if (!accEngine.hasprivs(8, dbt)) {
                    noprivs(dbt.getName());
                    return false;
                }

                if (!newdbt.grab()) {
                    grabfail(cmd, newtree);
                    return false;
                }

                if (ftUtil.goodString(parentnode)) {
                    if (!verifyNodeInTree(parentnode, (TreeTable)newdbt)) {
                        // new parent doesn't exist in this table
                        cmdfailure(cmd, params, ftErrors.treebadparent);
                        return bRes;
                    }
                } else {
                    // Unlike the same-tree branch, a missing parent here becomes the default
                    // parent of the target tree.
                    parentnode = TreeTable.defaultParent();
                }

                // Both trees are locked before the node is transferred, and both are unlocked in
                // the finally block.
                fdbt.lockTree();
                ((TreeTable)newdbt).lockTree();

                if (fdbt.moveCopyNode(node, (TreeTable)newdbt, parentnode, nrank, ts)) {
                    bRes = true;
                    cmdsuccess(cmd, params);
                    return bRes;
                } else {
                    cmdfailure(cmd, params, ftErrors.dberror);
                    return bRes;
                }
            }
        } catch (Exception e) {
            cmdfailure(cmd, params, ftErrors.exceptionerr);
            bRes = false;
            return bRes;
        } finally {
            // Cleanup runs on every return path: unlock and destroy the target if it was loaded,
            // unlock the source whenever fdbt was assigned, and destroy the source table.
            if (fdbt != null) {
                fdbt.unlockTree();
            }
            if (newdbt != null) {
                ((TreeTable)newdbt).unlockTree();
                newdbt.destroy();
            }
            if (dbt != null)
                dbt.destroy();
        }
    }

    /**
     * Updates the given columns of one node row, optionally validating the new object reference
     * first; empty arguments leave their columns unchanged.
     */
    public boolean setobject(String tree, String node, String root,
            String classtype, String classid, String code, String version,
            String rank, boolean bValidate) {
        TreeTable fdbt = null;
        boolean bRes = true;
        try {
            dbt = newTable(tree, true, false, ftSysInfo.treetable, true);
            // Updating needs privilege level 2 on the tree table.
            if (!accEngine.hasprivs(2, dbt)) {
                noprivs(dbt.getName());
                return false;
            }

            if (!dbt.isGrabbed()) { //null table
                grabfail("setobject", tree);
                return false;
            }

            if (bValidate) {
                // Validation checks only the object type and id carried by this record.
                TreeRecord tr = new TreeRecord(node, null, classtype, classid,
                        null, code, version);
                bRes = validatenode(fdbt, tr);
            } else
                bRes = true;

            if (bRes) {
                // bRes now tracks whether any column was supplied; for example, passing only rank
                // "3" builds a one-column update of the rank.
                bRes = false;
                FTValList valList = new FTValList();
                if (ftUtil.goodString(classtype)) {
                    valList.setValString(TreeTable.classtype(), classtype);
                    bRes = true;
                }
                if (ftUtil.goodString(classid)) {
                    valList.setValString(TreeTable.classid(), classid);
                    bRes = true;
                }

                if (ftUtil.goodString(root)) {
                    valList.setValString(TreeTable.parentid(), root);
                    bRes = true;
                }
                if (ftUtil.goodString(code)) {
                    valList.setValString(TreeTable.code(), code);
                    bRes = true;
                }

                if (ftUtil.goodString(version)) {
                    valList.setValString(TreeTable.classversion(), version);
                    bRes = true;
                }

                if (ftUtil.goodString(rank)) {
                    valList.setValString(TreeTable.rank(), rank);
                    bRes = true;
                }

              
                // Without a node id there is no row to update, so the request is rejected as
                // badparams however many columns were given.
                if (!ftUtil.goodString(node)) {
                    //null or empty node
                    bRes = false;
                }

                if (bRes) { //should only update something
                    fdbt = (TreeTable)dbt;
                    // Locked only when an update will really run; the finally block unlocks only
                    // if fdbt was set here.
                    fdbt.lockTree();
                    if (!fdbt.updateTreeRow(node, valList)) {
                        cmdfailure("setobject", params, ftErrors.dberror);
                    } else {
                        cmdsuccess("setobject", params);
                        bRes = true;
                    }
                } else {
                    cmdfailure("setobject", params, ftErrors.badparams);
                }
            } else
                cmdfailure("setobject", params, ftErrors.badparams);
        } catch (Exception e) {
            cmdfailure("setobject", params, ftErrors.exceptionerr);
            return false;
        } finally {
            if (fdbt != null) {
                fdbt.unlockTree();
            }
        }
        return bRes;
    }

    @Override
    public void cmdfailure(String cmd, FTValList list, int error) {
        if (bPost) {
            super.cmdfailure(cmd, list, error);
        } else {
            estatus.setReason("Command failed:" + cmd);
            estatus.setParams(params);
            estatus.setError(error);

            app.setError(error);
            app.getValOut().setValString("errno", app.param("errno"));
            log.debug("CMDFAILURE " + estatus.getString());
        }
    }

    @Override
    public void cmdsuccess(String cmd, FTValList list) {
        // With posting off, success is silent and leaves the status unchanged.
        if (bPost) {
            super.cmdsuccess(cmd, list);
        }
    }

    @Override
    protected void noprivs(String sTable) {
        if (bPost) {
            super.noprivs(sTable);
        } else {
            app.setError(ftErrors.noprivs);
            app.getValOut().setValString("errno", app.param("errno"));
        }
    }

    /**
     * Determine if the indicated parentnode is a valid node in
     * the table represented by this TreeTable.
     */
    boolean verifyNodeInTree(String parentnode, TreeTable tbt) {
        if (!parentnode.equals(TreeTable.defaultParent())) {
            TreeRecord tr = tbt.getNodeRecord(parentnode);
            return (tr != null);
        } else
            return true;
    }

    /**
     * Looks up the node in the named tree and validates it; any exception, including a failed
     * lookup, returns false without a report from this method.
     */
    public boolean validatenode(String tree, String node, int depth) {
        estatus.setCommand("validatenode");
        try {
            if (!gettree(tree, "validatenode")) {
                return false;
            }
            TreeTable fdbt = (TreeTable)dbt;

            TreeRecord tr = fdbt.getNodeRecord(node);
            return validatenode(fdbt, tr);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Checks that the record's classtype names a grabbed object table (a TreeTable or
     * ObjectCatalog) and, when a classid is set, that a row with that key exists there. An empty
     * classtype returns false without a report, while an empty classid with a valid classtype
     * passes.
     */
    boolean validatenode(TreeTable fdbt, TreeRecord tr) {
        boolean bRes = false;
        ObjectCatalog oc = null;
        TreeTable indirectTree = null;
        try {
            if (ftUtil.goodString(tr.classtype)) {
                // The local dbt shadows the field, so validation does not replace the tree table
                // held by the engine.
                ftDBTable dbt = newTable(tr.classtype, true, false, ftSysInfo.objecttable, true);

                if ((dbt != null) && dbt.isGrabbed()) {
                    if (dbt instanceof TreeTable)
                        indirectTree = (TreeTable)dbt;
                    else
                        oc = (ObjectCatalog)dbt;
                    bRes = true;
                } else {
                    cmdfailure("validatenode", params, ftErrors.unknownobjclass); //table not grabbed
                }
            }

            if (bRes && ftUtil.goodString(tr.classid)) {
                String id;
                if (oc != null) {
                    String key = oc.getKey();
                    // Reads the key column where the key equals classid; a null result means no
                    // such object, and failure code -114 is reported.
                    id = oc.valueFromCol(key, oc.condition(key, tr.classid, false));
                } else {
                    String key = indirectTree.getKey();
                    id = indirectTree.valueFromCol(key, indirectTree.condition(key, tr.classid, false));
                }
                if (id == null) {
                    cmdfailure("validatenode", params, -114);
                    bRes = false;
                }
            }
        } catch (Exception e) {
            cmdfailure("validatenode", params, ftErrors.exceptionerr);
            bRes = false;
        }
        // Success is posted only when every check passed.
        if (bRes) {
            cmdsuccess("validatenode", params);
        }
        return bRes;
    }

    /**
     * Grab the indicated table. The table must be a TreeTable or there will be
     * a failure added to the error record. Set dbt to the TreeTable if
     * successful.
     */
    private final boolean gettree(String tree, String cmd) {
        try {
            dbt = newTable(tree, false, false, ftSysInfo.treetable, true);
            if (!accEngine.hasprivs(1, dbt)) {
                noprivs(dbt.getName());
                return false;
            }
        } catch (Exception e) {
            cmdfailure(cmd, null, ftErrors.exceptionerr);
            return false;
        }

        // The name must be registered as a catalog and the loaded table must be a TreeTable;
        // otherwise the failure is reported as a grab failure under cmd.
        if (!(app.getSysInfo().IsCatalog(tree)) || !(dbt instanceof TreeTable)) {
            grabfail(cmd, tree); //bad table name or not a tree
            return false;
        } else {
            return true;
        }
    }

    private FSet dojoin(ftDBTable tree, String nwhere, String userwhere,
            String orderby, String classtype, String classid, String code,
            int limit) {
        // classtype names the object table to join with; it must load and report itself as an
        // object table, or unknownobjclass is reported and null returned.
        ftDBTable oc = newTable(classtype, false, false, ftSysInfo.objecttable, true);
        if ((oc == null) || !oc.object()) {
            cmdfailure("selectrow(s)", params, ftErrors.unknownobjclass);
            return null;
        }
        // The application's current results marker is saved before the join and restored after it,
        // so the caller keeps its own current results.
        String curResults = app.curResults();
        TreeTable tdbt = (TreeTable)tree;
        FSet frs = tdbt.dojoin((ObjectCatalog)oc, nwhere, userwhere, orderby,
                code, limit, classid);
        app.restoreResults(curResults);

        return frs;
    }

    /**
     * Reject values containing a '%' wildcard by returning null.
     */
    private final String patchWherePart(String s) {
        // null passes through unchanged; since callers treat null as no filter, a value such as
        // "Pa%" silently removes that filter instead of failing the command.
        if (s == null)
            return null;
        if (s.indexOf('%') != -1)
            return null;
        return s;
    }
}
