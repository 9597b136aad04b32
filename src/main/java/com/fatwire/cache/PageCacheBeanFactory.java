/*
 * Builds cached page entries through one static method that wraps its arguments in a private Bean,
 * which keeps the body as bytes with its charset name and decodes them only when read.
 */
package com.fatwire.cache;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

/**
 * Makes {@link PageCacheBean}s.
 */
public final class PageCacheBeanFactory {

	private PageCacheBeanFactory() {
	}

	/**
	 * @param body the page body encoded in charset
	 */
	public static PageCacheBean newBean(String query, String headers, Date createdTime, Date expireTime,
			String charset, byte[] body, List<String> deps) {
		return new Bean(query, headers, createdTime, expireTime, charset, body, deps);
	}

	private static final class Bean implements PageCacheBean {
		private final String query;
		private final String headers;
		private final Date createdTime;
		private final Date expireTime;
		private final String charset;
		private final byte[] body;
		private final List<String> deps;

		Bean(String query, String headers, Date createdTime, Date expireTime, String charset, byte[] body,
				List<String> deps) {
			this.query = query;
			this.headers = headers;
			this.createdTime = createdTime;
			this.expireTime = expireTime;
			this.charset = charset;
			// The array is stored as given, so later changes the caller makes to it show in the
			// body.
			this.body = body;
			this.deps = deps;
		}

		public String getQuery() {
			return query;
		}

		public String getHeaders() {
			return headers;
		}

		public String getBodyAsString() {
			// Decodes on each call; Charset.forName throws for a null or unknown name, so a bad
			// charset fails here rather than in newBean.
			return new String(body, Charset.forName(charset));
		}

		public Date getCreatedTime() {
			return createdTime;
		}

		public Date getExpireTime() {
			return expireTime;
		}

		public List<String> getDeps() {
			return deps;
		}
	}
}
