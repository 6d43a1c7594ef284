/*
 * Single-method callback for dismissal, passing the related object untyped.
 */
package com.obvato.alertview;

/**
 * 关闭的回调
 */

public interface OnDismissListener {
    public void onDismiss(Object o);
}
