// Stand-in for an outside ad network's adapter (not rebuilt): it shows nothing.
package com.mivorio.dev86290.app219486;

final class FifthAdNetwork extends AdNetwork {
}
