package com.fenvato.usercontrol;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Full-screen preview of a photo on black. A tap on the photo or Back closes it.
 */
public class PhotoViewDialog extends Dialog {

    private ImageView imageView;

    public PhotoViewDialog(Context context) {
        // Full screen on black, no title bar.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the whole photo in view at its own aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(imageView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Shows the drawable. A null drawable (no photo picked yet) shows an empty black screen.
     */
    public void show(Drawable drawable) {
        // Set before show, so the first frame already has it; a reused dialog replaces the earlier
        // photo.
        imageView.setImageDrawable(drawable);
        show();
    }
}
