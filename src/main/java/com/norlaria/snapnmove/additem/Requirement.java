/*
 * Holds one option requirement of the new-item form: its option id, label, type, the view that
 * shows it and whether it has been selected. Apart from its constructor it is only plain getters
 * and setters, and it is tied to the NewItemFragment passed in when it is created.
 */
package com.norlaria.snapnmove.additem;

import android.view.View;

class Requirement {

    private String optionId;
    private String label;
    private String type;
    private View view;
    private Boolean selected;
    private int count;

    /**
     * The form that created this requirement, fixed for its whole life.
     */
    final NewItemFragment owner;

    /**
     * type starts as "", selected as false and count as 0; optionId, label and view start null.
     */
    Requirement(NewItemFragment owner){
        this.owner = owner;
        this.type  = "";
        this.selected = false;
        this.count =  0;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setView(View view){this.view = view;}

    public void setSelected(Boolean selected){this.selected = selected;}

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getSelected(){return selected;}

    public void setLabel(String label) {
        this.label = label;
    }

    public View getView() {
        return view;
    }

    public String getLabel() {
        return label;
    }
}
