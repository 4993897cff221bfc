/*
 * Move-date picker hosted by either LaunchActivity (moveMode 0) or MoveActivity (moveMode 1).
 * onCreateView reads the saved "MM/dd/yyyy" preference to preselect a day within a range that runs
 * from now to the end of next year. Picking a day stores it in two formats, copies its parts into
 * the public static date fields and hands control back to the host. The listener removes itself
 * after one pick, so registerDateListener must run before the picker reacts again.
 */
package com.norlaria.snapnmove.address;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.AppFlags;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.timessquare.CalendarCellDecorator;
import com.norlaria.snapnmove.widget.timessquare.CalendarCellView;
import com.norlaria.snapnmove.widget.timessquare.CalendarPickerView;
import com.norlaria.snapnmove.widget.timessquare.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MoveDateFragment extends Fragment implements View.OnClickListener, OnDateSelectedListener {

	private LinearLayout hintContainer;
	private CalendarPickerView calendarView;
	/**
	 * Static, so it is shared by all instances; onCreate and onResume recompute it from the
	 * current host, and the casts to LaunchActivity or MoveActivity rely on it matching.
	 */
	private static int moveMode = 0;
	private LayoutInflater inflater;
	private FontManager styler;

	/**
	 * Public static parts of the chosen or restored date, with a 1-based month; they stay 0 until
	 * a date is selected or a saved date is parsed.
	 */
	public static int selectedMonth = 0;
	public static int selectedDay = 0;
	public static int selectedYear = 0;
	public static CalendarCellView selectedCell;

	private void showCalendarHint() {
		// Cleared first so repeated calls leave a single hint; the text and the close button share
		// the "btn_hint_close" tag, so tapping either dismisses it.
		hintContainer.removeAllViews();
		RelativeLayout hintView = (RelativeLayout) inflater.inflate(R.layout.inflate_hint_for_to_address, null);
		hintContainer.addView(hintView);

		TextView hintTxtView;
		hintTxtView = styler.styleTextView(hintView.findViewById(R.id.msg_for_flat_rates), false);
		hintTxtView.setText(R.string.bubble_hint_input_move_date);
		hintTxtView.setTag("btn_hint_close");
		hintTxtView.setOnClickListener(this);

		View closeBtnView;
		closeBtnView = hintView.findViewById(R.id.btn_close);
		closeBtnView.setTag("btn_hint_close");
		closeBtnView.setOnClickListener(this);
	}

	public void registerDateListener() {
		this.calendarView.setOnDateSelectedListener(this);
	}

	@Override
	public void onDateUnselected(Date date) {

	}

	@Override
	public void onDateSelected(Date date, CalendarCellDecorator calendarCellDecorator) {
		// Day 7 of month 3 becomes "03/07/" plus the year under "date", and "03-07-" plus the year
		// under "date_api".
		SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat apiFormat = new SimpleDateFormat("MM-dd-yyyy");
		String userSelectedDate = displayFormat.format(date.getTime());
		String apiSelectedDate = apiFormat.format(date.getTime());
		PrefsUtil.putPreference("date", userSelectedDate, getActivity().getApplicationContext());
		PrefsUtil.putPreference("date_api", apiSelectedDate, getActivity().getApplicationContext());
		// These fields are unpadded, so the same day yields "3" and "7" for parseInt.
		String month = (String) android.text.format.DateFormat.format("M", date);
		String year = (String) android.text.format.DateFormat.format("yyyy", date);
		String day = (String) android.text.format.DateFormat.format("d", date);

		selectedMonth = Integer.parseInt(month);
		selectedYear = Integer.parseInt(year);
		selectedDay = Integer.parseInt(day);

		if(moveMode == 0)
			((LaunchActivity) getActivity()).showHomeFragment(true);
		else
			((MoveActivity) getActivity()).resetNavigation();

		// Detached after one pick; taps do nothing until registerDateListener or a new
		// onCreateView attaches it again.
		this.calendarView.setOnDateSelectedListener(null);
	}

	/**
	 * Re-reads the saved "MM/dd/yyyy" value, refreshes the static date fields and selects that day
	 * on the picker unless it lies before now.
	 */
	public void preselectSavedDate() {
		Calendar currentDate = Calendar.getInstance();
		currentDate.add(Calendar.YEAR, 1);
		currentDate.set(Calendar.MONTH, 11);
		currentDate.set(Calendar.DATE, 31);

		String savedDate = PrefsUtil.getPreference("date", getActivity().getApplicationContext());

		Date presetDate = null;
		try {
			// A null preference fails at split and a malformed date fails at parse; both reach the
			// outer catch with presetDate still null, and the static fields may already hold the
			// parsed numbers.
			String[] dateParts = savedDate.split("/");
			if(dateParts.length == 3){
				try {
					selectedMonth = Integer.parseInt(dateParts[0]);
					selectedDay = Integer.parseInt(dateParts[1]);
					selectedYear = Integer.parseInt(dateParts[2]);

					// Reassembled as "yyyy-MM-dd", which parses to local midnight of that day.
					String dateFormatted = dateParts[2] + "-" + dateParts[0] + "-" + dateParts[1];
					// yyyy-MM-dd
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					presetDate = sdf.parse(dateFormatted);
				} catch (NumberFormatException  e){

				}
			}
		} catch (Exception e) {
		}

		// Because the parsed date is at midnight, a saved date equal to today counts as before the
		// current instant and is not reselected.
		if (presetDate != null && !presetDate.before(new Date())){
			this.calendarView.selectDate(presetDate);
		}
	}

	@Override
	public void onClick(View senderView) {
		String senderTag = senderView.getTag().toString().trim();
		if(senderTag.equalsIgnoreCase("btn_back")) {
			if(MoveDateFragment.moveMode == 1){
				// A null value, or any value other than "true" (trimmed, any case), counts as not
				// visited and leads to goBack.
				String visited = PrefsUtil.getPreference("visited_move_detail_page", getActivity().getApplicationContext());
				Boolean hasEverVisitedMoveDetail = visited != null && visited.trim().equalsIgnoreCase("true");

				if(hasEverVisitedMoveDetail){
					((MoveActivity) getActivity()).resetNavigation();
				} else {
					((MoveActivity) getActivity()).goBack();
				}
			} else {
				try {
					// Swallows the NullPointerException raised when the fragment is detached and
					// getActivity returns null.
					getActivity().onBackPressed();
				} catch (NullPointerException ne) {
					// no-op
				}
			}
		} else if (senderTag.equalsIgnoreCase("btn_hint_close")){
			hintContainer.removeAllViews();
			// Persisted so onCreateView, which shows the hint only while this value is empty,
			// skips it from now on.
			PrefsUtil.putPreference("balloons_move_date", "true", getActivity().getApplicationContext());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActivity() instanceof MoveActivity)
			moveMode = 1;
		else
			moveMode = 0;

		styler = new FontManager(getActivity().getApplicationContext());
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		// While the shared AppFlags.firstTransitionSkipped flag is false, a zero-duration fade
		// makes the fragment appear at once and sets the flag, so later transitions use the
		// default animator.
		if(AppFlags.firstTransitionSkipped == false){
			Animator anim = AnimatorInflater.loadAnimator(getActivity(), android.R.animator.fade_in);
			anim.setDuration(0);
			AppFlags.firstTransitionSkipped = true;
			return anim;
		} else {
			return super.onCreateAnimator(transit, enter, nextAnim);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        this.inflater = inflater;
		View layout = inflater.inflate(R.layout.fragment_move_date, container, false);

		FontManager styler = new FontManager(getActivity().getApplicationContext());

		View backButton = layout.findViewById(R.id.back_buttons_wrapper);
		backButton.setTag("btn_back");
		backButton.setOnClickListener(this);

		// setup invisible containers to capture inflation of hint bubbles:
		hintContainer = (LinearLayout) layout.findViewById(R.id.hint_inclusion_wrapper);

		// add font styling to title first
		styler.styleTextView(layout.findViewById(R.id.title), false);

		// The range ends on the last day of December (MONTH 11 is zero-based) of next year, at the
		// current time of day.
		Calendar rangeEnd = Calendar.getInstance();
		rangeEnd.add(Calendar.YEAR, 1);
		rangeEnd.set(Calendar.MONTH, 11);
		rangeEnd.set(Calendar.DATE, 31);

		this.calendarView = (CalendarPickerView) layout.findViewById(R.id.calendar_view);

		final Date now = new Date();
		Date preselectDate = null;

		String savedDate = PrefsUtil.getPreference("date", getActivity().getApplicationContext());
		// Same parsing as preselectSavedDate; any failure leaves preselectDate null and the picker
		// selects today.
		try {
			String[] dateParts = savedDate.split("/");
			if(dateParts.length == 3){
				try {
					selectedMonth = Integer.parseInt(dateParts[0]);
					selectedDay = Integer.parseInt(dateParts[1]);
					selectedYear = Integer.parseInt(dateParts[2]);

					String dateFormatted = dateParts[2] + "-" + dateParts[0] + "-" + dateParts[1];
					// yyyy-MM-dd
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					preselectDate = sdf.parse(dateFormatted);					
				} catch (NumberFormatException  e){
					
				}
			}
		} catch (Exception e) {
		}

		if(preselectDate != null){
			// A past saved date, including today at midnight, is replaced by now, so the selection
			// is not earlier than the range start; an IllegalArgumentException from the picker is
			// swallowed.
			boolean wasBeforeToday = preselectDate.before(now);
			try{
				if(wasBeforeToday){
					this.calendarView.init(now, rangeEnd.getTime())
					 .withSelectedDate(now);
				} else {
					this.calendarView.init(now, rangeEnd.getTime())
					  .withSelectedDate(preselectDate);
				}
			} catch (IllegalArgumentException ie){
			}
		} else {
			this.calendarView.init(now, rangeEnd.getTime())
			  .withSelectedDate(now);
		}
		// Attached on each view creation, since onDateSelected detaches it.
		this.calendarView.setOnDateSelectedListener(this);
		
		// The hint is offered only when the host is LaunchActivity.
		if (moveMode == 0) {
			String hasViewedWelcomeMessage = PrefsUtil.getPreference("balloons_move_date", getActivity().getApplicationContext());
			if(hasViewedWelcomeMessage.equalsIgnoreCase("")){
				showCalendarHint();
			}
		}

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() instanceof MoveActivity)
			moveMode = 1;
		else
			moveMode = 0;
	}
}
