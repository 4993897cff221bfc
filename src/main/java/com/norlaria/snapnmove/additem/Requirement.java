package com.norlaria.snapnmove.additem;

import android.view.View;

class Requirement {

    private String title;
    private String subtitle;
    private String note;
    private View view;
    private Boolean selected;
    private int count;

    final NewItemFragment owner;

    /**
     * note starts as "", selected as false and count as 0; title, subtitle and view start null.
     */
    Requirement(NewItemFragment owner){
        this.owner = owner;
        this.note  = "";
        this.selected = false;
        this.count =  0;
    }

    public String getTitle() {
        return title;
    }

    public void setView(View view){this.view = view;}

    /**
     * selected is a boxed Boolean, so passing null here makes getSelected() return null.
     */
    public void setSelected(Boolean selected){this.selected = selected;}

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Boolean getSelected(){return selected;}

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public View getView() {
        return view;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
