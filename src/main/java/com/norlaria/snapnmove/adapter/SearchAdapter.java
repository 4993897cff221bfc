/*
 * Shows search results as fixed-height rows, each with a thumbnail and a caption, reusing row
 * views through a ViewHolder kept in the view's default tag. On every call getView builds an 80x80
 * resize URL from the Folder's icon and loads it asynchronously with a fade-in, using disk caching
 * only. It then tags the row with the folder id and position under R.string.id and
 * R.string.position.
 */
package com.norlaria.snapnmove.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.model.Folder;
import com.norlaria.snapnmove.common.ServerConfig;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;

/**
 * 
 * Custom adapter for displaying a list of search results, each with a thumbnail and a caption
 *
 */
public class SearchAdapter extends BaseAdapter 
{
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;

	/**
	 * Replaced by the constructor's list; every element is cast to Folder in getView.
	 */
	private ArrayList items = new ArrayList();
	private FontManager styler;
    private int thumbHeight;
    private LayoutInflater inflater;
    
	/**
	 * Creates a new adapter holding the items to be displayed
	 * 
	 * @param context the current context
	 * @param folders the items to be displayed
	 * @param thumbHeight the size of the thumbnail for each item
	 */
	public SearchAdapter(Context context, ArrayList folders, float thumbHeight) {
		this.items = folders;
		
        // Thumbnails are cached on disk but not in memory, and each fades in over 200 ms.
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
        		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        		.cacheInMemory(false)
        		.displayer(new FadeInBitmapDisplayer(200))
        		.cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        
        imageLoader = ImageLoader.getInstance();
        styler = new FontManager(context);
        // The float is truncated to whole pixels: 120.7 becomes a row height of 120.
        this.thumbHeight = (int)thumbHeight;
        this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
        if (convertView == null) 
        {
        	holder = new ViewHolder();
	        // With a null parent the layout's root parameters are dropped, so getLayoutParams
	        // usually returns null and the branch below creates AbsListView.LayoutParams with the
	        // fixed height.
	        convertView= this.inflater.inflate(R.layout.adapter_search_item, null);
	        
	        holder.thumb       = (ImageView) convertView.findViewById(R.id.thumb);
	        holder.caption     = styler.styleTextView(convertView.findViewById(R.id.label_caption), false);
	        ViewGroup.LayoutParams params = convertView.getLayoutParams();
	        
	        if (params == null)
	            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbHeight );
            else
                params.height = this.thumbHeight;
	        
	        convertView.setLayoutParams(params);
	        // The holder takes the default tag only when the row is created; the keyed tags set
	        // later are separate and do not replace it.
	        convertView.setTag(holder);
        }
        else 
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // The icon value is appended as-is to the 80x80 resize endpoint, for example getApiUrl() +
        // "image/resize/80/80/" + "x.png".
        String thumbUrl = ServerConfig.getApiUrl() + "image/resize/80/80/"+((Folder) this.items.get(position)).getIcon();
        
        String itemId = ((Folder) this.items.get(position)).getId();
        
        holder.caption.setText(((Folder) this.items.get(position)).getLabel().trim());
        
        // A recycled row is cleared first, so it does not show the previous item's thumbnail while
        // the new one loads.
        holder.thumb.setImageBitmap(null);
        imageLoader.displayImage(thumbUrl, holder.thumb, imageOptions);
        
        Log.d("search_item_image_url","="+thumbUrl);
        
        // Refreshed on every call because a recycled row can move to a different item and
        // position.
        convertView.setTag(R.string.id,itemId);
        convertView.setTag(R.string.position,position);
        
		return convertView;
	}
}
