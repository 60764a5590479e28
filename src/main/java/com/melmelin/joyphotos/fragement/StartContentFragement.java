package com.melmelin.joyphotos.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.NavigationMain;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.StartAd;

/**
 * Lies over StartAd's slideshow: one dot per slide, and the "start photo print" area that opens
 * the shop. StartAd may call its methods before the view exists, so each checks for that.
 */
public class StartContentFragement extends Fragment {

    private View rootView;
    private LinearLayout startContentPointLinearLayout;
    private RelativeLayout startPhotoPrintRelativeLayout;
    private TextView startPhotoPrintTextView;

    /**
     * Index of the red dot; set before the view exists, it picks which dot onCreateView paints
     * red.
     */
    private int positon = 0;
    private boolean isStartPhotoPrintVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_content_fragement_layout, container, false);

        startContentPointLinearLayout = (LinearLayout) rootView.findViewById(R.id.startContentPointLinearLayout);
        startPhotoPrintRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.startPhotoPrintRelativeLayout);
        startPhotoPrintTextView = (TextView) rootView.findViewById(R.id.startPhotoPrintTextView);

        // One dot per slideshow picture; the first is red to match page 0.
        for (int i = 0; i < ((StartAd) getActivity()).urls.size(); i++) {
            ImageView point = new ImageView(getActivity());
            point.setBackgroundResource(i == positon ? R.drawable.red_point : R.drawable.black_point);
            startContentPointLinearLayout.addView(point);
        }

        reSetText();
        // StartAd may already have asked for the area before the view was built.
        setStartPhotoPrintRelativeLayoutIsVisible(isStartPhotoPrintVisible);

        startPhotoPrintRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NavigationMain.class);
                startActivity(intent);
                // Finishes StartAd, so going back does not return to the slideshow.
                getActivity().finish();
            }
        });

        return rootView;
    }

    /**
     * Turns the dot of the slide shown into the red one.
     */
    public void changePointView(int index) {
        if (startContentPointLinearLayout == null) {
            // Only remembered; onCreateView draws the dots from it.
            positon = index;
            return;
        }
        View old_view = startContentPointLinearLayout.getChildAt(positon);
        View new_view = startContentPointLinearLayout.getChildAt(index);
        // An index with no dot leaves both the dots and positon unchanged.
        if (old_view != null && new_view != null) {
            old_view.setBackgroundResource(R.drawable.black_point);
            new_view.setBackgroundResource(R.drawable.red_point);
            positon = index;
        }
    }

    public void setStartPhotoPrintRelativeLayoutIsVisible(boolean isVisible) {
        // Stored first so onCreateView can apply it when the view is built later.
        isStartPhotoPrintVisible = isVisible;
        if (startPhotoPrintRelativeLayout != null) {
            // INVISIBLE rather than GONE keeps the area's space in the layout.
            startPhotoPrintRelativeLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sets the texts again after the language has been switched.
     */
    public void reSetText() {
        if (startPhotoPrintTextView != null) {
            startPhotoPrintTextView.setText(R.string.start_photo_print);
        }
    }
}
