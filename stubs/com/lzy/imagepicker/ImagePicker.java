/*
 * Stand-in for the ImagePicker library (not served): the result contract of its picker activity.
 */
package com.lzy.imagepicker;

/**
 * Result code and extra of {@link com.lzy.imagepicker.ui.ImageGridActivity}.
 */
public class ImagePicker {

    /** Result code of a pick. */
    public static final int RESULT_CODE_ITEMS = 1004;

    /** Extra holding the picked items, an ArrayList of ImageItem. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
}
