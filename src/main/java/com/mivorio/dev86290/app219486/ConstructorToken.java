/*
 * Empty final class whose constructor is package-private, so code outside this package cannot
 * create one.
 */
package com.mivorio.dev86290.app219486;

public final class ConstructorToken {
    ConstructorToken() {
    }
}
