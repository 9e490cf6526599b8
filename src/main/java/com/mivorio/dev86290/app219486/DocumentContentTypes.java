/*
 * Holds the rejected types in a fixed-size list; Arrays.asList lets entries be replaced but never
 * added or removed.
 */
package com.mivorio.dev86290.app219486;

import java.util.Arrays;
import java.util.List;

/**
 * Document and archive content types. A stream that answers with one of them and no icy-metaint header is not read.
 */
final class DocumentContentTypes {
    static final List<String> types = Arrays.asList("application/json", "application/xml", "application/pdf", "application/zip", "application/javascript");
}
