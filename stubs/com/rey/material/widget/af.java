// Stands in for the rey material Switch's checked-change listener under its shrunken name.
package com.rey.material.widget;

public interface af {
    void a(Switch view, boolean checked);
}
