/*
 * Stand-in for the Luban image compression library (not served): the compression callbacks.
 */
package top.zibin.luban;

import java.io.File;

/**
 * Called on the main thread: onStart, then onSuccess with the compressed file or onError.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
