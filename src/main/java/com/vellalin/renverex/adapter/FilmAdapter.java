/*
 * Binds FilmItem entries to rows with a poster, a title and a strip of feature icons. The
 * constructor turns screen size and density into pixel sizes once, and getView applies the same
 * shared layout params to every row, stacking poster, title and icon strip with RelativeLayout
 * rules. Posters load straight into the view through the supplied ImageLoader, while each icon URL
 * from the film's JSON features is loaded and handed to a BannerImageListener along with the row's
 * icon strip.
 */
package com.vellalin.renverex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.beans.FilmItem;
import com.td.ui.AppUtils;
import com.td.ui.BannerImageListener;
import com.td.widget.MyClickAbleImageView;
import com.vellalin.renverex.R;

import java.util.ArrayList;

import org.json.JSONArray;

public final class FilmAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FilmItem> films;

	public static final class FilmViewHolder {
		MyClickAbleImageView posterView;
		TextView titleView;
		LinearLayout genreLayout;
		public int position;
	}

	private DisplayImageOptions displayOptions = null;
	private ImageLoader imageLoader;

	public FilmAdapter(Context context, ArrayList<FilmItem> filmList,
			ImageLoader imageLoader) {
		this.context = context;
		this.films = filmList;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
		if (displayOptions == null) {
			// Posters are cached in memory and on disk, honour EXIF orientation and use full
			// ARGB_8888 colour, with a placeholder while loading.
			displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.poster_loading).resetViewBeforeLoading(true)
					.cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
		}
		// Two density-independent pixels in screen pixels, for example 6 px at density 3.
		spacing = (int) (2 * AppUtils.getDensity(context));

		screenWidth = AppUtils.getScreenWidth(context);
		screenHeight = AppUtils.getScreenHeight(context);

		// Both divisions are on ints, so fractions are dropped before the float store: for 1080 x
		// 1920, ratio = 83160/1920 = 43 and unit = 1920/77 = 24, giving rowHeight 66, a width of
		// 27 * 24 = 648 and a poster height of 960.
		ratio = screenWidth * 77 / screenHeight;
		unit = screenHeight / 77;
		baseWidth = 27;
		rowHeight =(int) (2.75f * unit);

		posterParams = new RelativeLayout.LayoutParams((int) (baseWidth * unit),
				screenHeight/2);

		titleParams = new RelativeLayout.LayoutParams((int) (baseWidth * unit),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = spacing;

		infoParams = new RelativeLayout.LayoutParams(
				(int) (baseWidth * unit), rowHeight);
		infoParams.topMargin = spacing;
		
	}

	@Override
	public final int getCount() {
		return films.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		FilmViewHolder holder = null;
		if (convertView == null) {
			holder = new FilmViewHolder();
			// Inflated without a parent, so the XML root's layout params are dropped; row sizes
			// come from the params set during binding.
			convertView = inflater.inflate(R.layout.film_item, null);
			holder.genreLayout = (LinearLayout) convertView.findViewById(R.id.llFilmType);
			
			holder.titleView = (TextView) convertView.findViewById(R.id.filmTitle);
					
			holder.posterView = (MyClickAbleImageView) convertView
					.findViewById(R.id.filmImage);

			convertView.setTag(holder);
		} else {
			holder = (FilmViewHolder) convertView.getTag();

		}

	
		holder.position = position;
		holder.posterView.setLayoutParams(posterParams);
		holder.posterView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The title is placed under the poster and the icon strip under the title, by view id.
		titleParams.addRule(RelativeLayout.BELOW, holder.posterView.getId());
		holder.titleView.setLayoutParams(titleParams);
		
		infoParams.addRule(RelativeLayout.BELOW, holder.titleView.getId());
		holder.genreLayout.setLayoutParams(infoParams);


		// A position past the list's end keeps the sized layout but binds no data.
		if (this.getCount() > position) {
			FilmItem film = films.get(position);
			
			try {
						
				// A failure starting the poster load is only logged; the title and icons are still
				// bound.
				imageLoader.displayImage(film.thumb,holder.posterView,
							displayOptions);
						
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			holder.titleView.setText(film.name);
			// A recycled row still holds icons from its earlier film, so they are removed first.
			holder.genreLayout.removeAllViews();
			final LinearLayout v = holder.genreLayout;
			// Each binding tags the row anew, so icons still loading for the row's earlier film
			// are dropped.
			v.setTag(new Object());
			// fully transparent white
			v.setBackgroundColor(16777215);
			if (film.features != null) {
				try {
					
					JSONArray arr = new JSONArray(film.features);
					for (int i = 0; i < arr.length(); i++) {
						final String image = arr.getJSONObject(i).optString("image");
						
								if (image != null && !"".equals(image)) {
									final String url = 
											(image.startsWith("http://") || image.startsWith("https://")) ? image : "http://media.filmsite.example/" + image;
									imageLoader.loadImage(url, displayOptions,new BannerImageListener(this,v));
								}
							}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return convertView;
	}
	/**
	 * Swaps in the new list and redraws every row.
	 */
	public final void setFilms(ArrayList<FilmItem> films) {
		if(this.films != null)
			this.films = null;
		this.films = films;
		this.notifyDataSetChanged();
	}

	private LinearLayout.LayoutParams itemParams;
	private int spacing;
	private int screenWidth, screenHeight;
	private float ratio;
	private float unit;
	private float baseWidth;
	private int rowHeight;

	private RelativeLayout.LayoutParams posterParams;
	private RelativeLayout.LayoutParams titleParams;
	private RelativeLayout.LayoutParams infoParams;

	/**
	 * These accessors expose sizes worked out in the constructor, plus params stored by
	 * setItemParams, to other code.
	 */
	public int getRowHeight() {
		return rowHeight;
	}

	public void setItemParams(LinearLayout.LayoutParams lp) {
		itemParams = lp;
	}

	public LinearLayout.LayoutParams getItemParams() {
		return itemParams;
	}

	public int getSpacing() {
		return spacing;
	}
	
}
