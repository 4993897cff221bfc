/*
 * Declares a package-private class with only an empty no-argument constructor.
 */
package com.norlaria.snapnmove;

class Marker {
        
        Marker() {
        }
}
