/*
 * Decorates an InvalidationMemory so that each batch of invalidations read from it gains one extra
 * invalidation built from its two-part dependency names. Both getInvalidationsSince variants run
 * the inner read, decorate the result, and log the elapsed milliseconds when the time log is at
 * debug level.
 */
package COM.AldeNo.Cache;

import com.fatwire.cache.InvalidationData;
import com.fatwire.cache.InvalidationMemory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class PageCacheInvalidationMemory extends InvalidationMemoryDecorator {

	private static final Log	log	= LogFactory.getLog("com.fatwire.logging.cs.cache.page");
	private static final Log	timelog	= LogFactory.getLog("com.fatwire.logging.cs.cache.time");

	PageCacheInvalidationMemory(InvalidationMemory inner) {
		super(inner);
	}

	@Override
	public Iterable<InvalidationData> getInvalidationsSince(Date since) {
		long start = System.currentTimeMillis();
		Iterable<InvalidationData> ret = _getDecorated(super
				.getInvalidationsSince(since));
		if (timelog.isDebugEnabled())
			timelog
					.debug("Time taken for reading invalidations since "
							+ since
							+ " is (ms)"
							+ (System.currentTimeMillis() - start));
		return ret;
	}

	@Override
	public Iterable<InvalidationData> getInvalidationsSince(long time) {
		long start = System.currentTimeMillis();
		Iterable<InvalidationData> ret = _getDecorated(super
				.getInvalidationsSince(time));
		if (timelog.isDebugEnabled())
			timelog
					.debug("Time taken for reading invalidations since "
							+ time
							+ " is (ms)"
							+ (System.currentTimeMillis() - start));
		return ret;
	}

	private Iterable<InvalidationData> _getDecorated(
			Iterable<InvalidationData> input) {
		Set<InvalidationData> ret = new HashSet<InvalidationData>();
		Set<String> uniqueAssetTypesDeps = new HashSet<String>();
		Set<String> uniquePageFormatIds = new HashSet<String>();
		// Each dependency of the form type:id adds the type and the name "asset-id:type"; for
		// example "Page:42" gives the type Page and "asset-42:Page". Dependencies with no colon or
		// with more than one colon add nothing.
		for (InvalidationData idata : input) {
			ret.add(idata);
			for (String dep : idata.getDeps()) {
				String[] parts = dep.split(":");
				if (null != parts && parts.length == 2) {
					uniqueAssetTypesDeps.add(parts[0]);
					uniquePageFormatIds.add("asset-" + parts[1] + ":"
							+ parts[0]);
				}
			}
		}
		// Only when at least one two-part dependency was seen, adds one invalidation of
		// "unknowndeps", one "unknowndeps:type" name per type, and the asset names, stamped with
		// the current time.
		if (uniqueAssetTypesDeps.size() > 0) {
			List<String> deps = new ArrayList<String>();
			deps.add("unknowndeps");
			for (String uniqueType : uniqueAssetTypesDeps) {
				deps.add("unknowndeps:" + uniqueType);
			}
			deps.addAll(uniquePageFormatIds);
			ret.add(new InvalidationData(deps, System.currentTimeMillis()));
			if (log.isDebugEnabled())
				log
						.debug("PageCacheInvalidationMemory added the following dependencies after analyzing data "
								+ deps);
		}
		return ret;
	}
}
