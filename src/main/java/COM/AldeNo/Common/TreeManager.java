/*
 * Runs one tree command per request, named by cmd(). processCmd resets its option fields, maps the
 * command through the static hash to a code, and creates the TreeEngine if needed. It loads
 * request parameters into fields and into params, checks that the named table is a tree, and calls
 * the matching TreeEngine method. respond then either hands the resulting list to the parent
 * (shared mode) or streams it as a table. execute wraps this, borrowing the parent's results
 * buffer when shared and reporting any exception as failure code -108.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CS.IList;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Tree.TreeEngine;
import COM.AldeNo.Tree.TreeSet;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class TreeManager extends ftAppLogic {
	/**
	 * Created on the first processCmd and reused after that; checkTree and loadParams report
	 * failures through it, so they depend on it already being set.
	 */
	TreeEngine treeEngine = null;
	/**
	 * Holds the non-empty values copied by loadParams, and is passed to the engine and to every
	 * failure report; entries are overwritten but not cleared here, so a value from an earlier
	 * indexed row stays when a later row leaves it empty.
	 */
	FTValList params = new FTValList();
	/**
	 * Command codes used as the values of hash and the switch cases in processCmd; all are
	 * positive, so the -1 that processCmd starts with means no match.
	 */
	static final int treegetchildren = 1;
	static final int delchild = 2;
	static final int addchild = 3;
	static final int delchildren = 4;
	static final int addchildren = 5;
	static final int createtree = 6;
	static final int deletetree = 7;
	static final int selecttrees = 8;
	static final int path = 9;
	static final int verifypath = 10;
	static final int treemovechild = 11;
	static final int treemovechildren = 12;
	static final int treecopychild = 13;
	static final int treegetparent = 14;
	static final int treesetobject = 15;
	static final int treevalidatenode = 16;
	static final int treegetnode = 17;
	static final int treefindnode = 18;

	/**
	 * Filled once in the static block and only read afterwards; the request names differ from some
	 * constant names, e.g. "listtrees" gives selecttrees and "nodepath" gives path.
	 */
	static final Map hash = new HashMap();

	String tree, newtree, orderby, rank, twhere, twhere2;
	String root, node, ctype, cid, code, tchild, version, nid, nparentid;
	/**
	 * A value of -1 means no limit; processCmd resets these to their defaults before each command.
	 */
	int tlimit, tdepth, twidth;
	String tnpath = null;
	boolean bValidate;
	boolean bJoin;
	String cmdstr;

	static {
		hash.put("getparent", new Integer(treegetparent));
		hash.put("getnode", new Integer(treegetnode));
		hash.put("getchildren", new Integer(treegetchildren));
		hash.put("addchild", new Integer(addchild));
		hash.put("delchild", new Integer(delchild));
		hash.put("createtree", new Integer(createtree));
		hash.put("deletetree", new Integer(deletetree));
		hash.put("listtrees", new Integer(selecttrees));
		hash.put("nodepath", new Integer(path));
		hash.put("verifypath", new Integer(verifypath));
		hash.put("movechild", new Integer(treemovechild));
		hash.put("copychild", new Integer(treecopychild));
		hash.put("addchildren", new Integer(addchildren));
		hash.put("delchildren", new Integer(delchildren));
		hash.put("movechildren", new Integer(treemovechildren));
		hash.put("setobject", new Integer(treesetobject));
		hash.put("validatenode", new Integer(treevalidatenode));
		hash.put("findnode", new Integer(treefindnode));
	}

	/** Constructor for TreeManager, calls super() */
	public TreeManager(IFTRequest rqo) {
		super(rqo);
	}

	/** Constructor for TreeManager, calls super() */
	public TreeManager(ftAppLogic app) {
		super(app);
	}

	/** Returns our name, when called from within the Content Server context */
	@Override
	public final String alias() {
		return ("TreeManager");
	}

	/** The necessary processing occurs when this function is called */
	@Override
	public void execute() {
		boolean error = false;
		StringBuffer saveResults = null;

		// In shared mode the parent's buffer is used as this object's results: its old contents
		// are saved and it is emptied, so only this command's output is copied into "cshttp"
		// before the saved text is restored.
		if (isShared) {
			saveResults = new StringBuffer(parent.results.toString());
			parent.results.setLength(0);
			results = parent.results;
		}

		try {
			// The first call on an instance runs init; later calls on the same instance only
			// reinit.
			if (!bInited) {
				if (!init()) {
					addToResults("Error in property file.");
					throw new Exception("Init failure!");
				}
			} else
				reinit();

			if (getGenericLog().isDebugEnabled())
				logInput();
			checkLogin();

			processCmd();
		} catch (Exception e) {
			// Any exception, including an unknown command or a non-numeric limit, depth or width,
			// ends here. It is reported as -108 if the engine exists and selects the error page.
			if (treeEngine != null)
				treeEngine.cmdfailure(cmdstr, params,
						-108);
			error = true;
		}

		if (!isShared)
			wrapperPage(error ? "formerror.html" : "formbase.html");

		closeConnections();

		if (isShared) {
			valOut.setValString("cshttp", parent.results.toString());
			parent.results = saveResults;
		}
	}

	/**
	 * Calls respond(String, IList) after converting the FSet into an IList and
	 * giving it a name.
	 */
	private final IList respond(String tree, FSet fset) {
		// Converts the set into a list named after the tree through addQuery. A null set or an
		// exception, which is logged, gives null.
		IList result = null;
		if (fset != null)
			try {
				result = respond(tree, addQuery(tree, fset, treeEngine
						.getTable(), -1, null));
			} catch (Exception exception) {
				getGenericLog().error(
						"Exception processing TreeManager response for tree "
								+ tree + ": " + exception);
			}

		return (result);
	}

	/**
	 * Handle shared calls to TreeManager in a shared fashion, otherwise send
	 * out a webpage.
	 */
	private final IList respond(String sTree, IList oIList) {
		// Shared mode replaces any query of the same name and hands the list to the parent under
		// sTree. Otherwise pending text is flushed before the list is written as a table, so
		// output stays in order.
		if (oIList != null)
			try {
				if (isShared) {
					removeQuery(oIList.getName());
					parent.addQuery(sTree, oIList);
				} else {
					streamResult(results.toString());
					results.setLength(0);
					PrintWriter oPrintWriter = new PrintWriter(new CSWriter(
							this));
					treeEngine.dumpIListAsTable(oIList, true, false,
							oPrintWriter);
					oPrintWriter.close();
				}
			} catch (Exception exception) {
				getGenericLog().error(
						"Exception processing Tree Manager response: "
								+ exception);
			}

		return (oIList);
	}

	String getParam(String n, int index) {
		// An index below zero means no suffix, e.g. ("node", -1) reads "node" and ("node", 2)
		// reads "node2".
		String digit = ((index < 0) ? "" : Integer.toString(index));
		return param(n + digit);
	}

	/**
	 * count -1 also loads the command-wide options: tree name, filters and numeric limits. Every
	 * call loads the per-row values, suffixed by count. Returns false only when join is set with a
	 * depth other than 1, after reporting badparams.
	 */
	boolean loadParams(int count) {
		String temp;
		Integer ii;
		if (count == -1) {
			tree = param("treename");
			newtree = param("newtreename");
			orderby = param("orderby");
			twhere = param("where");
			twhere2 = param("where2");
			tnpath = param("npath");
			tchild = param("fromchild"); // def null for false
			bJoin = "true".equals(param("join"));
			bValidate = "true".equals(param("validatenode"));
			temp = param("limit");
			if (Utilities.goodString(temp)) {
				ii = new Integer(temp);
				tlimit = ii.intValue();
				// Any negative limit becomes -1, e.g. "-5" gives -1, so no limit.
				if (tlimit < 0)
					tlimit = -1;
			} else {
				tlimit = -1;
			}
			temp = param("depth");
			if (Utilities.goodString(temp)) {
				ii = new Integer(temp);
				tdepth = ii.intValue();
				if (bJoin && tdepth != 1) {
					treeEngine.cmdfailure(cmd() + " "
							+ "Depth must be set to 1 if join is true", params,
							ftErrors.badparams);
					return false;
				}
			} else {
				tdepth = 1;
			}
			temp = param("width");
			if (Utilities.goodString(temp)) {
				ii = new Integer(temp);
				twidth = ii.intValue();
				// A width below 1, e.g. "0", becomes -1.
				if (twidth < 1)
					twidth = -1;
			} else {
				twidth = -1;
			}
		}
		// root and nparentid both come from the "nparentid" parameter.
		root = getParam("nparentid", count);
		node = getParam("node", count);
		rank = getParam("nrank", count);
		ctype = getParam("otype", count);
		cid = getParam("oid", count);
		code = getParam("ncode", count);
		version = getParam("oversion", count);
		nparentid = getParam("nparentid", count);
		nid = getParam("nid", count);

		if (tree != null && ftUtil.goodString(tree))
			params.setValString("treename", tree);
		if (newtree != null && ftUtil.goodString(newtree))
			params.setValString("newtreename", newtree);
		if (orderby != null && ftUtil.goodString(orderby))
			params.setValString("orderby", orderby);
		if (root != null && ftUtil.goodString(root))
			params.setValString("nparentid", root);
		if (ctype != null && ftUtil.goodString(ctype))
			params.setValString("otype", ctype);
		if (cid != null && ftUtil.goodString(cid))
			params.setValString("oid", cid);
		if (code != null && ftUtil.goodString(code))
			params.setValString("ncode", code);
		if (rank != null && ftUtil.goodString(rank))
			params.setValString("nrank", rank);
		if (twhere != null && ftUtil.goodString(twhere))
			params.setValString("where", twhere);
		if (version != null && ftUtil.goodString(version))
			params.setValString("oversion", version);

		return (true);
	}

	/**
	 * trying to set results to a known size, start at the begining of the
	 * stringbuffer. Used by outsiders for paging through result set.
	 */
	public void resetResults() {
		results.setLength(0);
	}

	/**
	 * The work horse of TreeManager. Based on the command passed in, the
	 * respective action is performed.
	 */
	public void processCmd() throws Exception {
		int key = -1;

		// The fields persist across calls on the same instance, so the defaults must be reset
		// before loadParams reads the new request.
		tlimit = -1;
		tdepth = 1;
		twidth = -1;
		bValidate = false;
		bJoin = false;
		cmdstr = cmd();

		try {
			// An unknown name makes hash.get return null, and the unboxing throws; the catch
			// leaves key at -1.
			key = ((Integer) hash.get(cmdstr)).intValue();
		} catch (Exception e) {
		}

		if (key < 0) {
			addToResults("<br>Unrecognized command. " + cmdstr);
			throw new Exception("No key in hash");
		}

		if (treeEngine == null) {
			treeEngine = new TreeEngine(this, accEngine);
		}

		treeEngine.setParams(params);

		int index = -1;
		if (!loadParams(index))
			// this occurs if the client filed an incorrect param on a call
			return;

		// collects the nodes touched by set operations
		TreeSet ts = new TreeSet(this, -1);

		IList oIList = null;
		switch (key) {
		case treegetchildren:
			if (!checkTree(tree)) {
				return;
			}
			oIList = treeEngine.getNodes(tree, root, node, rank, ctype, cid,
					version, code, orderby, twhere, twhere2, tlimit, tdepth,
					twidth, tchild, bJoin);

			respond(tree, oIList);

			break;
		case delchild:
			if (!checkTree(tree)) {
				return;
			}
			treeEngine.deleteNode(tree, node);

			break;
		case addchild:
			if (!checkTree(tree)) {
				return;
			}

			if (treeEngine.addNode(tree, root, ctype, cid, rank, code, version,
					nid, ts))
				respond(tree, ts);

			break;
		case delchildren:
			if (!checkTree(tree)) {
				return;
			}

			// Reads node0, node1 and so on until the first empty name; each delete's result is
			// ignored, so one failed delete does not stop the rest.
			while (true) {
				loadParams(++index);

				if (!ftUtil.goodString(node))
					break;

				if (!treeEngine.deleteNode(tree, node))
					;
			}

			break;
		case addchildren:
			if (!checkTree(tree)) {
				return;
			}

			// Reads nparentid0, nparentid1 and so on, e.g. with rows 0 and 1 given, it adds two
			// nodes and stops at index 2. A missing nparentid0 is reported as badparams under
			// "setobject". A failed add also stops the loop, and the nodes added so far are still
			// returned.
			while (true) {
				loadParams(++index);

				if (!ftUtil.goodString(root)) {
					if (index == 0)
						treeEngine.cmdfailure("setobject", params,
								ftErrors.badparams);
					break;
				}

				if (!treeEngine.addNode(tree, root, ctype, cid, rank, code,
						version, nid, ts))
					break;
			}

			respond(tree, ts);

			break;
		case createtree:
			// Not passed through checkTree, since the tree table does not exist yet.
			treeEngine.createTree(tree);

			break;
		case deletetree:
			if (!checkTree(tree)) {
				return;
			}

			treeEngine.deleteTree(tree);

			break;
		case selecttrees:
			oIList = treeEngine.selectTrees(tree);

			// Answers under the fixed name "SystemTrees", since no single tree owns the result.
			respond("SystemTrees", oIList);

			break;
		case path:
			if (!checkTree(tree)) {
				return;
			}

			oIList = treeEngine.pathToNode(tree, node);
			respond(tree, oIList);

			break;
		case verifypath:
			if (!checkTree(tree)) {
				return;
			}

			if (treeEngine.verifyPathToNode(tree, tnpath))
				treeEngine.cmdsuccess("verifypath", params);
			else
				treeEngine.cmdfailure("verifypath", params,
						ftErrors.treepathnotvalid);

			break;
		case treemovechild:
			if (!checkTree(tree)) {
				return;
			}

			// The target tree is checked only when it is given and differs from the source.
			if (ftUtil.goodString(newtree) && (newtree.compareTo(tree) != 0) && !checkTree(newtree)) {
				return;
			}

			treeEngine.moveNode(tree, node, newtree, root, rank);

			break;
		case treecopychild:
			if (!checkTree(tree)) {
				return;
			}

			if (ftUtil.goodString(newtree) && (newtree.compareTo(tree) != 0) && !checkTree(newtree)) {
				return;
			}

			if (treeEngine.copyNode(tree, node, newtree, root, rank, ts))
				respond(newtree, ts);

			break;
		case treegetparent:
			if (!checkTree(tree)) {
				return;
			}

			oIList = treeEngine.getParent(tree, node);
			respond(tree, oIList);

			break;
		case treesetobject:
			if (!checkTree(tree)) {
				return;
			}

			treeEngine.setobject(tree, node, root, ctype, cid, code, version,
					rank, bValidate);

			break;
		case treevalidatenode:
			if (!checkTree(tree)) {
				return;
			}

			// A list is returned only when validation fails; success produces no list.
			if (!treeEngine.validatenode(tree, node, tdepth))
				respond(tree, treeEngine.getValidateResults());

			break;
		case treegetnode:
			if (!checkTree(tree)) {
				return;
			}

			oIList = treeEngine.getNode(tree, node, bJoin);
			respond(tree, oIList);

			break;
		case treefindnode:
			if (!checkTree(tree)) {
				return;
			}

			oIList = treeEngine.findNode(tree, ctype, cid, version, nparentid,
					twhere, orderby);
			respond(tree, oIList);

			break;
		default:
			// Each code in hash has its own case, so this is reached only if a code is added to
			// hash without a case.
			throw new Exception("Unknown argument:" + cmdstr);
		}
	}

	/** Call SystemInfo to determine if the tree table is valid */
	public boolean checkTree(String treeName) {
		// Accepts only the treetable and temptree states; any other state, or an exception from
		// the lookup, is reported as notree and returns false.
		int tableState;
		try {
			tableState = getSysInfo().getTableState(treeName);
		} catch (Exception e) {
			getDBLog().error("Exception from TreeMager,checkTree()");

			treeEngine
					.cmdfailure("TreeManager", params,
							ftErrors.notree);
			return false;
		}

		if (tableState != ftSysInfo.treetable
				&& tableState != ftSysInfo.temptree) {
			treeEngine.cmdfailure("TreeManager", params,
					ftErrors.notree);
			return false;
		}

		return true;
	}
}
