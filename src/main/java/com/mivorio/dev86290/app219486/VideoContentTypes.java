/*
 * A fixed-size list of video MIME types that stream code compares a response's content type
 * against.
 */
package com.mivorio.dev86290.app219486;

import java.util.Arrays;
import java.util.List;

/**
 * Video content types. A stream that answers with one of them and no icy-metaint header is not read.
 */
final class VideoContentTypes {
    static final List<String> types = Arrays.asList("video/mp4", "video/mpeg", "video/quicktime", "video/webm", "video/x-flv");
}
