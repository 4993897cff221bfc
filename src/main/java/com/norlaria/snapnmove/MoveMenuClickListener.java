/*
 * Routes a tap in MoveActivity's drawer through the shared page opener, so both drawers open the
 * same pages for the same positions.
 */
package com.norlaria.snapnmove;

import android.view.View;
import android.widget.AdapterView;

/**
 * MoveActivity's drawer: closes it and opens the same pages as LaunchMenuClickListener.
 */
class MoveMenuClickListener implements AdapterView.OnItemClickListener {

    final MoveActivity activity;

    MoveMenuClickListener(MoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This runs before openMenuPage, which ignores positions outside 0 to 4 and tags the page
        // with from "move_activity".
        MoveActivity.closeMenu(activity, position);
        LaunchMenuClickListener.openMenuPage(activity, position, "move_activity");
    }
}
