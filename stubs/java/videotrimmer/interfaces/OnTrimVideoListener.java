package videotrimmer.interfaces;

import android.net.Uri;

/**
 * Device stand-in for the k4l video trimmer's listener (the shape VideoTrimmerActivity implements).
 */
public interface OnTrimVideoListener {
    void getResult(Uri uri);

    void cancelAction();
}
