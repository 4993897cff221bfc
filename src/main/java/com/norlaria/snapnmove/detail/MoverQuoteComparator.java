package com.norlaria.snapnmove.detail;

import com.norlaria.snapnmove.model.ItemDetails;

import java.util.Comparator;

/**
 * Orders ItemDetails ascending by getQuote parsed as an int. A non-numeric key throws
 * NumberFormatException. Equal keys return 0, so the final else is never reached.
 */
class MoverQuoteComparator implements Comparator {

    final MoverListFragment fragment;

    MoverQuoteComparator(MoverListFragment listFragment) {
        fragment = listFragment;
    }

    public int compareValues(ItemDetails objValue1, ItemDetails objValue2) {
        int resultValue;
        if (Integer.parseInt(objValue1.getQuote()) < Integer.parseInt(objValue2.getQuote())) {
            resultValue = -1;
        } else if (Integer.parseInt(objValue1.getQuote()) > Integer.parseInt(objValue2.getQuote())) {
            resultValue = 1;
        } else if (Integer.parseInt(objValue1.getQuote()) == Integer.parseInt(objValue2.getQuote())) {
            resultValue = 0;
        } else {
            resultValue = 0;
        }
        return resultValue;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareValues((ItemDetails) lhs, (ItemDetails) rhs);
    }
}
