/*
 * A fixed-size list from Arrays.asList: add and remove throw UnsupportedOperationException, so new
 * types belong in this declaration.
 */
package com.mivorio.dev86290.app219486;

import java.util.Arrays;
import java.util.List;

/**
 * Text content types. A stream that answers with one of them and no icy-metaint header is not read.
 */
final class TextContentTypes {
    static final List<String> types = Arrays.asList("text/html", "text/plain", "text/xml", "text/css", "text/javascript");
}
