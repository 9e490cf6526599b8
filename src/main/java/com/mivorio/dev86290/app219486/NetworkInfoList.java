package com.mivorio.dev86290.app219486;

/**
 * The owner each NetworkInfo entry records.
 */
final class NetworkInfoList {
}
