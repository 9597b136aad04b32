/*
 * Supplies default settings for servlet request handling by calling addit once per property with a
 * key, user-facing help text, a default value and a group name. The groups cover the in-memory
 * size limit for request data, request and response character encoding, three ranked URI assembler
 * slots, and the servlet context paths that assemblers use as URI bases. Keys for the assembler
 * slots and base paths come from AssemblerEngine and Assembler, so they match the names that
 * library reads. The file holds no state beyond what addit records in Descriptions.
 */
package COM.AldeNo.Apps.Properties;

import com.fatwire.cs.core.uri.Assembler;
import com.fatwire.cs.core.uri.AssemblerEngine;
import com.fatwire.cs.core.uri.QueryAssembler;

public class servletrequest extends Descriptions
{

    /**
     * The three group names are passed as the last argument of addit so that related entries are
     * gathered together.
     */
    private static final String GROUP_REQUESTENC = "Request Encoding";
    private static final String GROUP_URI_ASSEMBLER = "URI Assembler";
    private static final String GROUP_REQUESTSZ = "Request Threshold";
	/**
	 * This no-argument form fills the property list with a fixed set of entries and takes no
	 * database type, unlike the two-argument initTheVector that dbChooser calls.
	 */
	protected void initTheVector()
	{
		// Default limit of 102400 bytes (100 × 1024, i.e. 100 KB); it is converted to a string
		// because every default passed to addit is text.
		addit("cs.disksize",	"This defines the maximum size of a binary blob in a page request that will be held in memory. Anything that exceeds this size will be saved in a temporary file until it is needed.",  Integer.toString(102400), GROUP_REQUESTSZ);
		// The default "_charset_" is the name of a request parameter, not an encoding.
		addit("cs.charset", "This is the name of the optional parameter that defines the character encoding of the input.", "_charset_", GROUP_REQUESTENC);
		// Default content type for streamed text; per its help text, a blank value falls back to
		// "text/html".
		addit("cs.contenttype", "This is the default content type string used when streaming text. \n\nFor example:\n\"text/html; charset=UTF-8\" for UTF-8. \nor\n\"text/html; charset=iso-8859-1\" for Latin1.\n\nIf this is left blank it will default to \"text/html\".", "text/html; charset=UTF-8", GROUP_REQUESTENC);
		// The key carries an encoding suffix, and per its help text a blank value falls back to
		// whatever cs.contenttype holds.
		addit("cs.contenttype.UTF-8", " This is the preferred content type string used when decoding  incoming http params. This is designed to be used with Japanese setups where \nuser intends to override shift_jis with a special encoding.For example: In Japanese environments with encoding like Cp943C set the value to be cs.contenttype.shift_jis=Cp943CIf this is left blank it will default to the value set by cs.contenttype", "text/html; charset=UTF-8", GROUP_REQUESTENC);
        // Slot 1's key is built by AssemblerEngine from rank 1, and its default is
        // QueryAssembler's fully qualified class name taken from the class object itself.
        addit(AssemblerEngine.getAssemblerClassnamePropName(1),
                "This property specifies the classname for the default URI assembler to be used by this instance of Content Server." +
                "  Users may override this value and specify another assembler that conforms to the com.fatwire.cs.core.uri.Assembler interface." +
                "\n\nIf the assembler specified by this class is unable to decode a URI, then Content Server will attempt to use the next ranked assembler" +
                "to decode the URI.  This process will continue until the URI is decoded.",
                QueryAssembler.class.getName(), GROUP_URI_ASSEMBLER);
        // Short name "query" pairs with the rank-1 assembler and is the nickname that getURI
        // callers pass to pick it.
        addit(AssemblerEngine.getAssemblerShortFormPropName(1),
                "This property specifies the short form name for the corresponding URI assembler.  The short form is the name passed into getURI methods " +
                "to identify which assembler to use; it is a nickname for the assembler. ",
                "query", GROUP_URI_ASSEMBLER);


        // Rank-2 slot, with an empty default for both class name and short name.
        addit(AssemblerEngine.getAssemblerClassnamePropName(2),
                "This property specifies the classname for the second URI assembler to be used by this instance of Content Server." +
                "  Users may override this value and specify another assembler that conforms to the com.fatwire.cs.core.uri.Assembler interface." +
                "\n\nIf the assembler specified by this class is unable to decode a URI, then Content Server will attempt to use the next ranked assembler" +
                "to decode the URI.  This process will continue until the URI is decoded.",
                "", GROUP_URI_ASSEMBLER);
        addit(AssemblerEngine.getAssemblerShortFormPropName(2),
                "This property specifies the short form name for the corresponding URI assembler.  The short form is the name passed into getURI methods " +
                "to identify which assembler to use; it is a nickname for the assembler. ",
                "", GROUP_URI_ASSEMBLER);

        // Rank-3 slot, with the same empty defaults as rank 2.
        addit(AssemblerEngine.getAssemblerClassnamePropName(3),
                "This property specifies the classname for the third URI assembler to be used by this instance of Content Server." +
                "  Users may override this value and specify another assembler that conforms to the com.fatwire.cs.core.uri.Assembler interface." +
                "\n\nIf the assembler specified by this class is unable to decode a URI, then Content Server will attempt to use the next ranked assembler" +
                "to decode the URI.  This process will continue until the URI is decoded.",
                "", GROUP_URI_ASSEMBLER);
        addit(AssemblerEngine.getAssemblerShortFormPropName(3),
                "This property specifies the short form name for the corresponding URI assembler.  The short form is the name passed into getURI methods " +
                "to identify which assembler to use; it is a nickname for the assembler. ",
                "", GROUP_URI_ASSEMBLER);
        
        // This entry and those after it set per-servlet base paths under the Assembler constant
        // keys; each default follows the /cs/<ServletName> pattern.
        addit(Assembler.PROP_URIBASE_CONTENT_SERVER,
                "This property is the servlet context path for the Content Server servlet.  Typical values include \n\n" +
                "\t/cs/ContentServer\n\t/servlet/ContentServer",
                "/cs/ContentServer", GROUP_URI_ASSEMBLER);
        addit(Assembler.PROP_URIBASE_BLOB_SERVER,
                "This property is the servlet context path for the Blob Server servlet.  Typical values include \n\n" +
                "\t/cs/BlobServer\n\t/servlet/BlobServer",
                "/cs/BlobServer", GROUP_URI_ASSEMBLER);
        addit(Assembler.PROP_URIBASE_CATALOG_MANAGER,
                "This property is the servlet context path for the Catalog Manager servlet.  Typical values include \n\n" +
                "\t/cs/CatalogManager\n\t/servlet/CatalogManager",
                "/cs/CatalogManager", GROUP_URI_ASSEMBLER);
        addit(Assembler.PROP_URIBASE_TREE_MANAGER,
                "This property is the servlet context path for the Tree Manager servlet.  Typical values include \n\n" +
                "\t/cs/TreeManager\n\t/servlet/TreeManager",
                "/cs/TreeManager", GROUP_URI_ASSEMBLER);
        addit(Assembler.PROP_URIBASE_COOKIE_SERVER,
                "This property is the servlet context path for the Cookie Server servlet.  Typical values include \n\n" +
                "\t/cs/CookieServer\n\t/servlet/CookieServer",
                "/cs/CookieServer", GROUP_URI_ASSEMBLER);
        addit(Assembler.PROP_URIBASE_CACHE_SERVER,
                "This property is the servlet context path for the Cache Server servlet.  Typical values include \n\n" +
                "\t/cs/CacheServer\n\t/servlet/CacheServer",
                "/cs/CacheServer", GROUP_URI_ASSEMBLER);
		// Same pattern as the entries above, for the page dispatch servlet.
		addit(Assembler.PROP_URIBASE_PAGE_DISPATCH_SERVER, "This property is the servlet context path for the Page Dispatch Server servlet.  Typical values include \n\n" +
                "\t/cs/PageDispatchServer\n\t/servlet/PageDispatchServer",
                "/cs/PageDispatchServer", GROUP_URI_ASSEMBLER);
        addit(Assembler.PROP_URIBASE_DISPATCH_MANAGER, "This property is the servlet context path for the Dispatch Manager servlet.  Typical values include \n\n" +
                "\t/cs/DispatchManager\n\t/servlet/DispatchManager",
                "/cs/DispatchManager", GROUP_URI_ASSEMBLER);
        // Sync seed and seed dispatch get separate keys and separate default paths.
        addit(Assembler.PROP_URIBASE_SYNC_SEED_DISPATCH_SERVER, "This property is the servlet context path for the Sync Seed Dispatch Server servlet.  Typical values include \n\n" +
                "\t/cs/SyncSeedDispatchServer\n\t/servlet/SyncSeedDispatchServer",
                "/cs/SyncSeedDispatchServer", GROUP_URI_ASSEMBLER);
        addit(Assembler.PROP_URIBASE_SEED_DISPATCH_SERVER, "This property is the servlet context path for the Seed Dispatch Server servlet.  Typical values include \n\n" +
                "\t/cs/SeedDispatchServer\n\t/servlet/SeedDispatchServer",
                "/cs/SeedDispatchServer", GROUP_URI_ASSEMBLER);
        // The only base path given by a literal key instead of an Assembler constant; per its help
        // text, forced Satellite Server URIs use it.
        addit("path.SatelliteServer", "This property is the servlet context path for the Satellite Server servlet on the host that will be most often accessed.  Forced Satellite Server URIs will use this path as the servlet context path.  Typical values include\n\n" +
                "\t/cs/Satellite\n\t/servlet/Satellite",
                "/cs/Satellite", GROUP_URI_ASSEMBLER);
	}

}
