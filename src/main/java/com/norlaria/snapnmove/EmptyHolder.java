/*
 * Declares a final public class with no fields or methods.
 */
package com.norlaria.snapnmove;

public final class EmptyHolder {
}
