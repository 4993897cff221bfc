/*
 * Shows a list of movers parsed from cached JSON, with a date heading, pull-to-refresh, a loading
 * dialog and tap-to-open behaviour. Loading is done by MoverLoadTask, which calls back into
 * parseMovers on a background thread and then refills this fragment's movers list in place. The
 * adapter is built over that same list, so it must exist (onCreateView) before any load finishes.
 * Under UploadActivity, onCreateView starts the first load through updateDate; under MoveActivity,
 * refreshAll does. Pull-to-refresh and every updateDate call start a new load.
 */
package com.norlaria.snapnmove.detail;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.UploadActivity;
import com.norlaria.snapnmove.adapter.MoverAdapter;
import com.norlaria.snapnmove.model.ItemDetails;
import com.norlaria.snapnmove.common.ValueCheck;
import com.norlaria.snapnmove.util.AppFlags;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and refresh listeners itself; onClick tells the back and menu wrappers
 * apart by the string tags set in onCreateView.
 */
public class MoverListFragment extends Fragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
	MoverAdapter adapter;
	AlertDialog loadingDialog;
	SwipyRefreshLayout refreshLayout;
	/**
	 * Shared with MoverAdapter and refilled in place by MoverLoadTask, so this reference must not
	 * be replaced.
	 */
	ArrayList movers = new ArrayList();
	TextView messageText;
	LayoutInflater inflater;
	FontManager viewHelper;
	private TextView headingText;
	private MixpanelAPI mixpanel;
	/**
	 * Views recorded through addHighlightedView. clearHighlights repaints them but never empties
	 * this list, so entries build up across refreshes.
	 */
	private ArrayList highlightedViews = new ArrayList();

	/**
	 * Builds one ItemDetails per element of a JSON array, reading the short keys below. Blank
	 * input yields an empty list. A JSONException stops parsing, and the movers read before it are
	 * still returned.
	 */
	ArrayList parseMovers(String result) {
		ArrayList movers = new ArrayList();
		if (!result.trim().equals("")) {
			try {
				JSONArray moveArray = new JSONArray(result);
				for (int i = 0; i < moveArray.length(); i++) {
					JSONObject moveElementObj = moveArray.getJSONObject(i);
					// "r" holds the ratings and the review count, and "f" holds the quote; a
					// missing one aborts the whole parse.
					JSONObject ratingsObj = moveElementObj.getJSONObject("r");
					JSONObject quoteObj = moveElementObj.getJSONObject("f");
					ItemDetails itemObj = new ItemDetails();
					itemObj.setId(moveElementObj.getString("i"));
					itemObj.setName(moveElementObj.getString("n"));
					itemObj.setLogoUrl(moveElementObj.getString("m"));
					// Flags arrive as strings; only "true", in any case and with surrounding
					// spaces, counts as set.
					if (moveElementObj.getString("t").trim()
							.equalsIgnoreCase("true")) {
						itemObj.setTrusted(true);
					} else {
						itemObj.setTrusted(false);
					}

					if (moveElementObj.getString("v").trim()
							.equalsIgnoreCase("true")) {
						itemObj.setVerified(true);
					} else {
						itemObj.setVerified(false);
					}
					if (moveElementObj.getString("s").trim()
							.equalsIgnoreCase("true")) {
						itemObj.setCommunity(true);
					} else {
						itemObj.setCommunity(false);
					}
					itemObj.setComments("");
					// Ratings arrive as strings and are converted with Float.parseFloat.
					itemObj.setOverallRating(Float.parseFloat(ratingsObj.getString("o")));
					itemObj.setServiceRating(Float.parseFloat(ratingsObj.getString("s")));
					itemObj.setOnTimeRating(Float.parseFloat(ratingsObj.getString("t")));
					itemObj.setHandlingRating(Float.parseFloat(ratingsObj.getString("h")));
					// The "y" review block is optional: if it or any key inside it is missing, the
					// review fields fall back to empty strings and parsing continues.
					try {
						JSONObject reviewObj = moveElementObj
								.getJSONObject("y");
						itemObj.setYelpReviewCount(reviewObj.getString("nr"));
						// "ril" is stored with "http:" put in front of it.
						itemObj.setRatingImageUrl("http:" + reviewObj.getString("ril"));
						itemObj.setYelpUrl(reviewObj.getString("u"));
						JSONObject reviewDetails = reviewObj
								.getJSONObject("rv");
						itemObj.setReviewTime(reviewDetails.getString("t"));
						itemObj.setReviewText(reviewDetails.getString("e"));
						itemObj.setReviewRatingImageUrl(reviewDetails.getString("rim"));
						itemObj.setReviewerName(reviewDetails.getString("un"));
					} catch (JSONException reviewExp) {
						itemObj.setYelpReviewCount("");
						itemObj.setRatingImageUrl("");
						itemObj.setReviewTime("");
						itemObj.setReviewText("");
						itemObj.setReviewRatingImageUrl("");
						itemObj.setReviewerName("");
					}
					itemObj.setReviewCount(ratingsObj.getString("nr"));
					itemObj.setFormattedQuote(quoteObj.getString("qf"));
					itemObj.setQuote(quoteObj.getString("q"));
					itemObj.setLocale("");
					itemObj.setEnabled(false);
					// Position is the index in the JSON array; MoverLoadTask resets it after
					// sorting.
					itemObj.setPosition(i);
					movers.add(itemObj);
				}
			} catch (JSONException exp) {
				// Logs the exception text in 1000-character pieces. For a 2500-character message,
				// i runs 0 to 2 and logs 0–1000, 1000–2000 and 2000–2500.
				for (int i = 0; i <= ((exp.toString().length() / 1000)); i++) {
					if (((i + 1) * 1000) > exp.toString().length()) {
						Log.d("SERVICE_REQUEST_ERROR",
								"=-=" + exp.toString().substring(i * 1000, exp.toString().length()));
					} else {
						Log.d("SERVICE_REQUEST_ERROR",
								"=-=" + exp.toString().substring(i * 1000, (i + 1) * 1000));
					}

				}
			}
		}
		return movers;
	}

	/**
	 * Unpadded 24-hour time followed by the AM_PM field as a number, so 9:05:07 in the morning
	 * gives "9:5:7 - 0". Used only for the analytics event.
	 */
	private String currentTime() {
		final Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND) + " - " + c.get(Calendar.AM_PM);
	}

	/**
	 * Repaints the recorded highlights white, then rebuilds the heading; updateDate also starts a
	 * reload.
	 */
	public void refreshAll() {
		clearHighlights();
		updateDate();

	}

	/**
	 * Marked entries are not opened. Otherwise this stops the refresh spinner and opens the
	 * mover cards at this row in whichever host activity is present. Any exception, including an
	 * out-of-range index, is swallowed.
	 */
	public void openMover(int itemIndex) {
		try {
			if (((ItemDetails) movers.get(itemIndex)).getEnabled()) {

			} else {
				// Stops any refresh spinner before handing the index over to the host activity.
				refreshLayout.setRefreshing(false);
				if (getActivity() instanceof UploadActivity) {
					((UploadActivity) getActivity()).showMoverCards(Integer.toString(itemIndex));
				} else if (getActivity() instanceof MoveActivity) {
					((MoveActivity) getActivity()).showTinderFragment(itemIndex);
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Null views are ignored.
	 */
	public void addHighlightedView(View viewObj) {
		if (viewObj != null) {
			Log.d("xx_inside_for", "=added");
			highlightedViews.add(viewObj);
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Each pull starts a fresh task on the thread pool, so a second pull can overlap a load
		// that is still running.
		new MoverLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
	}

	/**
	 * Builds the heading from the "date_api" preference, which is expected as MM-dd-yyyy. If
	 * parsing fails, the current date is used instead. Every call ends by starting a reload.
	 */
	public void updateDate() {
		Date dateObj = new Date();
		// If parsing fails, dateObj keeps the current date set just above.
		String tempDate = PrefsUtil.getPreference("date_api", getActivity().getApplicationContext());
		SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
		try {
			dateObj = df.parse(tempDate);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		// "d" gives the day without a leading zero, so the regexes below match "1", not "01".
		String day = (String) DateFormat.format("d", dateObj);
		// A long run of M letters gives the full month name, for example "March".
		String monthString = new SimpleDateFormat("MMMMMMMMM")
				.format(dateObj
						.getTime());
		String extensionString = "";
		// The suffix is wrapped in <sup> so Html.fromHtml renders it raised. For example, day 22
		// becomes "22<sup>nd</sup>"; 11 to 13 take "th".
		if (day.trim().matches("1|21|31")) {
			extensionString = day + "<sup>st</sup>";
		} else if (day.trim().matches("2|22")) {
			extensionString = day + "<sup>nd</sup>";
		} else if (day.trim().matches("3|23")) {
			extensionString = day + "<sup>rd</sup>";
		} else {
			extensionString = day + "<sup>th</sup>";
		}

		Log.d("date_debug_info", "=" + extensionString);

		String yearString = new SimpleDateFormat("yyyy")
				.format(dateObj);
		Log.d("date_debug_info", "=" + yearString);
		// The heading reads like "March 22nd 2024", with the suffix raised.
		headingText.setText(Html
				.fromHtml(monthString + " " + extensionString + " " + yearString));
		Log.d("date_debug_info", "=" + monthString + " " + extensionString + " " + yearString);

		// Every heading update also reloads the list.
		new MoverLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
	}

	public void clearHighlights() {
		if (highlightedViews
				!= null) {
			// Only the background goes back to white; the views stay in the list.
			for (int i = 0; i < highlightedViews
					.size(); i++) {
				Log.d("xx_inside_for", "=" + i);
				((View) highlightedViews
						.get(i)).setBackgroundResource(R.color.white);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A view without a tag would throw a NullPointerException here.
		String tag = v.getTag().toString()
				.trim();
		if (tag.equalsIgnoreCase("btn_back")) {
			try {
				getActivity().onBackPressed();
			} catch (Exception e) {
			}
		} else if (tag.equalsIgnoreCase("menu_buttons_wrapper")) {
			((MoveActivity) getActivity()).openEndDrawer();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The analytics client comes from the host. Any host that is not UploadActivity is cast to
		// MoveActivity.
		if (getActivity() instanceof UploadActivity) {
			mixpanel = ((UploadActivity) getActivity()).getMixpanel();
		} else {
			mixpanel = ((MoveActivity) getActivity()).getMixpanel();
		}
		// Sets the "home_page_back_button_index" preference to "5" when it is blank or below 5.
		if (ValueCheck
				.isBlankOrBelow(PrefsUtil.getPreference("home_page_back_button_index", getActivity().getApplicationContext()), 5.0)) {
			PrefsUtil.putPreference("home_page_back_button_index", "5", getActivity().getApplicationContext());
		}
		viewHelper = new FontManager(getActivity().getApplicationContext());
	}

	/**
	 * The first transition after the flag is cleared plays a zero-length fade. Setting
	 * AppFlags.hasQuotesAnimated afterwards makes all later transitions use the default animator.
	 */
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		Animator animator = null;
		if (AppFlags.hasQuotesAnimated) {
			animator = super.onCreateAnimator(transit, enter, nextAnim);
		} else {
			animator = AnimatorInflater.loadAnimator(getActivity(),
					android.R.animator.fade_in);
			animator.setDuration(0);
			AppFlags.hasQuotesAnimated = true;
		}
		return animator;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Keeps the inflater so MoverLoadTask.onPreExecute can inflate the loading dialog layout.
		View rootView = inflater.inflate(R.layout.fragment_movers, container, false);
		this.inflater = inflater;
		ListView moverList = (ListView) rootView.findViewById(R.id.mover_list);
		messageText = viewHelper.styleTextView(rootView.findViewById(R.id.message), false);
		TextView quotesLabel = viewHelper.styleTextView(rootView.findViewById(R.id.label_quotes), false);
		headingText = viewHelper
				.styleTextView(rootView.findViewById(R.id.txt_heading), false);
		View backWrapperLayout = rootView.findViewById(R.id.back_buttons_wrapper);
		backWrapperLayout.setOnClickListener(this);
		backWrapperLayout.setTag("btn_back");
		View menuWrapperLayout = rootView.findViewById(R.id.menu_buttons_wrapper);
		menuWrapperLayout.setOnClickListener(this);
		menuWrapperLayout.setTag("menu_buttons_wrapper");
		// The menu opens MoveActivity's drawer, so it is shown only in that host.
		if (!(getActivity() instanceof MoveActivity)) {
			menuWrapperLayout.setVisibility(View.GONE);
		}

		// The adapter gets this fragment so that rows can call back into methods such as openMover
		// and addHighlightedView.
		adapter = new MoverAdapter(getActivity().getApplicationContext(), movers, this);
		moverList.setAdapter(adapter);
		refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
		refreshLayout.setOnRefreshListener(this);
		// A missing analytics client shows up as a NullPointerException, which is swallowed; a
		// JSON encoding failure is rethrown.
		try {
			JSONObject eventDetails = new JSONObject();
			eventDetails.put("Source",
					"Mover List Page");
			eventDetails.put("Type", "View");
			eventDetails.put("Time", currentTime());
			mixpanel.track("View Movers", eventDetails);
		} catch (JSONException e) {
			throw new RuntimeException("Could not encode hour of the day in JSON");
		} catch (NullPointerException e) {
		}
		// MoveActivity starts the load from onBackStackChanged (refreshAll); UploadActivity has no such listener.
		if (getActivity() instanceof UploadActivity) {
			updateDate();
		}
		return rootView;
	}
}
