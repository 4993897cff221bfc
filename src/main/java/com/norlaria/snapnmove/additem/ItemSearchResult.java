package com.norlaria.snapnmove.additem;

import java.util.ArrayList;

/**
 * Holds a parsed inventory. Items become owner.inventory and ids become owner.inventoryIds.
 * Both lists start empty and are null only if set so.
 */
class ItemSearchResult {
    final ItemListFragment owner;

    ArrayList items = new ArrayList();

    ArrayList ids = new ArrayList();

    ItemSearchResult(ItemListFragment owner){
        this.owner = owner;
    }


    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public ArrayList getIds() {
        return ids;
    }

    public void setIds(ArrayList ids) {
        this.ids = ids;
    }
}
