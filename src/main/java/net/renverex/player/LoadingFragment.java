/*
 * Builds a full-screen black loading screen in code: a spinner centred in a RelativeLayout and a
 * large yellow label showing LOADING_TEXT. There is no layout resource and no state, so every
 * onCreateView builds a fresh view tree.
 */
package net.renverex.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

// Fragment for showing simple loading animation
public final class LoadingFragment extends Fragment {
    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment.
     */
    public LoadingFragment() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout rLayout = new RelativeLayout(getActivity());
        rLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rLayout.setBackgroundColor(Color.parseColor("#000000"));
        ProgressBar progressBarView = new ProgressBar(getActivity());
        RelativeLayout.LayoutParams pLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pLayout.alignWithParent = true;
        pLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBarView.setLayoutParams(pLayout);
        rLayout.addView(progressBarView);

        TextView progressbarText = new TextView(getActivity());
        progressbarText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        pLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pLayout.addRule(RelativeLayout.ALIGN_BOTTOM);
        pLayout.alignWithParent = true;
        // The 80 values here and in setBottom are raw pixels, not scaled by density.
        pLayout.bottomMargin = 80;
        progressbarText.setTextColor(Color.parseColor("#ffff80"));
        // The size is in sp, and setScaleY then stretches the text 20% taller.
        progressbarText.setTextSize(24);
        progressbarText.setScaleY(1.2f);
        progressbarText.setBottom(80);
        progressbarText.setText(PlayerConstants.LOADING_TEXT);
        progressbarText.setLayoutParams(pLayout);
        rLayout.addView(progressbarText);
        return rLayout;
    }
}
