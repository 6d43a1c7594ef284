/*
 * Makes the left and right compound drawables of a TextView tappable: a touch that lifts over
 * either drawable goes to a registered DrawableClickListener instead of the normal click handling.
 * The listener is stored by setDrawableClickListener and read by onTouchEvent on each ACTION_UP.
 * The two perform methods fire the same callbacks from code without a touch.
 */
package com.obvato;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class XTextView extends TextView {

    /**
     * Indices into the array from getCompoundDrawables(), which Android orders left, top, right,
     * bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    private DrawableClickListener mDrawableClickListener;

    public XTextView(Context context) {
        super(context);
        // Made clickable so the base TextView consumes ACTION_DOWN and the view keeps getting the
        // rest of the gesture, including the ACTION_UP that onTouchEvent checks; the other
        // constructors do the same.
        setClickable(true);
    }

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public XTextView(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    /**
     * 設置點擊事件
     */
    public void setDrawableClickListener(DrawableClickListener drawableClickListener) {
        // Replaces any earlier listener; passing null turns drawable detection off, so every touch
        // goes to normal TextView handling.
        this.mDrawableClickListener = drawableClickListener;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void performDrawableLeftClick() {
        if (mDrawableClickListener != null) {
            mDrawableClickListener.onDrawableLeftClick(this);
        }
    }

    public void performDrawableRightClick() {
        if (mDrawableClickListener != null) {
            mDrawableClickListener.onDrawableRightClick(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mDrawableClickListener != null) {
                // The right drawable is tested first, so on a view narrow enough for both zones to
                // overlap the right callback wins; for a 300-pixel-wide view with a 48-pixel
                // drawable, any lift at x ≥ 252 counts.
                Drawable cpdDrawable = getCompoundDrawables()[DRAWABLE_RIGHT];
                if (cpdDrawable != null && event.getX() >= (getWidth() - cpdDrawable.getBounds().width())) {
                    mDrawableClickListener.onDrawableRightClick(this);

                    return true;
                }
                cpdDrawable = getCompoundDrawables()[DRAWABLE_LEFT];
                // The left zone runs from x = 0 to the drawable's width, measured from its bounds
                // rather than from its intrinsic size.
                if (cpdDrawable != null && event.getX() <= cpdDrawable.getBounds().width()) {
                    mDrawableClickListener.onDrawableLeftClick(this);

                    return true;
                }
            }
        }
        // Lifts that miss both drawables, and every other action, reach TextView's own handling so
        // ordinary clicks still fire.
        return super.onTouchEvent(event);
    }

    /**
     * 自定義TextView 點擊回調接口
     */
    public interface DrawableClickListener {

        void onDrawableRightClick(View view);

        void onDrawableLeftClick(View view);
    }

}
