/*
 * Abstract InvalidationMemory base that forwards both getInvalidationsSince overloads to the
 * wrapped instance; subclasses supply the remaining InvalidationMemory methods.
 */
package COM.AldeNo.Cache;

import com.fatwire.cache.InvalidationData;
import com.fatwire.cache.InvalidationMemory;

import java.util.Date;

/**
 * {@link InvalidationMemory} that is a decorator for another InvalidationMemory
 */
public abstract class InvalidationMemoryDecorator implements
		InvalidationMemory {
	private InvalidationMemory inner;
	InvalidationMemoryDecorator(InvalidationMemory inner) {
		this.inner = inner;
	}
	
	@Override
	public Iterable<InvalidationData> getInvalidationsSince(Date since) {
		return inner.getInvalidationsSince(since);
	}

	@Override
	public Iterable<InvalidationData> getInvalidationsSince(long time) {
		return inner.getInvalidationsSince(time);
	}

}
