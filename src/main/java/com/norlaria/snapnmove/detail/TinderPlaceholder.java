/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.norlaria.snapnmove.detail;

class TinderPlaceholder {
}
