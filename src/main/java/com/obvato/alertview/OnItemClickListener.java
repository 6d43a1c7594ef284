/*
 * Single-method callback for item clicks, passing the source object and position.
 */
package com.obvato.alertview;

/**
 * 项点击的回调
 */

public interface OnItemClickListener {
    public void onItemClick(Object o,int position);
}
