package com.fatwire.cs.core.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

/**
 * Builds the URI of a Definition and reads a Definition back from a URI. The AssemblerEngine
 * makes each assembler with its no-argument constructor and hands it the request properties,
 * where the servlet paths below are set (each defaults to /cs/ and the servlet's name).
 */
public interface Assembler {
	String PROP_URIBASE_CONTENT_SERVER = "uribase.ContentServer";
	String PROP_URIBASE_BLOB_SERVER = "uribase.BlobServer";
	String PROP_URIBASE_CATALOG_MANAGER = "uribase.CatalogManager";
	String PROP_URIBASE_TREE_MANAGER = "uribase.TreeManager";
	String PROP_URIBASE_COOKIE_SERVER = "uribase.CookieServer";
	String PROP_URIBASE_CACHE_SERVER = "uribase.CacheServer";
	String PROP_URIBASE_PAGE_DISPATCH_SERVER = "uribase.PageDispatchServer";
	String PROP_URIBASE_DISPATCH_MANAGER = "uribase.DispatchManager";
	String PROP_URIBASE_SYNC_SEED_DISPATCH_SERVER = "uribase.SyncSeedDispatchServer";
	String PROP_URIBASE_SEED_DISPATCH_SERVER = "uribase.SeedDispatchServer";

	/**
	 * The properties may be null.
	 */
	void setProperties(Properties props);

	URI assemble(Definition definition) throws URISyntaxException;

	/**
	 * Null when this assembler does not recognize the URI.
	 */
	Definition disassemble(URI uri, Definition.ContainerType containerType) throws URISyntaxException;
}
