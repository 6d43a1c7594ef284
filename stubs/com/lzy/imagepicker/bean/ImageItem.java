/*
 * Stand-in for the ImagePicker library (not served): one picked image.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * A picked image file.
 */
public class ImageItem implements Serializable {

    /** Absolute path of the image file. */
    public String path;
}
