/*
 * Builds a ranked list of films, each row showing the film's name beside its 1-based position, so
 * the list's order is the ranking. Rows are recycled through a holder kept in the view's tag.
 */
package com.vellalin.renverex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.td.beans.FilmInfo;
import com.vellalin.renverex.R;

import java.util.ArrayList;

public final class TopFilmAdapter extends BaseAdapter
{
    ArrayList<FilmInfo> films;
    Context context;
    
    public TopFilmAdapter(final Context context, final ArrayList<FilmInfo> films) {
        this.context = context;
        this.films = films;
    }
    
    @Override
    public final int getCount() {
        return this.films.size();
    }
    
    @Override
    public final Object getItem(final int n) {
        return null;
    }
    
    @Override
    public final long getItemId(final int n) {
        // The position doubles as the stable ID, so the IDs shift whenever the list is reordered.
        return n;
    }
    
    @Override
    public final View getView(final int n, View convertView, final ViewGroup viewGroup) {
        TopFilmViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the root's XML layout params.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.topfilmtab_item, viewGroup, false);
            viewHolder = new TopFilmViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.number = (TextView)convertView.findViewById(R.id.number);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (TopFilmViewHolder)convertView.getTag();
        }
        final FilmInfo filmInfo = this.films.get(n);
        viewHolder.title.setText(filmInfo.getName());
        // The rank is derived from the position, not from the film: the first row shows "1" and
        // the tenth shows "10".
        viewHolder.number.setText(String.valueOf(n + 1));
        return convertView;
    }
    
    final class TopFilmViewHolder
    {
        TextView number;
        TextView title;
    }
}
