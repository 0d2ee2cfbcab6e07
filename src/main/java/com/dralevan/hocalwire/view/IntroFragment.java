/*
 * Builds one intro page from a position argument, taking the heading, text and picture colour at
 * that index of three parallel arrays.
 */
package com.dralevan.hocalwire.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;

/**
 * One page of the intro pager. IntroActivity passes the page (0-2) as "FragmentPositionKey".
 */
public class IntroFragment extends Fragment {

    private static final String TAG = "IntroFragment";

    /**
     * HEADINGS, TEXTS and PICTURE_COLOURS are indexed together, so they need the same length; the
     * clamp uses HEADINGS' length.
     */
    private static final int[] HEADINGS = { R.string.intro_heading_1, R.string.intro_heading_2, R.string.intro_heading_3 };
    private static final int[] TEXTS = { R.string.intro_text_1, R.string.intro_text_2, R.string.intro_text_3 };
    /**
     * Picture colour of each page.
     */
    private static final int[] PICTURE_COLOURS = { 0xFFFFB74D, 0xFF4FC3F7, 0xFF81C784 };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, or without the key, the position is 0. After the clamp, a position of
        // 5 becomes min(2, 5) = 2 and -1 becomes max(0, -1) = 0.
        int position = 0;
        if (getArguments() != null) {
            position = getArguments().getInt("FragmentPositionKey", 0);
        }
        // Positions outside 0-2 show the nearest page.
        position = Math.max(0, Math.min(HEADINGS.length - 1, position));
        Logger.debug(TAG, "Intro page " + position);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        ((ImageView) view.findViewById(R.id.intro_image)).setImageDrawable(new ColorDrawable(PICTURE_COLOURS[position]));
        ((TextView) view.findViewById(R.id.intro_heading)).setText(HEADINGS[position]);
        ((TextView) view.findViewById(R.id.intro_text)).setText(TEXTS[position]);
        return view;
    }
}
