/*
 * Folds an object into a running hash with factor 37; array elements, nested arrays included, are
 * folded one by one, so an empty array leaves the hash unchanged.
 */
package com.mivorio.dev86290.app219486;

import java.lang.reflect.Array;

public final class HashUtil {
	public static int combineHash(int initial, Object obj) {
		int hash = initial;
		
		if (obj == null) {
			hash = initial * 37 + 0;
		} else if (!obj.getClass().isArray()) {
			hash = initial * 37 + obj.hashCode();
		} else {
			int length = Array.getLength(obj);
			
			for (int i = 0; i < length; i++) {
				Object element = Array.get(obj, i);
				hash = combineHash (hash, element);
			}
		}
		
		return hash;
	}
}
