/*
 * Declares a final class with no fields, constructors or methods of its own.
 */
package com.mivorio.dev86290.app219486;

public final class EmptyPlaceholder
{
}
