package com.fatwire.cache;

import java.util.Date;
import java.util.List;

/**
 * An entry of a cache. It records the dependencies it was built from: invalidating any of them
 * drops the entry. It also records when it was built and when it expires (null: not by date).
 */
public interface Cacheable {

	public Date getExpireTime();

	public Date getCreatedTime();

	public List<String> getDeps();
}
