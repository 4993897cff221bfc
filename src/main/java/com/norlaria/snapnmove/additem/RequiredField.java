package com.norlaria.snapnmove.additem;

import android.view.View;

/**
 * Holds one entry's option id, type, selection, label and view. type starts empty and selected false,
 * while optionId, label and view start null; position is set to 0 and has no accessors.
 */
class RequiredField{
	
	private String optionId;
	private String type;
	private Boolean selected;
	private String label;
	private int position;
	
	private View view;
	
	final ItemDetailsFragment fragment;

	RequiredField(ItemDetailsFragment itemDetailsFragment) 
	{
		this.fragment = itemDetailsFragment;
		type = "";
		selected = false;
		position = 0;
	}

	public String getOptionId() 
	{
		return optionId;
	}

	public void setOptionId(String optionId) 
	{
		this.optionId = optionId;
	}

	public String getType() 
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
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
	
	public void setLabel(String label) 
	{
		this.label = label;
	}
	
	public String getLabel() 
	{
		return label;
	}
}
