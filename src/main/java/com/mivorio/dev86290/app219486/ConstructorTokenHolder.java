/*
 * Holds one shared ConstructorToken, created when this holder class is initialized.
 */
package com.mivorio.dev86290.app219486;

final class ConstructorTokenHolder {
    public static final ConstructorToken instance = new ConstructorToken();
}
