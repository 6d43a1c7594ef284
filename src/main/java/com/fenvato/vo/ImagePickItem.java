package com.fenvato.vo;

import android.widget.ImageView;

/**
 * One photo slot of a form: the view that previews it, the local file picked for it and the name
 * the server gave the uploaded file.
 */
public class ImagePickItem {
    public ImageView showImage;
    /**
     * Both texts start empty. The preview view is fixed at construction.
     */
    public String picPath = "";
    public String picUploadName = "";

    public ImagePickItem(ImageView showImage) {
        this.showImage = showImage;
    }
}
