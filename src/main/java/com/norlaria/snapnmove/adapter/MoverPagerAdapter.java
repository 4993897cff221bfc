/*
 * Builds one swipeable card per mover from a list of ItemDetails. Each card is inflated from a
 * layout and filled with the name, quote, rating text and bars, and a logo. It then shows either a
 * Yelp review section or the native rating section, depending on whether the mover has a Yelp URL.
 * instantiateItem fills per-position maps with message views, comment views and review texts, and
 * onClick reads them back using the position stored in view tags. onClick acts on the
 * R.string.position tag: "btn_yelp" opens the Yelp screen, "btn_toggle_mover_comment" slides the
 * comment in or out, and any other value, which is the read-more link's numeric position, swaps
 * between short and full review text.
 */
package com.norlaria.snapnmove.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.PictureDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.YelpActivity;
import com.norlaria.snapnmove.model.ItemDetails;
import com.norlaria.snapnmove.common.ServerConfig;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import svg.SVGParser;

public class MoverPagerAdapter extends PagerAdapter implements View.OnClickListener {

	/**
	 * Replaced in the constructor by the caller's list, which is stored as given; every element is
	 * cast to ItemDetails in instantiateItem, and getCount reports its size.
	 */
	private ArrayList movers = new ArrayList();
	
	/**
	 * Keyed by page position, autoboxed to Integer; filled only for pages with a Yelp URL, and an
	 * entry is overwritten whenever that position is instantiated again.
	 */
	private Map    truncatedMessages = new HashMap();
	private Map    fullMessages = new HashMap();
	/**
	 * Filled for every page so onClick can find a page's review message view and comment text view
	 * from the position string carried in the clicked view's tags.
	 */
	private Map    messageViews = new HashMap();
	private Map    commentViews = new HashMap();
	
	private ImageLoader      imageLoader;
	private DisplayImageOptions imageOptions;
	private FontManager      styler;
	private LayoutInflater   inflater;
	
	private Activity      activity;
	
	/**
	 * Reads the string as whole seconds since the epoch and renders it in the device time zone;
	 * for example "1500000000" becomes 1500000000000 ms and then a date such as 07.14.2017. A
	 * blank string gives "", a non-numeric one makes Long.parseLong throw NumberFormatException,
	 * and null throws on trim.
	 */
	static private String formatTimestamp(String timestamp)
	{
		Calendar cal;      
		cal = Calendar.getInstance(Locale.ENGLISH);
		
		String tempStampFormatted = "";
		
		if( !timestamp.trim().equals("") )
		{
			cal.setTimeInMillis(Long.parseLong(timestamp) * 1000L);
			tempStampFormatted = DateFormat.format("MM.dd.yyyy", cal).toString();
		}
		
		return tempStampFormatted;
	}
	
	/**
	 * Resets the loaded animation and cancels any animation still running on the view before
	 * starting, so repeated taps restart the slide from the beginning; a null view is left
	 * untouched.
	 */
	public static void slideDown(Context context, View view){
	    
	    Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
	    
	    if(animation != null){
	        animation.reset();
	        if(view != null){
	            view.clearAnimation();
	            view.startAnimation(animation);
	        }
	    }

	} 

	/**
	 * Same sequence as slideDown but with the slide_up animation resource.
	 */
	public static void slideUp(Context context, View view){ 

	    Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
	    if(animation != null) {
	        animation.reset();
	        if(view != null){
	            view.clearAnimation();
	            view.startAnimation(animation);
	        }
	    }

	}
	
