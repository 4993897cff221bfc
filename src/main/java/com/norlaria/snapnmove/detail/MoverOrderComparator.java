package com.norlaria.snapnmove.detail;

import com.norlaria.snapnmove.model.ItemDetails;

import java.util.Comparator;

class MoverOrderComparator implements Comparator{
	final TinderFragment fragment;
	
	MoverOrderComparator(TinderFragment fragment){
		this.fragment=fragment;
	}
	
    /**
     * Sorts ascending by quote parsed as an integer, so "9" comes before "10", unlike string
     * order. A non-numeric quote throws NumberFormatException and aborts the sort.
     */
    public int compareOrder(ItemDetails lhs,ItemDetails rhs){
        	int order=0;
        	if(Integer.parseInt(lhs.getQuote()) < Integer.parseInt(rhs.getQuote()))
        		order=-1;
            else if(Integer.parseInt(lhs.getQuote()) > Integer.parseInt(rhs.getQuote()))
            	order=1;
            else if(Integer.parseInt(lhs.getQuote()) == Integer.parseInt(rhs.getQuote()))
            	order=0;
            return order;
        }

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareOrder((ItemDetails)lhs, (ItemDetails)rhs);
	}
    
}
