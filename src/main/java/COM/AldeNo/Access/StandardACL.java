/*
 * Reads and writes ACL rows, each pairing an ACL name with an integer privilege value, through
 * table helpers inherited from ftACL. processStringList resolves a batch of names in one query and
 * moves each name it finds from the list into a map of privileges.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.InCondition;
import COM.AldeNo.Util.ftUtil;

import java.util.List;
import java.util.Map;

class StandardACL extends ftACL
{
    protected StandardACL(ftAppLogic appLogic)
    {
        super(appLogic);
    }

    public boolean grab()
    {
        return super.dograb();
    }

    /**
     * Sets the access value on the row whose name column equals acl.
     */
    protected boolean updateACL(String acl, int privs)
    {
        FTValList values = new FTValList();
        values.setValString(access(), Integer.toString(privs));
        
        return updateRow(condition(aclname(), acl, false), values, "updaterow");
    }

    protected boolean addACL(String acl, int privs)
    {
        FTValList values = new FTValList();
        values.setValString(aclname(), acl);
        values.setValString(access(), Integer.toString(privs));
        return insertRow(values);
    }

    /**
     * The list must hold at least one name, since a single name is read with get(0). Each name
     * found is removed from list and put in aclList, so list keeps only the unmatched names; [a,
     * b] with only a stored leaves [b]. Errors are logged, and the result is released in every
     * case.
     */
    void processStringList(Map aclList, List list)
    {
        ConditionalExpression conditionalexpression = new ConditionalExpression();
        if(list.size() > 1)
            conditionalexpression.add(new InCondition(getKey(), true, list));
        else
            condition(conditionalexpression, getKey(), (String)list.get(0), false);
        IDBResult result = selectTo(conditionalexpression, null, false, null, null, -1, null);
        try
        {
            if(result != null && result.HasData())
            {
            	do {
                	String val = result.GetColumnValueString(aclname());
                    if(ftUtil.goodString(val) && list.remove(val))
                    {
                        int privs = result.GetColumnValueInt(access());
                        aclList.put(val, new Integer(privs));
                    }
                } while(result.NextRow());
            }
            return;
        }
        catch(Exception ex)
        {
            log_auth.error("Exception validating acls", ex);
            return;
        }
        finally
        {
        	if (result != null) result.Release(); //release
        }
        
    }
}
