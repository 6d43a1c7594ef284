package com.obvato;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five whole stars. Shows the rating it is given and lets the user set one by touch.
 */
public class SimpleRatingBar extends RatingBar {

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the super constructor reads the layout attributes, so any numStars or stepSize
        // given there is overridden.
        setNumStars(5);
        setStepSize(1f);
    }
}