	public MoverPagerAdapter(Activity activity, ArrayList adapterData) 
	{
		// RGB_565 uses two bytes per pixel instead of four, IN_SAMPLE_INT subsamples large images
		// by an integer factor, and considerExifParams applies EXIF orientation; the images are
		// cached in memory.
		imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.considerExifParams(true)
			.build();
		
		imageLoader = ImageLoader.getInstance();
		// Every text view on a card goes through this FontManager's styleTextView before use; the
		// boolean argument is true only for the mover name.
		styler      = new FontManager(activity.getApplicationContext());
		
		
		this.movers  = adapterData;
		inflater    = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return movers.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		final View viewLayout;
		
		
		// The list element must be an ItemDetails or this cast throws ClassCastException.
		final ItemDetails mover = (ItemDetails)this.movers.get(position);
		
		// inflate the content
        viewLayout = inflater.inflate(R.layout.adapter_tinder, container, false);

        // get the contained views
        final ImageView  logo           = (ImageView) viewLayout.findViewById(R.id.img_mover_logo);
        final TextView   name           = styler.styleTextView(viewLayout.findViewById(R.id.txt_mover_name),true);
        final TextView   price          = styler.styleTextView(viewLayout.findViewById(R.id.txt_price),false);
        
        final TextView   textRating     = styler.styleTextView(viewLayout.findViewById(R.id.text_rating),false);
        final TextView   numberRating   = styler.styleTextView(viewLayout.findViewById(R.id.text_rating_in_words),false);
        final TextView   countRating    = styler.styleTextView(viewLayout.findViewById(R.id.count_total_rating),false);
        final TextView   yelpStatusText = styler.styleTextView(viewLayout.findViewById(R.id.yelp_mover_status),false);
        final TextView   yelpReviewText = styler.styleTextView(viewLayout.findViewById(R.id.yelp_review_count),false);
        
        final TextView    commentsText   = styler.styleTextView(viewLayout.findViewById(R.id.txt_help_gest),false);
        final TextView    commentsHeader = styler.styleTextView(viewLayout.findViewById(R.id.help_title_gest),false);
        
        final View       containerYelp   = viewLayout.findViewById(R.id.wrapper_yelp);
        final View       containerNative = viewLayout.findViewById(R.id.wrapper_default);
        
        final View       commentsWrapper       = viewLayout.findViewById(R.id.mover_comment_wrapper);

        // The wrapper carries three tags: the Yelp URL, the action name that onClick switches on,
        // and the page position as a string, which onClick parses back with Integer.parseInt to
        // look up commentViews.
        commentsWrapper.setTag(R.string.url, mover.getYelpUrl());
        commentsWrapper.setTag(R.string.position, "btn_toggle_mover_comment");
        commentsWrapper.setTag(R.string.tag, Integer.toString(position));
        
        commentsWrapper.setOnClickListener(MoverPagerAdapter.this);
        
        //##################### YELP ELEMENTS BEGIN ##########################//
        
        final ImageView  yelpStatusIcon = (ImageView) viewLayout.findViewById(R.id.yelp_mover_status_img);
        final ImageView  yelpRatingIcon = (ImageView) viewLayout.findViewById(R.id.yelp_rating_img);
        
        final TextView   yelpUserName   = styler.styleTextView(viewLayout.findViewById(R.id.txt_user_name),false);
        final TextView   yelpTitle      = styler.styleTextView(viewLayout.findViewById(R.id.lab_exclusive_norlaria_price),false);
        final TextView   yelpDate       = styler.styleTextView(viewLayout.findViewById(R.id.txt_date),false);
        final TextView   yelpMessage    = styler.styleTextView(viewLayout.findViewById(R.id.txt_message),false);
        
        // Registered before any content is set, so onClick can reach these views by position even
        // on cards without a Yelp URL.
        messageViews.put(position, yelpMessage);
        commentViews.put(position, commentsText);

        
        final TextView   yelpReadMore   = styler.styleTextView(viewLayout.findViewById(R.id.txt_message_read_more),false);
        // OR-ing the flag keeps the paint flags already set and only adds the underline.
        yelpReadMore.setPaintFlags(yelpReadMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
       
        final ImageView  yelpUserLogo   = (ImageView) viewLayout.findViewById(R.id.img_user_logo);
        final ImageView  yelpStars      = (ImageView) viewLayout.findViewById(R.id.rating_bar_img);
        
        final View   yelpTextContainer = viewLayout.findViewById(R.id.content_wrapper);
        final View   yelpReviewBlock   = viewLayout.findViewById(R.id.yelp_status_wrapper);
        
        // Tapping the Yelp block opens the Yelp link, with the name as its title.
        yelpTextContainer.setTag(R.string.url,mover.getYelpUrl());
        yelpTextContainer.setTag(R.string.position, "btn_yelp");
        yelpTextContainer.setTag(R.string.tag, mover.getName());
        
        yelpTextContainer.setOnClickListener(MoverPagerAdapter.this);
        
        // Here the keys are used differently: R.string.url holds the toggle state, and "off" means
        // the truncated text is showing. R.string.position holds the numeric page index, which
        // matches neither action name, so onClick routes this link to its read-more branch.
        yelpReadMore.setTag(R.string.url,"off");
        yelpReadMore.setTag(R.string.position,"" + position);
        yelpReadMore.setOnClickListener(MoverPagerAdapter.this);
        
        //##################### YELP ELEMENTS END ############################//
        //##################### RATING ELEMENTS BEGIN ##########################//
        
        final TextView   tlabel_handling_rating = styler.styleTextView(viewLayout.findViewById(R.id.label_handling_rating),false);
        final TextView   tlabel_service_rating  = styler.styleTextView(viewLayout.findViewById(R.id.label_service_rating),false);
        final TextView   tlabel_on_time_rating  = styler.styleTextView(viewLayout.findViewById(R.id.label_on_time_rating),false);
        
        final RatingBar   ratingBarTotal = (RatingBar) viewLayout.findViewById(R.id.rating_bar);
        final RatingBar   ratingBarHandling = (RatingBar) viewLayout.findViewById(R.id.handling_rating_bar);
        final RatingBar   ratingBarService = (RatingBar) viewLayout.findViewById(R.id.service_rating_bar);
        final RatingBar   ratingBarOntime = (RatingBar) viewLayout.findViewById(R.id.on_time_rating_bar);
        
        final View   ratingContentBlock   = viewLayout.findViewById(R.id.rating_bar_wrapper);
        
        //##################### RATING ELEMENTS END ############################//
        
        name.setText(mover.getName());
        price.setText(mover.getFormattedQuote());
        
        // Review count "0" or blank gives "Not rated"; otherwise the raw string is used, so "12"
        // becomes "12 REVIEWS".
        if( mover.getReviewCount().trim().equalsIgnoreCase("0") || mover.getReviewCount().trim().equals("") )
        	numberRating.setText("Not rated");
        else
        	numberRating.setText(mover.getReviewCount()+ " REVIEWS");
        
        // Always shows the raw count, so a blank count becomes "()".
        countRating.setText("(" + mover.getReviewCount() + ")");
        
        // Thresholds are checked from the top down and the first one met wins: 4.5 uses the
        // 4-rating text, 5 or more uses the 5-rating text, and anything below 1 (including 0 or
        // negative) uses the default text.
        float rat_number = mover.getOverallRating();
        
        if( rat_number >= 5 )
        	textRating.setText(R.string.txt_5_rating_in_letters);
        else
        if( rat_number >= 4 )
        	textRating.setText(R.string.txt_4_rating_in_letters);
        else
        if( rat_number >= 3 )
        	textRating.setText(R.string.txt_3_rating_in_letters);
        else
        if( rat_number >= 2 )
        	textRating.setText(R.string.txt_2_rating_in_letters);
        else
        if( rat_number >= 1 )
        	textRating.setText(R.string.txt_1_rating_in_letters);
        else
        	textRating.setText(R.string.txt_default_rating_in_letters);
        
        ratingBarTotal.setRating(mover.getOverallRating());
        
        ratingBarHandling.setRating(mover.getHandlingRating());
        
        ratingBarService.setRating(mover.getServiceRating());
        
        ratingBarOntime.setRating(mover.getOnTimeRating());
        
        if( true )
        {
        	// Clearing the bitmap first keeps a stale logo from showing while the new one loads
        	// asynchronously.
        	logo.setImageBitmap(null);
        	// Spaces become %20 and the image-server base is removed, leaving a relative path that
        	// is appended to the API resize endpoint at 80x80. For example, base + "logos/a b.png"
        	// becomes "logos/a%20b.png" and then getApiUrl() +
        	// "image/resize/80/80/logos/a%20b.png".
        	String file_url_raw = mover.getLogoUrl().replaceAll(" ", "%20").replace(ServerConfig.getImageUrl(), "");
			String file_url = ServerConfig.getApiUrl()+"image/resize/80/80/"+ file_url_raw;
        	
        	imageLoader.displayImage(
    			file_url,
    			logo,
    			imageOptions
    		);
        }

        // The comment body starts hidden on every card; only its wrapper, the tappable header, is
        // shown when there are comments, and onClick reveals the body.
        commentsText.setVisibility(View.GONE);
        
        // getComments, getYelpUrl, getReviewCount and getReviewTime must be non-null, because each is trimmed.
        if( !mover.getComments().trim().equals("") )
        {
        	commentsWrapper.setVisibility(View.VISIBLE);
        	commentsText.setText(mover.getComments().trim());
        }
        else
        {
        	commentsWrapper.setVisibility(View.GONE);
        	commentsText.setText("");
        }

        // A non-blank Yelp URL switches the page to the Yelp layout; otherwise the native ratings
        // layout is used.
        if( !mover.getYelpUrl().trim().equals("") )
        {
        	// Only one of the two containers is ever visible; the Yelp branch also shows the badge
        	// block, which a later step may hide again.
        	containerYelp.setVisibility(View.VISIBLE);
        	containerNative.setVisibility(View.GONE);
        	
        	yelpReviewBlock.setVisibility(View.VISIBLE);
        	
        	// Badges are checked in the order trusted, verified, community, and only the first match
        	// shows. With none set, the status block is hidden.
        	if( mover.getTrusted() )
        	{	
        		PictureDrawable pd = SVGParser.getSVGFromResource(activity.getResources(), R.raw.trusted).createPictureDrawable();
        		// PictureDrawable content is drawn on a software layer because Canvas.drawPicture
        		// is not supported by hardware acceleration on older API levels.
        		yelpStatusIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        		yelpStatusIcon.setImageDrawable(pd);
        		yelpStatusText.setText("Trusted Mover");
        	}
        	else
        	if( mover.getVerified() )
        	{	
        		PictureDrawable pd = SVGParser.getSVGFromResource(activity.getResources(), R.raw.verified).createPictureDrawable();
        		yelpStatusIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        		yelpStatusIcon.setImageDrawable(pd);
        		
        		yelpStatusText.setText("Verified Mover");
        	}
        	else
            if( mover.getCommunity() )
            {	
            	PictureDrawable pd = SVGParser.getSVGFromResource(activity.getResources(), R.raw.community).createPictureDrawable();
            	yelpStatusIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            	yelpStatusIcon.setImageDrawable(pd);
            	
            	yelpStatusText.setText("Community Mover");
            	
            }
            else{
            	yelpReviewBlock.setVisibility(View.GONE);
            }
        	
        	// Raw pixel size, applied whichever badge was chosen; it takes effect because it is
        	// set before the page is added to the container and laid out.
        	yelpStatusIcon.getLayoutParams().width = 35;
    		yelpStatusIcon.getLayoutParams().height = 35;
            
        	yelpReviewText.setText(mover.getYelpReviewCount()+" reviews");
        	yelpUserName.setText(mover.getReviewerName());
        	
        	// Reformats the review time as MM.dd.yyyy; a blank value shows an empty date.
        	yelpDate.setText(formatTimestamp(mover.getReviewTime()));
        	
        	String fullTxt  = mover.getReviewText();
        	// Keeps at most MAX_STORED_LENGTH (60) characters: a 200-character review is cut to
        	// its first 60, while a 40-character one is kept whole.
        	String slicedTxt = fullTxt.substring(0, Math.min(fullTxt.length(), MAX_STORED_LENGTH));
        	
        	// Both versions are stored by position so the read-more link can swap between them
        	// without going back to the mover object.
        	truncatedMessages.put(position, slicedTxt);
        	fullMessages.put(position, fullTxt);
        	
        	yelpMessage.setText(slicedTxt);
        	
        	// The rating, reviewer and review-star images all load asynchronously with the same
        	// options as the logo.
        	String yelp_ratings_url = mover.getRatingImageUrl();
        	imageLoader.displayImage(
    			yelp_ratings_url,
    			yelpRatingIcon,
    			imageOptions
    		);
        	
        	String yelp_user_pic = mover.getReviewerImageUrl();
        	imageLoader.displayImage(
    			yelp_user_pic,
    			yelpUserLogo,
    			imageOptions
    		);
        	
        	String yelp_stars_pic = mover.getReviewRatingImageUrl();
        	imageLoader.displayImage(
    			yelp_stars_pic,
    			yelpStars,
    			imageOptions
    		);
        }
        else
        {
        	// Both branches show the native container; when the overall rating is 0 or below, the
        	// labels, the rating block and all four bars are hidden as well, leaving only the text
        	// fields.
        	if( mover.getOverallRating() > 0 )
        	{
        		containerYelp.setVisibility(View.GONE);
            	containerNative.setVisibility(View.VISIBLE);
        	}
        	else{
        		containerYelp.setVisibility(View.GONE);
            	containerNative.setVisibility(View.VISIBLE);
            	
            	tlabel_handling_rating.setVisibility(View.GONE);
            	tlabel_service_rating.setVisibility(View.GONE);
            	tlabel_on_time_rating.setVisibility(View.GONE);
            	
            	ratingContentBlock.setVisibility(View.GONE);
            	
            	ratingBarTotal.setVisibility(View.GONE);
            	ratingBarHandling.setVisibility(View.GONE);
            	ratingBarService.setVisibility(View.GONE);
            	ratingBarOntime.setVisibility(View.GONE);
        	}
        }
        
        
    	
        // add the view to the container
        container.addView(viewLayout);
        // The page view itself is returned as the key object, which isViewFromObject compares by
        // identity.
        return viewLayout;
	}
	
	/**
	 * Cut-off length for the review preview shown before "Read More" is tapped.
	 */
	final static int MAX_STORED_LENGTH = 60;

	@Override
	 public void destroyItem(ViewGroup container, int position, Object object) {
	  // The key object is the inflated page root; the cast requires that root to be a
	  // RelativeLayout.
	  container.removeView((RelativeLayout) object);
	 }

	 @Override
	 public boolean isViewFromObject(View view, Object object) {
	  // Identity check, because instantiateItem returns the page view itself as its key.
	  return view == object;
	 }
	 
	 
	 /**
		 * Handle toggling out the mover extra information sections 
		 * 
		 * @param el the text view being toggled on and off
		 * @param doHide flag indicating to hide versus show
		 */
		public void animateVisibility(final TextView el, Boolean doHide)
		{
			// Showing sets VISIBLE before starting the slide-down so the animation can be drawn;
			// hiding starts the slide-up and then sets GONE.
			if( doHide )
			{
				slideUp(activity.getApplicationContext(), el);
				el.setVisibility(View.GONE);
			}
			else
			{
				el.setVisibility(View.VISIBLE);
				slideDown(activity.getApplicationContext(), el);
			}
		}


	@Override
	public void onClick(View v)
	{
		// Any exception in the handlers, such as a missing tag, a bad integer parse or a position
		// with no map entry, is caught and ignored, so the tap just has no effect.
		try{
		/** Tag identifying the clicked element */
		String tag = v.getTag(R.string.position).toString().trim();
		
		if( tag.equals("btn_yelp") )
		{
			// Plays a short click animation on the tapped block before navigating.
			v.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(),R.anim.click));
			
	        // Both tags were set in instantiateItem: the mover's Yelp URL and the mover's name,
	        // which becomes the screen title.
	        String url = v.getTag(R.string.url).toString().trim();
	        String title = v.getTag(R.string.tag).toString().trim();
			
			// A MoveActivity host handles navigation itself; any other host starts YelpActivity
			// directly with the same two extras.
			if( activity instanceof MoveActivity )
				((MoveActivity) activity).startYelpActivity(url,title);
			else
				// UploadActivity has no startYelpActivity: the same intent, started here.
				activity.startActivity(new Intent(activity, YelpActivity.class).putExtra("url", url).putExtra("mover_name", title));
		}
		else
		//// mover comment toggle
		if( tag.equals("btn_toggle_mover_comment") )
		{
			// The position comes from the string tag written in instantiateItem, for example "3"
			// becomes 3, and selects that page's comment view.
			int position = Integer.parseInt(v.getTag(R.string.tag).toString().trim());
			
			TextView commentView = (TextView)commentViews.get(position);
			// The header is looked up inside the tapped wrapper, so it is always the arrow for
			// this card.
			TextView commentHeaderArrow = (TextView )v.findViewById(R.id.help_title_gest);
			
			// isShown is true only if the view and all its ancestors are visible; the arrow
			// drawable points down while the comment is open.
			if( commentView.isShown() )
			{
				commentHeaderArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_theme_av_play_arrow, 0);
				animateVisibility(commentView, true);
			}
			else
			{
				commentHeaderArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_av_theme_play_arrow_down, 0);
				animateVisibility(commentView, false);
			}
		}
		else
		{
			// The read-more link's position tag holds the page index, which is parsed to fetch the
			// message view and both stored texts.
			TextView txtComp = (TextView) messageViews.get(Integer.parseInt(v.getTag(R.string.position).toString().trim()));
			
			String fullTxt  = (String) fullMessages.get(Integer.parseInt(v.getTag(R.string.position).toString().trim()));
			String slicedTxt = (String) truncatedMessages.get(Integer.parseInt(v.getTag(R.string.position).toString().trim()));
			
			// "off" means the preview is showing, so the full text, the "on" state and "Read Less"
			// are set; otherwise the 60-character preview and "Read More" are restored.
			if( v.getTag(R.string.url).toString().trim().trim().equals("off") )
			{
				txtComp.setText(fullTxt);
				v.setTag(R.string.url , "on");
				((TextView)v).setText("Read Less");
			}
			else{
				txtComp.setText(slicedTxt);
				v.setTag(R.string.url , "off");
				((TextView)v).setText("Read More");
			}
		}
		}
		catch(Exception e)
		{
			
		}
	}

}
