package COM.AldeNo.ContentServer;

import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Class to register, store, and retrieve information about pages* */
public class PageData implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -5132022796480274747L;
    static Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");
    /** name of page* */
    private final String pagename;  // The name of the page
    /** root element to use with page* */
    private String       rootelement            = "" ;
    /** Default argument collection for the page, unmodifiable* */
    private Map<String, String>       defaultArguments       = Collections.emptyMap();
    /** Collection of page criteria (argument names) for the page constructed in
    * such a way as to preserve order since the order of the arguments in the
    * key needs to be defined so that they stay the same* */
    private List<String>         pageCriteria        = Collections.emptyList();
    /** ACL required* */
    private String           requiredACLs           = "" ;
    /** status* */
    private String           status                = "pending" ;
    /** true if page is live* */
    private boolean          isLive               = false ;
    /** true if page is registered* */
    private boolean          isRegistered         = false ;
    /** true if page is a pagelet only* */
    private boolean          isPageletOnly         = false ;
    /** CacheInfo for CS* */
    private CacheInfo        csCacheInfo           = CacheInfo.NEVERCACHE ;
    /** CacheInfo for SS* */
    private CacheInfo        ssCacheInfo           = CacheInfo.NEVERCACHE ;
    /**
     * Every key written by toMap starts with this lower-case prefix. fromMap lower-cases keys
     * before looking them up, and purifyMap drops keys with this prefix, so the prefix must stay
     * lower-case.
     */
    private static final String         PREFIX                = "com.aldeno.contentserver.pagedata.field." ;
    private static final String         PAGENAME              = PREFIX + "pagename" ;
    private static final String         ROOTELEMENT           = PREFIX + "rootelement" ;
    private static final String         DEFAULTARGUMENTS      = PREFIX + "defaultarguments" ;
    /**
     * Length of the default-argument prefix, used by fromMap to cut the argument name off each
     * key.
     */
    private static final int            iDEFAULTARGUMENTS     = DEFAULTARGUMENTS.length() ;
    private static final String         PAGECRITERIA          = PREFIX + "pagecriteria" ;
    private static final String         ACLS                  = PREFIX + "acl" ;
    private static final String         STATUS                = PREFIX + "status" ;
    private static final String         PAGELETONLY           = PREFIX + "pageletonly" ;
    private static final String         REGISTERED            = PREFIX + "registered" ;
    private static final String         CSCACHEINFO           = PREFIX + "cscacheinfo" ;
    private static final String         SSCACHEINFO           = PREFIX + "sscacheinfo" ;
    /** Construct a new PageData* */
    public PageData(String name) {
        pagename = name ;
        log.trace("Constructing new PageData for '" + pagename + "'");
    }

    @Override
    public final String toString() {
        return pagename ;
    }

    public final void setRegistered(boolean registered) {
        isRegistered = registered ;
    }

    public final boolean isRegistered() {
        return isRegistered ;
    }

    public final void setRootElement(String element) {
        if (element == null) {
            throw new IllegalArgumentException("Null root element not permitted");
        }
        rootelement = element ;
    }

    public final String getRootElement() {
        return rootelement ;
    }

    /**
     * Copies into a TreeMap, so the arguments are kept sorted by name and later changes to the
     * caller's map do not show here. Keys must be Strings or the cast throws ClassCastException.
     * Null values are dropped.
     */
    public final void setDefaultArguments(Map defaultArgs) {
        if (defaultArgs == null) {
            throw new IllegalArgumentException("Null default argument map not permitted");
        }
        defaultArguments = new TreeMap<String, String>();

        for (Iterator it = defaultArgs.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            // Values are stored as strings; null values are skipped
            Object val = defaultArgs.get(key);

            if (val != null) {
                defaultArguments.put((String)key, val.toString());
            }
        }
    }

    /**
     * Read-only view; callers cannot change the stored arguments through it.
     */
    public final Map<String, String> getDefaultArguments() {
        return Collections.unmodifiableMap(defaultArguments);
    }

    public final void setCSCacheInfo(CacheInfo cacheinfo) {
        if (cacheinfo == null) {
            throw new IllegalArgumentException("Null CacheInfo not permitted");
        }
        csCacheInfo = new CacheInfo(cacheinfo);
    }

    public final CacheInfo getCSCacheInfo() {
        return csCacheInfo;
    }

    public final void setSSCacheInfo(CacheInfo cacheinfo) {
        if (cacheinfo == null) {
            throw new IllegalArgumentException("Null CacheInfo not permitted");
        }
        ssCacheInfo = new CacheInfo(cacheinfo);
    }

    public final CacheInfo getSSCacheInfo() {
        return ssCacheInfo;
    }

    public final void setAcl(String acls) {
        requiredACLs = acls ;
    }

    public final String getAcl() {
        return requiredACLs ;
    }

    public final void setStatus(String status) {
        this.status = status ;
        // isLive is set only here, so it always follows status. "LIVE" also counts as live; a null
        // status gives false.
        isLive = "live".equalsIgnoreCase(status);
    }

    public final String getStatus() {
        return status;
    }

    public final void setPageletOnly(boolean pageletonly) {
        this.isPageletOnly = pageletonly;
    }

    public final boolean isPageletOnly() {
        return isPageletOnly;
    }

    public final boolean isLive() {
        return isLive;
    }

    /**
     * Criteria are de-duplicated and sorted, and "ft_ss" is always placed last, so the same names
     * given in any order produce the same key order. Example: [b, ft_ss, a, b] becomes [a, b,
     * ft_ss]. A null or empty input gives [ft_ss].
     */
    public final void setPageCriteria(Collection<String> pcCollection) {
        // Copy specified collection to new list
        List<String> pc = new ArrayList<String>();
        if (pcCollection != null) {
            for (String pcitem: pcCollection) {
                if (!pc.contains(pcitem)) {
                    pc.add(pcitem);
                }
            }
            // Remove any "ft_ss" the caller passed, so that it is neither sorted into the middle
            // nor added twice by the append below.
            pc.remove("ft_ss");
        }
        // Sort copied list
        String[] mPC = pc.toArray(new String[pc.size()]);
        Arrays.sort(mPC);
        // Remove user's list that isn't sorted
        pc.clear();
        // Re-add in the proper order
        for (String pcitem: mPC) {
            pc.add(pcitem);
        }
        // Append SS boolean as last criteria -- there is only one of these per
        // page, so order is never an issue
        pc.add("ft_ss");
        pageCriteria = pc;
    }

    public final List getPageCriteria() {
        return Collections.unmodifiableList(pageCriteria);
    }

    /**
     * Builds "pagename=<name>" followed by "&name=value" for each criterion, in stored order.
     * Input args that are not criteria are ignored. Example: with criteria [c, ft_ss], input c=5
     * and a non-SS client, page "home" gives "pagename=home&c=5&ft_ss=false".
     */
    public final String getCacheKey(Map inputArgs, boolean clientIsSS) {
        // warn user against overriding page criteria if they are
        if (log.isWarnEnabled() && inputArgs != null && inputArgs.containsKey("PageCriteria")) {
            StringBuilder bf = new StringBuilder("PageCriteria variable override ");
            bf.append("no longer supported when specifying PageCriteria.  Use ");
            bf.append("the SiteCatalog instead to specify PageCriteria.  ");
            bf.append ("pagename: ").append (this).append (" will not be using ");
            bf.append (inputArgs.get("PageCriteria")).append (
                    " as PageCriteria - ");
            bf.append ("instead it will be using the value from the SiteCatalog: '");
            Iterator it = getPageCriteria().iterator();
            boolean bComma = false;
            while (it.hasNext()) {
                if (bComma) {
                    bf.append(',');
                }
                bf.append(it.next());
                bComma = true;
            }
            bf.append("'.");
            log.warn(bf);
        }
        // Main part of key is the page name
        StringBuilder cacheKey = new StringBuilder("pagename");
        cacheKey.append('=').append(pagename);
        // Add each page Criteria for this page
        for (Iterator it = pageCriteria.iterator(); it.hasNext();) {
            String sName = (String)it.next();
            String sValue;
            // The criterion CacheHelper reports as the SS marker takes its value from clientIsSS,
            // never from the input args.
            if (CacheHelper.isSSMarker(sName)) {
                sValue = clientIsSS ? "true" : "false";
            } else {
                // get value from input args, otherwise override with default
                Object oValue = inputArgs == null ? null : inputArgs.get(sName);
                // A missing or null input value falls back to the page's default argument for that
                // name.
                sValue = oValue == null ? defaultArguments.get(sName) : oValue
                        .toString();
                if (log.isTraceEnabled()) {
                    log.trace(" CacheKey inputArgs sName " + sName + " Value "
                            + sValue);
                }
            }
            // A criterion with no value or an empty value is left out of the key, so absent and
            // empty inputs give the same key.
            if (sValue != null && sValue.length() > 0) {
                cacheKey.append('&').append(sName).append('=').append(sValue);
            }
        }

        String sResult = cacheKey.toString();

        if (log.isTraceEnabled()) {
            log.trace("Cache key for page " + this.toString() + " is " +
                    sResult);
        }

        return sResult;
    }

    /**
     * Flattens the page into a string map with every key under PREFIX. Each default argument gets
     * its own entry, keyed by the lower-cased name and valued "Name|value" so the original case
     * survives. Example: Foo=bar gives key PREFIX + "defaultarguments" + "foo" with value
     * "Foo|bar".
     */
    public final Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        // PAGENAME 
        map.put(PAGENAME, pagename);
        // ROOTELEMENT
        map.put(ROOTELEMENT, rootelement);
        // DEFAULTARGUMENTS
        for (String key: defaultArguments.keySet()) {
            String val = defaultArguments.get(key);
            // Argument names that differ only in case share one key here, so only one of them
            // survives.
            map.put(DEFAULTARGUMENTS + key.toLowerCase(), key + '|' + val);
        }
        // PAGECRITERIA
        map.put(PAGECRITERIA, ftUtil.stringFromList(getPageCriteria()));
        // ACLS
        map.put(ACLS, requiredACLs);
        // STATUS
        map.put(STATUS, status);
        // PAGELETONLY
        map.put(PAGELETONLY, isPageletOnly ? "T" : "F");
        // REGISTERED
        map.put(REGISTERED, isRegistered ? Boolean.TRUE.toString() : Boolean
            .FALSE.toString());
        // CSCACHEINFO and SSCACHEINFO
        csCacheInfo.toMap(map, CSCACHEINFO);
        ssCacheInfo.toMap(map, SSCACHEINFO);

        return map;
    }

    /**
     * Inverse of toMap. Keys match regardless of case. pagename and pageletonly are required, and
     * other fields keep their defaults when absent. A null map or a missing required field throws
     * IllegalArgumentException, with every map entry listed in the message.
     */
    public static final PageData fromMap(final Map input) throws IllegalArgumentException {
        if (input == null) {
            throw new IllegalArgumentException(
                "Cannot construct new PageData from null input map!");
        }

        // standardize input map for easier retrieval later
        Map<String, String> map = standardizeMap(input);

        // PAGENAME (must be present)
        String pagename = map.get(PAGENAME);
        // PAGELETONLY (also must be present)
        String pageletonly = map.get(PAGELETONLY);

        if (pagename == null || pageletonly == null) {
            StringBuilder mapGuts = new StringBuilder("Map values: ");
            for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry)i.next();
                mapGuts.append('\n');
                mapGuts.append("[").append(me.getKey()).append('=').append(me.getValue())
                       .append(']');
            }

            if (pagename == null) {
                throw new IllegalArgumentException(
                    "Cannot construct PageData: Input map did not contain a valid value for 'pagename'. " +
                    mapGuts);
            } else {
                throw new IllegalArgumentException(
                    "Cannot construt PageData: Input map did not contain a valid 'pageletonly' flag: " +
                    mapGuts);
            }
        }

        // Construct the object we're to return
        PageData result = new PageData(pagename);

        // Set the PageletOnly flag, then proceed
        result.setPageletOnly("T".equals(pageletonly));

        // ROOTELEMENT
        String rootelement = map.get(ROOTELEMENT);

        if (rootelement != null) {
            result.setRootElement(rootelement);
        }

        // DEFAULTARGUMENTS
        Map<String, String> defArgs = new HashMap<String, String>();

        for (String longKey: map.keySet()) {
            // Keys were lower-cased by standardizeMap, so this prefix test matches whatever case
            // the input used.
            if (longKey.indexOf(DEFAULTARGUMENTS) == 0) {
                String rawName = longKey.substring(iDEFAULTARGUMENTS);
                String rawValue =  map.get(longKey);

                int nameLength = rawName.length();

                // The value holds "name|value" with the name in its original
                // case; the key only has the lower-cased name.
                String cleanName = rawValue.substring(0, nameLength);
                // Skip the '|' separator to get the value.
                String cleanValue = rawValue.substring(nameLength + 1);
                defArgs.put(cleanName, cleanValue);
            }
        }

        result.setDefaultArguments(defArgs);

        // PAGECRITERIA
        if (map.get(PAGECRITERIA) != null) {
            // Page Criteria crunched to single comma-delimited string -- break
            // it apart -- sorting not necessary (already sorted on input)
            Collection<String> pc = new ArrayList<String>();
            // StringTokenizer skips empty tokens, so "a,,b" yields a and b. setPageCriteria sorts
            // again and puts "ft_ss" last.
            StringTokenizer st = new StringTokenizer(map.get(PAGECRITERIA), ",");

            while (st.hasMoreTokens()) {
                pc.add(st.nextToken());
            }

            result.setPageCriteria(pc);
        }

        // ACLS
        if (map.get(ACLS) != null) {
            result.setAcl(map.get(ACLS));
        }

        // STATUS
        if (map.get(STATUS) != null) {
            result.setStatus(map.get(STATUS));
        }

        // REGISTERED
        result.setRegistered(Boolean.valueOf(map.get(REGISTERED)));

        // CSCACHEINFO and SSCACHEINFO
        CacheInfo csci = CacheInfo.fromMap(map, CSCACHEINFO);
        result.setCSCacheInfo(csci);

        CacheInfo ssci = CacheInfo.fromMap(map, SSCACHEINFO);
        result.setSSCacheInfo(ssci);

        // If we get here, return the new object
        return result;
    }

    /**
     * Lower-cases every key, turns values into strings and drops null values. Keys that differ
     * only in case collapse to one entry, and the last one iterated wins.
     */
    private static Map<String, String> standardizeMap(final Map map) {
        Map<String, String> result = new HashMap<String, String>(map.size());

        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            Object o = i.next();
            String key = o.toString().toLowerCase();
            Object val = map.get(o);

            if (val != null) {
                result.put(key, val.toString());
            }
        }

        return result;
    }

    /**
    * Utility method that removes all elements from the given map that
    * correspond to object field values in a PageData map
    * <p>
    *
    * @param map A Map of keys and values, some of which may correspond to
    *            PageData map fields
    * @return A copy of the input map with PageData fields removed
    */
    public static Map purifyMap(Map map) {
        Map pure = new FTValList();
            
        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            // Keys must be Strings. The prefix test ignores case, and all other entries are kept
            // under their original keys.
            String s = (String)i.next();
            String lcaseheader = s.toLowerCase();
            if (!lcaseheader.startsWith(PREFIX)) {
                pure.put(s, map.get(s));
            }
        }
            
        return pure;
    }
}
