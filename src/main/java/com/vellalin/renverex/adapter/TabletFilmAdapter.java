/*
 * Lays films out two per row: row n shows film 2n on the left and film 2n+1 on the right, each as
 * a thumbnail above a title. All sizes come from the screen height divided into 77 units, with a
 * column width of 17.4 units, and they are computed once in the constructor. Every bound thumbnail
 * is recorded by film index so getImageView can return it later. A slot with no film is hidden,
 * and updateFilms swaps the list and triggers a redraw.
 */
package com.vellalin.renverex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.beans.FilmItem;
import com.td.ui.AppUtils;
import com.vellalin.renverex.R;

import java.util.ArrayList;
import java.util.Hashtable;

public final class TabletFilmAdapter extends BaseAdapter
{
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Maps film index to the ImageView that last displayed it. Entries are never removed, and
     * because rows are recycled, the view stored under an index may since have been rebound to
     * another film.
     */
    Hashtable<Integer, ImageView> imageViews;
    private ArrayList<FilmItem> films;
    Handler handler;
    private DisplayImageOptions imageOptions;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams imageParams;
    private LinearLayout.LayoutParams secondImageParams;
    private LinearLayout.LayoutParams titleParams;
    private LinearLayout.LayoutParams rowParams;
    private int spacing;
    private int screenHeight;
    private int screenWidth;
    private float ratio;
    private float scale;
    private float itemWidthDp;
    private int gap;
    Boolean enabled;
    final int columns = 2;
    
