/*
 * Static helper that checks the content type a URL connection reports against a list of accepted
 * types.
 */
package com.mivorio.dev86290.app219486;

import java.net.URLConnection;
import java.util.List;

final class ConnectionUtil {
    private ConnectionUtil() {
    }

    /**
     * Compares the connection's content type without its parameters, ignoring case:
     * "text/html; charset=utf-8" matches "text/html". No content type matches nothing.
     */
    static boolean matchesAny(URLConnection conn, List<String> types) {
        // This may open the connection and read the response headers if that has not happened yet.
        String type = conn.getContentType();
        if (type == null) {
            return false;
        }
        type = type.split(";")[0].trim();
        // An empty list matches nothing.
        for (String t : types) {
            if (t.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }
}
