/*
 * Mutable entry of a NetworkInfoList with a name, url, key and value, all starting as empty
 * strings rather than null, plus an initially empty list of extras.
 */
package com.mivorio.dev86290.app219486;

import java.util.ArrayList;
import java.util.List;

final class NetworkInfo {
    String key;
    final NetworkInfoList owner;
    List<String> extras;
    String name;
    String url;
    String value;

    NetworkInfo(NetworkInfoList list) {
        this.owner = list;
        this.name = "";
        this.url = "";
        this.key = "";
        this.value = "";
        this.extras = new ArrayList<>();
    }
}