    public TabletFilmAdapter(final Context context, final ArrayList<FilmItem> films, final ImageLoader imageLoader) {
        this.imageViews = new Hashtable<Integer, ImageView>();
        this.imageOptions = null;
        this.enabled = true;
        this.handler = new Handler();
        this.context = context;
        this.films = films;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        if (this.imageOptions == null) {
            this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.poster_loading).resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        }
        // The spacing is 2 dp in pixels and serves as the top margin of the titles and the row
        // strip.
        this.spacing = (int)(2.0f * AppUtils.getDensity(this.context));
        this.screenWidth = AppUtils.getScreenWidth(this.context);
        this.screenHeight = AppUtils.getScreenHeight(this.context);
        this.ratio = this.screenWidth * 77.0f / this.screenHeight;
        // One unit is 1/77 of the screen height. On an 800 px screen the scale is about 10.39, the
        // column is 17.4 × 10.39 ≈ 180 px wide, the gap is 28 px, and the image height below is
        // 800 / 3.4 ≈ 235 px.
        this.scale = this.screenHeight / 77.0f;
        this.itemWidthDp = 17.4f;
        this.gap = (int)(2.75f * this.scale);
        this.imageParams = new LinearLayout.LayoutParams((int)(this.itemWidthDp * this.scale), (int)(this.screenHeight / 3.4f));
        // The right image has its own params instance with the same size as the left one.
        this.secondImageParams = new LinearLayout.LayoutParams((int)(this.itemWidthDp * this.scale), (int)(this.screenHeight / 3.4f));
        // Titles keep the column width but size their height to the text.
        this.titleParams = new LinearLayout.LayoutParams((int)(this.itemWidthDp * this.scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        this.titleParams.topMargin = this.spacing;
        // The row strip is one column wide and gap pixels tall.
        this.rowParams = new LinearLayout.LayoutParams((int)(this.itemWidthDp * this.scale), this.gap);
        this.rowParams.topMargin = this.spacing;
    }
    
    @Override
    public final int getCount() {
        // two films per row
        int n = 0;
        if (this.films.size() > 0) {
            final int size = this.films.size();
            // This is the ceiling of size / 2: 4 films give 2 rows, 5 give 3, and an empty list
            // gives 0.
            if (size % 2 == 0) {
                n = size / 2;
            }
            else {
                n = size / 2 + 1;
            }
        }
        return n;
    }
    
    @Override
    public final Object getItem(final int n) {
        return null;
    }
    
    @Override
    public final long getItemId(final int n) {
        return 0L;
    }
    
    /**
     * Returns null for a film index that has never been bound.
     */
    public final ImageView getImageView(final int n) {
        return this.imageViews.get(n);
    }
    
    @Override
    public final View getView(final int n, View convertView, final ViewGroup viewGroup) {
        TabletFilmViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TabletFilmViewHolder();
            convertView = this.inflater.inflate(R.layout.tablet_film_item, null);
            viewHolder.leftRow = (LinearLayout)convertView.findViewById(R.id.llFilmType);
            viewHolder.leftTitle = (TextView)convertView.findViewById(R.id.filmTitle);
            viewHolder.leftImage = (ImageView)convertView.findViewById(R.id.filmImage);
            viewHolder.rightRow = (LinearLayout)convertView.findViewById(R.id.llFilmType2);
            viewHolder.rightTitle = (TextView)convertView.findViewById(R.id.filmTitle2);
            viewHolder.rightImage = (ImageView)convertView.findViewById(R.id.filmImage2);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (TabletFilmViewHolder)convertView.getTag();
        }
        // Params and scale type are set again on every bind because recycled views are reused
        // across rows.
        viewHolder.leftImage.setLayoutParams(this.imageParams);
        viewHolder.leftImage.setScaleType(ImageView.ScaleType.FIT_XY);
        viewHolder.leftTitle.setLayoutParams(this.titleParams);
        viewHolder.leftRow.setLayoutParams(this.rowParams);
        viewHolder.rightImage.setLayoutParams(this.secondImageParams);
        viewHolder.rightImage.setScaleType(ImageView.ScaleType.FIT_XY);
        viewHolder.rightTitle.setLayoutParams(this.titleParams);
        viewHolder.rightRow.setLayoutParams(this.rowParams);
        // Index of the left film in this row; for example, row 2 shows films 4 and 5.
        final int n2 = n * 2;
        if (n2 < this.films.size()) {
            // A recycled row may have had this slot hidden.
            viewHolder.leftTitle.setVisibility(View.VISIBLE);
            viewHolder.leftImage.setVisibility(View.VISIBLE);
            final FilmItem filmItem = this.films.get(n2);
            try {
                this.imageLoader.displayImage(filmItem.thumb, viewHolder.leftImage, this.imageOptions);
                // The view is recorded only when displayImage did not throw.
                this.imageViews.put(n2, viewHolder.leftImage);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            viewHolder.leftTitle.setText(filmItem.name);
        }
        else {
            // A slot that has no film is hidden.
            viewHolder.leftTitle.setVisibility(View.GONE);
            viewHolder.leftImage.setVisibility(View.GONE);
        }
        // With an odd film count, the last row fails this check and its right slot is hidden.
        if (n2 + 1 < this.films.size()) {
            viewHolder.rightTitle.setVisibility(View.VISIBLE);
            viewHolder.rightImage.setVisibility(View.VISIBLE);
            final FilmItem filmItem2 = this.films.get(n2 + 1);
            try {
                this.imageLoader.displayImage(filmItem2.thumb, viewHolder.rightImage, this.imageOptions);
                this.imageViews.put(n2 + 1, viewHolder.rightImage);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            viewHolder.rightTitle.setText(filmItem2.name);
        }
        else {
            viewHolder.rightTitle.setVisibility(View.GONE);
            viewHolder.rightImage.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * The list is replaced by reference, and the row count is recomputed from it on the next
     * layout pass.
     */
    public final void updateFilms(final ArrayList<FilmItem> films) {
        if (this.films != null) {
            this.films = null;
        }
        this.films = films;
        this.notifyDataSetChanged();
    }
    
    public static final class TabletFilmViewHolder
    {
        ImageView rightImage;
        ImageView leftImage;
        LinearLayout rightRow;
        LinearLayout leftRow;
        TextView rightTitle;
        TextView leftTitle;
    }
}
