/*
 * Compares objects null-tolerantly, treating two nulls as equal, and compares longs by value.
 */
package com.mivorio.dev86290.app219486;

public final class EqualityUtil {
	public static boolean objectEquals(Object obj1, Object obj2) {
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	public static boolean longEquals(long value1, long value2) {
		return value1 == value2;
	}
}
