package videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialcamera.R;

import videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Device stand-in for the k4l video trimmer view. There is no video decoder here: Save hands the
 * video back unchanged (the whole length, whatever the maximum) and Cancel cancels.
 */
public class K4LVideoTrimmer extends FrameLayout {
    private Uri mSrc;
    private OnTrimVideoListener mOnTrimVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);

        findViewById(R.id.btSave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnTrimVideoListener.getResult(mSrc);
            }
        });
        findViewById(R.id.btCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnTrimVideoListener.cancelAction();
            }
        });
    }

    /** Not applied: nothing is cut without a decoder. */
    public void setMaxDuration(int maxDuration) {
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setVideoURI(Uri videoURI) {
        mSrc = videoURI;
    }
}
