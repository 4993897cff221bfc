/*
 * Writes hand-made quote JSON into the mover_list cache and checks how the mover list and the card
 * pager render it, with no server quotes involved. Each test starts the server, then calls
 * AppRun.newProcess, saves the cache, and opens the list through MoverFlowTest.afterUpload,
 * reusing that class's view helpers. quote uses the name both as id and as display name, with a
 * review count of 3, so each row reads "name | 3 reviews | $price | ".
 */
package com.norlaria.snapnmove;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norlaria.snapnmove.detail.MoverListFragment;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the mover list and cards rest on: the price order, the rating in words and the heading's date. */
@RunWith(RobolectricTestRunner.class)
public class MoverRulesTest {

    /** A made-up quote as the server sends it, without a review block. */
    static String quote(String name, String price, String rating) {
        // The "qf" field carries the price text shown with "$", and "q" the bare number. The "nr"
        // value of 3 is the review count that rows display.
        return "{\"i\":\"" + name + "\",\"n\":\"" + name + "\",\"m\":\"x.png\",\"t\":\"false\",\"v\":\"false\","
                + "\"s\":\"false\",\"r\":{\"o\":\"" + rating + "\",\"s\":\"2\",\"t\":\"2\",\"h\":\"2\",\"nr\":\"3\"},"
                + "\"f\":{\"qf\":\"$" + price + "\",\"q\":\"" + price + "\"}}";
    }

    @Test
    public void listAndCardsOrderQuotesByPriceAsNumbers() throws Exception {
        AppRun.server();
        AppRun.newProcess();
        // The prices 100, 9 and 10 sort as text to "10", "100", "9"; the expected order B, C, A
        // holds only if they are compared as numbers.
        FileUtil.saveCache("[" + quote("A", "100", "4") + "," + quote("B", "9", "4") + "," + quote("C", "10", "4") + "]",
                "mover_list");
        UploadActivity upload = MoverFlowTest.afterUpload();
        String[] rows = MoverFlowTest.rows(upload, 3);
        assertEquals("B | 3 reviews | $9 | ", rows[0]);
        assertEquals("C | 3 reviews | $10 | ", rows[1]);
        assertEquals("A | 3 reviews | $100 | ", rows[2]);
        // The cards keep the same order: the last row opens the last card.
        MoverFlowTest.list(upload).getChildAt(2).findViewById(R.id.content_wrapper).performClick();
        // Opening the last row lands on A's card, so the pager follows the list's order.
        MoverFlowTest.card(upload, "A");
    }

    @Test
    public void ratingReadsInWordsByWholeStars() throws Exception {
        AppRun.server();
        AppRun.newProcess();
        // The ratings sit on boundaries. 2.5 reads like 2 as "Fair", and 4.99 reads like 4 as
        // "Very good", so only whole stars count. Prices i + 1 keep the rows in M0 to M5 order.
        String[] ratings = {"0", "1", "2.5", "3", "4.99", "5"};
        String[] words = {"Not rated", "Poor", "Fair", "Good", "Very good", "Excellent"};
        String cache = "";
        for (int i = 0; i < ratings.length; i++) {
            cache += (i == 0 ? "[" : ",") + quote("M" + i, "" + (i + 1), ratings[i]);
        }
        FileUtil.saveCache(cache + "]", "mover_list");
        UploadActivity upload = MoverFlowTest.afterUpload();
        // Unrated, the row says so instead of its review count.
        assertEquals("M0 | Not rated | $1 | ", MoverFlowTest.rows(upload, 6)[0]);
        // Opens the first card; each later round moves the pager on by one page.
        MoverFlowTest.list(upload).getChildAt(0).findViewById(R.id.content_wrapper).performClick();
        for (int i = 0; i < ratings.length; i++) {
            // Swiped on to the next card.
            if (i > 0) {
                ((ViewPager) MoverFlowTest.top(upload, R.id.pager)).setCurrentItem(i);
            }
            View card = MoverFlowTest.card(upload, "M" + i);
            assertEquals(words[i], ((TextView) card.findViewById(R.id.text_rating)).getText().toString());
        }
    }

    @Test
    public void headingDayTakesItsOrdinalSuffix() throws Exception {
        AppRun.server();
        AppRun.newProcess();
        FileUtil.saveCache("[" + quote("A", "1", "4") + "]", "mover_list");
        UploadActivity upload = MoverFlowTest.afterUpload();
        MoverFlowTest.rows(upload, 1);
        // The days cover the suffix exceptions: 11, 12 and 13 take "th" even though they end in 1,
        // 2 or 3, while 21, 22, 23 and 31 follow their last digit.
        String[] days = {"01", "11", "12", "13", "21", "22", "23", "31"};
        String[] headings = {"1st", "11th", "12th", "13th", "21st", "22nd", "23rd", "31st"};
        for (int i = 0; i < days.length; i++) {
            // The preference holds month, day and year separated by dashes; month 01 is expected
            // to read as January.
            PrefsUtil.putPreference("date_api", "01-" + days[i] + "-2030", upload);
            ((MoverListFragment) upload.getFragmentManager().findFragmentById(R.id.fragment_container)).updateDate();
            assertEquals("January " + headings[i] + " 2030",
                    ((TextView) MoverFlowTest.top(upload, R.id.txt_heading)).getText().toString());
        }
    }
}
