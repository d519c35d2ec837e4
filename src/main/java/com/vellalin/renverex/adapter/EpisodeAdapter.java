/*
 * Builds one text row per episode label for a list, recycling rows through a holder kept in the
 * view's tag. Each label gets a drop shadow offset by the screen density. The label that equals
 * the episode name reported by the hosting detail screen is drawn in a highlight color, and every
 * other label is drawn in white.
 */
package com.vellalin.renverex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.td.ui.AppUtils;
import com.vellalin.renverex.FilmDetailActivity;
import com.vellalin.renverex.R;

import java.util.ArrayList;

public final class EpisodeAdapter extends BaseAdapter
{
    float shadowRadius;
    Context context;
    ArrayList<String> episodes;
    
    public EpisodeAdapter(final Context context, final ArrayList<String> episodes) {
        this.context = context;
        this.episodes = episodes;
        // The density factor is kept so the shadow offsets in getView come out as one
        // density-independent pixel in each direction.
        this.shadowRadius = AppUtils.getDensity(context);
    }
    
    @Override
    public final int getCount() {
        return this.episodes.size();
    }
    
    @Override
    public final Object getItem(final int n) {
        // No item object is exposed, so callers must read labels from their own list by position.
        return null;
    }
    
    @Override
    public final long getItemId(final int n) {
        return n;
    }
    
    @Override
    public final View getView(final int n, View convertView, final ViewGroup viewGroup) {
        EpisodeViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_tapphim_item, viewGroup, false);
            viewHolder = new EpisodeViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.txtTapphim);
            convertView.setTag(viewHolder);
        }
        else {
            // A recycled row still carries its previous text and color, so both are set again
            // below on every bind.
            viewHolder = (EpisodeViewHolder)convertView.getTag();
        }
        viewHolder.title.setText(episodes.get(n));
        viewHolder.title.setShadowLayer(0.01f, 1.0f * this.shadowRadius, 1.0f * this.shadowRadius, Color.BLACK);
        // The cast assumes the context is the detail activity; if it is not, the exception is
        // swallowed and the row keeps whatever color it had when it was recycled.
        try {
            // highlight the episode currently selected in the detail screen
            if (this.episodes.get(n).equals(((FilmDetailActivity)this.context).getEpisodeName())) {
                viewHolder.title.setTextColor(Color.parseColor("#FF4040"));
            }
            else {
                viewHolder.title.setTextColor(this.context.getResources().getColor(R.color.white));
            }
        }
        catch (Exception ex) {}
        return convertView;
    }
    
    final class EpisodeViewHolder
    {
        TextView title;
    }
}
