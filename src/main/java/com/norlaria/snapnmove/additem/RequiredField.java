package com.norlaria.snapnmove.additem;

import android.view.View;

/**
 * Holds one entry's name, text, selection, note and view. text starts empty and selected false,
 * while name, note and view start null; position is set to 0 and has no accessors.
 */
class RequiredField{
	
	private String name;
	private String text;
	private Boolean selected;
	private String note;
	private int position;
	
	private View view;
	
	final ItemDetailsFragment fragment;

	RequiredField(ItemDetailsFragment itemDetailsFragment) 
	{
		this.fragment = itemDetailsFragment;
		text = "";
		selected = false;
		position = 0;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public String getText() 
	{
		return text;
	}

	public void setText(String text) 
	{
		this.text = text;
	}

	public Boolean getSelected() 
	{
		return selected;
	}

	public void setSelected(Boolean selected) 
	{
		this.selected = selected;
	}

	public View getView() 
	{
		return view;
	}

	public void setView(View view) 
	{
		this.view = view;
	}
	
	public void setNote(String text) 
	{
		this.note = text;
	}
	
	public String getNote() 
	{
		return note;
	}
}
