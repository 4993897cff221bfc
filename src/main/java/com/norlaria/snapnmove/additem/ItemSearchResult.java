package com.norlaria.snapnmove.additem;

import java.util.ArrayList;

/**
 * Holds a parsed inventory. Items become owner.inventory and extras become owner.inventoryIds.
 * Both lists start empty and are null only if set so.
 */
class ItemSearchResult {
    final ItemListFragment owner;

    ArrayList items = new ArrayList();

    ArrayList extras = new ArrayList();

    ItemSearchResult(ItemListFragment owner){
        this.owner = owner;
    }


    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public ArrayList getExtras() {
        return extras;
    }

    public void setExtras(ArrayList extras) {
        this.extras = extras;
    }
}
