/*
 * Holds one tree node's fields. The package-private constructor sets them and classes in the same
 * package read them directly.
 */
package COM.AldeNo.Tree;

/**
 * Utility Class for tree holding a single node in the tree.
 */
public class TreeRecord {
    String parentid;
    String classtype;
    String classid;
    String rank;
    String code;
    String version;
    String nid;

    /**
     * The node id comes first and the parent id second, and pid is stored in parentid.
     */
    TreeRecord(
            String nid,
            String pid,
            String classtype,
            String classid,
            String rank,
            String code,
            String version) {
        this.nid = nid;
        this.parentid = pid;
        this.classtype = classtype;
        this.classid = classid;
        this.rank = rank;
        this.code = code;
        this.version = version;
    }

}
