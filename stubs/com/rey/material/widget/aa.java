// Stands in for the rey material Spinner's item-selected listener under its shrunken name.
package com.rey.material.widget;

import android.view.View;

public interface aa {
    void a(Spinner spinner, View view, int position, long id);
}
