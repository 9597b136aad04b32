package COM.AldeNo.Cache;

import COM.AldeNo.Common.FResultSet;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 *
 * Keeps track of pages in the Page cache.
 *
 */
public interface ISysPage {
    /**
     * Page id plus query string. The id must be a decimal long: Long.valueOf throws
     * NumberFormatException on null or non-numeric text.
     */
    public static class PageIdentifier {
        private final Long id;
        private final String qrystr;

        /**
         * Package-private, so only this package builds identifiers.
         */
        PageIdentifier(String id, String qrystr) {
            this.id = Long.valueOf(id);
            this.qrystr = qrystr;
        }

        protected String qrystr() {
            return qrystr;
        }

        /**
         * Returns the parsed form, so "007" comes back as "7".
         */
        protected String idAsString() {
            return id.toString();
        }
    }

    /**
     * Return a list of PageKeys that are younger than date
     *
     * @param date
     */
    List/* PageKey */findPagesByAge(String date);

    /**
     * Return a list of Pages that are younger than date
     *
     * @param date
     */
    List/* PageKey */findPagesByAge(String date, boolean expire);

    /**
     * Return a list of Pages with items younger than date
     *
     * @param date
     */
    List/* PageKey */findPagesByItemAge(String date);
    
    /**
     * Return all pages that have a given item in their dependencies
     * @param where SQL where clause
     */    
    FResultSet findCacheByItem(String where);

    /**
     * Return the keys of the pages that point to items in the list
     *
     * @param itemids
     */
    Set<String> findPageKeysForItems(String[] itemids);

    List findPagesByItem(String simple_where);

    List/* PageKey */findPagesByArg(String arg, String value);

    /**
     * @param key
     */
    CachedPage getPage(String key);

    /** Gets all searchkeys columns from the pagetable. Excludes process variant ones.
     */
    String[] getSearchKeys();

    /**
     * Add a page to the SysPage repository
     *
     * @param pageKey
     * @param loc
     * @param qrystr
     * @return add status, e.g: ok, expired, obsolete, duplicate
     */
    String addPage(String pageKey, String loc, String qrystr, Date endDate, Date changeDate);

    /**
     * deletes pages by whereclauses of SysPage columns appended directly with an "AND"
     *
     * @param qrystr whereclauses
     */
    int deletePagesByQry(String[] qrystr);

    /**
     * "expires" pages (sets mexpiretime) by whereclauses of SysPage columns appended directly with an "AND"
     *
     * @param qrystr whereclauses
     */
    int expirePagesByQry(String[] qrystr);

    /**
     * deletes old pages, relative to date
     *
     * @param date
     */
    int deleteOldPages(String date);

    /**
     * @param name
     */
    int deletePagesName(String name);

    boolean grab();

    void destroy();

    /**SysPage by SearchKeys cache
    */
    Collection getInventory();

    /*SysPage by SearchKeys cache loading function
    *
    * @param frs
    */
    List pagesFromFRS(FResultSet frs);




}
