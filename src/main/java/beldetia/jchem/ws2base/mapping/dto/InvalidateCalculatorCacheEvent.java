/*
 * Carries a list of calculator cache keys to invalidate. The no-argument constructor starts with
 * an empty list, and the key constructor starts with that one key.
 */
package beldetia.jchem.ws2base.mapping.dto;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Event carrying the keys of the calculator cache entries to invalidate.
 *
 */
public class InvalidateCalculatorCacheEvent<K> {

	private List<K> keysToInvalidate = Lists.newArrayList();
	
	public InvalidateCalculatorCacheEvent() {
		super();
	}

	public InvalidateCalculatorCacheEvent(K key) {
		keysToInvalidate.add(key);
	}
	
	public List<K> getKeysToInvalidate() {
		return keysToInvalidate;
	}
	
	public void setKeysToInvalidate(List<K> keysToInvalidate) {
		this.keysToInvalidate = keysToInvalidate;
	}
	
}
