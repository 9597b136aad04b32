/*
 * Holds tree node rows in an FSet with a fixed column order: id, parent id, rank, code, class
 * type, class id and class version, plus depth only when requested. init defines the columns and
 * allocates storage, and each addRow fills the next row, so init must run before any row is added.
 * The limit sets the initial capacity and is checked by atLimit.
 */
package COM.AldeNo.Tree;

import COM.AldeNo.Common.FSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.ftUtil;

import java.util.Vector;

/**
TreeSet Class that holds a Set of tree objects.
A depth column is only present when requested at construction.
*/

public class TreeSet extends FSet {
    public static final String depth = "depth";
    boolean bDepth = false;

    public TreeSet(
            ftAppLogic app,
            String newnodeID,
            String pid,
            String cclass,
            String classid,
            String rank,
            String code,
            String version) {
        super(-1);//-1 for 1 row
        init(app, false);
        addRow(newnodeID, pid, cclass, classid, rank, code, version);
    }

    public TreeSet(ftAppLogic app, int limit) {
        super(limit);
        init(app, false);
    }

    public TreeSet(ftAppLogic app, int limit, boolean bUseDepth) {
        super(limit);
        init(app, bUseDepth);
    }

    /**
     * Only the stored limit changes, and storage already allocated by init is not resized.
     */
    public void setLimit(int l) {
        this.limit = l;
    }

    void init(ftAppLogic app, boolean bUseDepth) {
        colnames = new Vector();
        colnames.add(TreeTable.id());
        colnames.add(TreeTable.parentid());
        colnames.add(TreeTable.rank());
        colnames.add(TreeTable.code());
        colnames.add(TreeTable.classtype());
        colnames.add(TreeTable.classid());
        colnames.add(TreeTable.classversion());
        this.bDepth = bUseDepth;
        if (bUseDepth) {
            colnames.add(depth);
        }
        rowcount = 0;
        // Storage starts at 1 row for a negative limit and at 100 otherwise. For example, a limit
        // of 500 still starts at 100 rows.
        allocStorage(limit < 0 ? 1 : 100, colnames.size());
    }

    public void addRow(
            String id,
            String parent,
            String cclass,
            String classid,
            String rank,
            String code,
            String version) {
        addRow(id, parent, cclass, classid, rank, code, version, -1);
    }

    public void addRow(
            String id,
            String parent,
            String cclass,
            String classid,
            String rank,
            String code,
            String version,
            int idepth) {
        // rowcount is incremented before it is used, so rows are numbered from 1 and the first row
        // stored is row 1.
        rowcount++;
        this.setValue(TreeTable.id(), rowcount, ftUtil.safeString(id)); // key, rownum, value
        this.setValue(TreeTable.classtype(), rowcount, ftUtil.safeString(cclass));
        this.setValue(TreeTable.classid(), rowcount, ftUtil.safeString(classid));
        this.setValue(TreeTable.parentid(), rowcount, ftUtil.safeString(parent));
        this.setValue(TreeTable.rank(), rowcount, ftUtil.safeString(rank));
        this.setValue(TreeTable.code(), rowcount, ftUtil.safeString(code));
        this.setValue(TreeTable.classversion(), rowcount, ftUtil.safeString(version));
        // Depth is written only when the set was built with a depth column. Otherwise idepth is
        // dropped, including the -1 that the seven-argument addRow passes.
        if (bDepth)
            this.setValue(depth, rowcount, Integer.toString(idepth));
    }

    boolean atLimit() {
        // A limit of zero or below never counts as reached. A limit of 3 is reached once rowcount
        // is 3.
        return (limit > 0 && rowcount >= limit);
    }

    public TreeSet deepCopy() throws Exception {
        TreeSet ts = (TreeSet) TreeSet.this.clone();
        ts.cloneHash(16);
        return ts;
    }
}
