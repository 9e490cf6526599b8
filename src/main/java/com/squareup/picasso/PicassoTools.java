/*
 * Empties a Picasso instance's memory cache by reaching its package-private cache field from
 * inside Picasso's package.
 */
package com.squareup.picasso;

/**
 * The app's helper in Picasso's package, where the package-private memory cache can be reached.
 */
public final class PicassoTools {

  private PicassoTools() {
  }

  public static void clearCache(Picasso picasso) {
    picasso.cache.clear();
  }
}
