/*
 * A ring buffer over a char array: head marks the first character and size the count, so logical
 * index i sits at (head + i) mod length.
 */
package com.mivorio.dev86290.app219486;

/**
 * A queue of characters: append at the end, peek and poll at the front. It grows as needed; the
 * capacity given is only the starting size. peek and poll need size > 0.
 */
final class TextBuffer {
	int size;
	private char[] data;
	private int head;

	TextBuffer(int capacity) {
		data = new char[Math.max(capacity, 1)];
	}

	void append(char c) {
		if (size == data.length) {
			// A full buffer doubles in size, and the characters are copied in logical order so
			// that head can reset to 0. With length 4 and head 3, data[3], data[0], data[1] and
			// data[2] land in slots 0 to 3.
			char[] bigger = new char[data.length * 2];
			for (int i = 0; i < size; i++) {
				bigger[i] = charAt(i);
			}
			data = bigger;
			head = 0;
		}
		data[(head + size) % data.length] = c;
		size++;
	}

	void append(String s) {
		for (int i = 0; i < s.length(); i++) {
			append(s.charAt(i));
		}
	}

	char peek() {
		return data[head];
	}

	char poll() {
		char c = data[head];
		head = (head + 1) % data.length;
		size--;
		return c;
	}

	void clear() {
		// Only the indices reset; the old characters stay in the array until later appends
		// overwrite them.
		head = 0;
		size = 0;
	}

	private char charAt(int i) {
		return data[(head + i) % data.length];
	}

	boolean endsWith(String s) {
		// A string longer than the contents gives start < 0 and so false; an empty string always
		// matches.
		int start = size - s.length();
		if (start < 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (charAt(start + i) != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(size);
		for (int i = 0; i < size; i++) {
			sb.append(charAt(i));
		}
		return sb.toString();
	}
}
