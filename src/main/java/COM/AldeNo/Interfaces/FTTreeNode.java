/*
 * Holds a pair of strings, a tree and a node, set once at construction and read back through
 * getters.
 */
package COM.AldeNo.Interfaces;

public class FTTreeNode {
    protected String m_sTree;
    protected String m_sNode;

    public FTTreeNode(String a_sTree, String a_sNode) {
        m_sTree = a_sTree;
        m_sNode = a_sNode;
    }

    public String getTree() {
        return m_sTree;
    }

    public String getNode() {
        return m_sNode;
    }

}
