// Stands in for the Play services maps GoogleMap under its shrunken name: a GoogleMap, so one map object serves
// callers that declare either type.
package com.google.android.gms.maps;

public class c_2 extends GoogleMap {
}
