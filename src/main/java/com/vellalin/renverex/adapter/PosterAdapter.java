/*
 * Shows a list or grid of poster images, one per ItemEntry, whose value string is handed to the
 * shared ImageLoader as the image address. The constructor computes a single LayoutParams from the
 * screen height once, and every bound poster reuses that same instance. Images load with a
 * placeholder, memory and disk caching, and a reset of the recycled view before loading.
 * updatePosters swaps in a new list and asks the attached view to redraw.
 */
package com.vellalin.renverex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.beans.ItemEntry;
import com.td.ui.AppUtils;
import com.td.widget.MyClickAbleImageView;
import com.vellalin.renverex.R;

import java.util.ArrayList;

public final class PosterAdapter extends BaseAdapter
{
    private Context context;
    private ImageLoader imageLoader;
    private RelativeLayout.LayoutParams itemParams;
    private ArrayList<ItemEntry> posters;
    private float scale, ratio;
    private int margin;
    private int screenHeight;
    private int screenWidth;
    private float baseHeight;
    private DisplayImageOptions imageOptions = null;
    private LayoutInflater inflater;
    
    public PosterAdapter(final Context context, final ArrayList<ItemEntry> posters, final ImageLoader imageLoader) {
        this.context = context;
        this.posters = posters;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        if (this.imageOptions == null) {
            // Resetting the view before loading stops a recycled poster from briefly showing the
            // previous row's image.
            this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.poster_loading).resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        }
        // The margin is 10 dp in pixels; at density 2 it is 20 px, and it is applied above and
        // below each poster.
        this.margin = (int)(10.0f * AppUtils.getDensity(context));
        final int leftMargin = (int)(1.0f * AppUtils.getDensity(context));
        this.screenWidth = AppUtils.getScreenWidth(context);
        this.screenHeight = AppUtils.getScreenHeight(context);
        // sizes are scaled against a reference height of 768
        this.ratio = this.screenWidth * 768 / this.screenHeight;
        this.scale = this.screenHeight / 768.0f;
        // set param for Image
        this.baseHeight = 304.0f;
        // Width is two thirds of the scaled base height, and height is the scaled base minus both
        // vertical margins. With an 800 px screen at density 2, scale is about 1.0417, so the
        // width is 211 px and the height is 316 − 40 = 276 px.
        this.itemParams = new RelativeLayout.LayoutParams((int)(2.0f * this.baseHeight * this.scale / 3.0f), (int)(this.baseHeight * this.scale) - this.margin * 2);
        this.itemParams.topMargin = this.margin;
        this.itemParams.bottomMargin = this.margin;
        this.itemParams.leftMargin = leftMargin;
        this.itemParams.rightMargin = leftMargin;
    }
    
    @Override
    public final int getCount() {
        return this.posters.size();
    }
    
    @Override
    public final Object getItem(final int n) {
        return null;
    }
    
    @Override
    public final long getItemId(final int n) {
        return 0L;
    }
    
    @Override
    public final View getView(final int n, View convertView, final ViewGroup viewGroup) {
        PosterViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PosterViewHolder();
            // Inflating without a parent drops the root's XML layout params; the image receives
            // explicit params right after.
            convertView = this.inflater.inflate(R.layout.poster_item, null);
            viewHolder.image = (MyClickAbleImageView)convertView.findViewById(R.id.filmImage);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (PosterViewHolder)convertView.getTag();
        }
        viewHolder.position = n;
        // All rows share this one params object, so changing it affects every poster.
        viewHolder.image.setLayoutParams(this.itemParams);
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Skips loading when the position is past the end of the list, such as after a shorter
        // list was swapped in.
        if (this.getCount() > n) {
            final ItemEntry itemEntry = this.posters.get(n);
            try {
                this.imageLoader.displayImage(itemEntry.value, viewHolder.image, this.imageOptions);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return convertView;
    }
    
    /**
     * Replaces the list by reference and redraws; later changes made to the caller's list show up
     * here only on the next redraw.
     */
    public final void updatePosters(final ArrayList<ItemEntry> posters) {
        if (this.posters != null) {
            this.posters = null;
        }
        this.posters = posters;
        this.notifyDataSetChanged();
    }
    
    public static final class PosterViewHolder
    {
        /**
         * Records the position this holder was last bound to, and it is updated on every bind.
         */
        public int position;
        MyClickAbleImageView image;
    }
}
