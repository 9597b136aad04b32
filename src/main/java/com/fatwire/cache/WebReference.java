package com.fatwire.cache;

/**
 * What a web reference (a page name asked for by URL) resolves to: a URL to forward or redirect
 * to, or not found.
 */
public interface WebReference {

	public String getResolvedURL();

	public boolean isRedirect();

	public boolean isPermanentRedirect();

	public boolean isTemporaryRedirect();

	public boolean isNotFound();
}
