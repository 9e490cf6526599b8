/*
 * Holds five image MIME types in a fixed-size list from Arrays.asList, so add and remove throw.
 */
package com.mivorio.dev86290.app219486;

import java.util.Arrays;
import java.util.List;

/**
 * Image content types. A stream that answers with one of them and no icy-metaint header is not read.
 */
final class ImageContentTypes {
    static final List<String> types = Arrays.asList("image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp");
}
