/*
 * Works as a state machine that reads one character per next call and updates the two TextBuffers
 * passed in. In IN_AMP and IN_ENTITY the output still holds text that may be rewritten. The
 * FLUSHING states mean that text is settled. The name table is built once, on the first lookup,
 * under the class lock.
 */
package com.mivorio.dev86290.app219486;

import java.util.HashMap;
import java.util.Map;

/**
 * The states of EntityDecodingReader. From '&' on, the raw text is held in the output buffer and
 * the entity name in the entity buffer. At ';' an HTML entity XML does not know is replaced by its
 * character; XML's own five and numeric references pass as they are; anything else that began
 * with '&' is escaped to "&amp;..." so the XML parser reads it as text.
 */
enum EntityState {
	NORMAL,
	IN_AMP,
	IN_ENTITY,
	FLUSHING,
	/**
	 * Entered when a second '&' ends text that was no entity; the entity buffer is cleared for it.
	 */
	FLUSHING_WITHIN_AMP;

	/**
	 * Longer names are no entity.
	 */
	private static final int MAX_NAME = 10;

	/**
	 * The Latin-1 entities, for the characters 160 to 255 in order.
	 */
	private static final String LATIN1 = "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy reg macr "
			+ "deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 frac12 frac34 iquest "
			+ "Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute Ecirc Euml Igrave Iacute Icirc Iuml "
			+ "ETH Ntilde Ograve Oacute Ocirc Otilde Ouml times Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig "
			+ "agrave aacute acirc atilde auml aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml "
			+ "eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml yacute thorn yuml";
	/**
	 * Matched to OTHER_CHARS by position, so both strings must keep the same count and order.
	 */
	private static final String OTHER_NAMES = "OElig oelig Scaron scaron Yuml fnof circ tilde ensp emsp thinsp ndash mdash "
			+ "lsquo rsquo sbquo ldquo rdquo bdquo dagger Dagger bull hellip permil prime Prime lsaquo rsaquo euro trade";
	private static final String OTHER_CHARS = "\u0152\u0153\u0160\u0161\u0178\u0192\u02C6\u02DC\u2002\u2003\u2009"
			+ "\u2013\u2014\u2018\u2019\u201A\u201C\u201D\u201E\u2020\u2021\u2022\u2026\u2030\u2032\u2033\u2039\u203A\u20AC\u2122";
	/**
	 * The spaces at both ends let the contains check below match whole names only, so "am" does
	 * not match inside " amp ".
	 */
	private static final String XML_NAMES = " amp lt gt quot apos ";

	/**
	 * Built lazily by lookUp; the synchronized method keeps two threads from building it at once.
	 */
	private static Map<String, Character> entities;

	private static synchronized Character lookUp(String name) {
		if (entities == null) {
			entities = new HashMap<String, Character>();
			String[] latin1 = LATIN1.split(" ");
			for (int i = 0; i < latin1.length; i++) {
				// Position i maps to char 160 + i, so nbsp gives 160 and copy, the tenth name,
				// gives 169.
				entities.put(latin1[i], (char) (160 + i));
			}
			String[] other = OTHER_NAMES.split(" ");
			for (int i = 0; i < other.length; i++) {
				entities.put(other[i], OTHER_CHARS.charAt(i));
			}
		}
		return entities.get(name);
	}

	boolean isInEntity() {
		return this == IN_AMP || this == IN_ENTITY;
	}

	/**
	 * While buffering, the characters read are held back in the output buffer.
	 */
	boolean isBuffering() {
		return isInEntity();
	}

	/**
	 * The state after reading ch. In NORMAL (and after flushing) only '&' starts buffering.
	 */
	EntityState next(char ch, TextBuffer entity, TextBuffer output) {
		// Outside an entity every character but '&' passes unchanged; '&' starts held text in the
		// output and an empty name.
		if (!isInEntity()) {
			if (ch != '&') {
				return NORMAL;
			}
			entity.clear();
			output.append('&');
			return IN_AMP;
		}
		// A ';' ends a name only after at least one name character; "&;" goes to the flush below
		// and becomes "&amp;;".
		if (ch == ';' && this == IN_ENTITY) {
			String name = entity.toString();
			Character c = lookUp(name);
			if (c != null) {
				// The whole held text, '&' and name, becomes one character: "&eacute;" turns into
				// 'é'.
				output.clear();
				output.append(c.charValue());
			} else {
				// Numeric references and XML's own names keep their '&' for the XML parser, so
				// "&#233;" and "&lt;" stay, while an unknown "&foo;" becomes "&amp;foo;".
				if (name.charAt(0) != '#' && !XML_NAMES.contains(" " + name + " ")) {
					flushEntity(output);
				}
				output.append(';');
			}
			return FLUSHING;
		}
		// Letters, digits and '#' count as name characters, so "&#x41" is held too.
		if ((Character.isLetterOrDigit(ch) || ch == '#') && entity.size < MAX_NAME) {
			entity.append(ch);
			output.append(ch);
			return IN_ENTITY;
		}
		// Any other character ends the text as no entity: "&a b" gives "&amp;a b".
		flushEntity(output);
		output.append(ch);
		// A second '&' is added to the output unescaped after the flushed text, so "&a&" gives
		// "&amp;a&".
		if (ch == '&') {
			entity.clear();
			return FLUSHING_WITHIN_AMP;
		}
		return FLUSHING;
	}

	/**
	 * Escapes the '&' that begins the held text, which is no entity, so it reads as text.
	 */
	static void flushEntity(TextBuffer output) {
		// Drops the first held character, the '&' that next appended when buffering began, and
		// puts "&amp;" in its place: "&ab" becomes "&amp;ab".
		String held = output.toString();
		output.clear();
		output.append("&amp;");
		output.append(held.substring(1));
	}
}
