/*
 * A compound LinearLayout that inflates a layout holding a title label, an icon image and a
 * progress bar, then exposes setters that push text, a bitmap or a progress value into those
 * children. Every constructor stores the context and then calls initializeView, so the child
 * references are set before any setter runs. Each setter relies on inflation having found its
 * child view.
 */
package com.mivono.appyvent.classes.uploadprogressview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivono.appyvent.R;

public class NDUploadProgressView extends LinearLayout {


    private Context mContext;
    private TextView mTextLabel;
    private ImageView mImageView;
    private ProgressBar mProgress;



    private int mTextColor;
    private String mTextViewStr;

    private int mCurrentApiVersion;
    {
        // An instance initializer runs before each constructor body, so the SDK level is recorded
        // whichever constructor is used.
        mCurrentApiVersion = android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Only the two XML constructors set this; it stays null when the view is built in code with
     * just a context.
     */
    private AttributeSet mAttrs;

    public NDUploadProgressView(Context context)
    {
        super(context);
        mContext = context;
        initializeView();
    }

    public NDUploadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAttrs = attrs;
        initializeView();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NDUploadProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mAttrs = attrs;
        initializeView();

    }

    public void setTextLabel(String labelText){

        // The text is kept in mTextViewStr as well as being shown in the label.
        mTextViewStr = labelText;
        mTextLabel.setText(labelText);
    }


    private void initializeView() {
        if (mContext == null)
            return;
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated layout becomes a child of this view, so the
        // findViewById calls below search that new tree.
        li.inflate(R.layout.upload_progress_view, this, true);
        mTextLabel = (TextView) this.findViewById(R.id.title);
        mImageView = (ImageView) findViewById(R.id.icon);
        mProgress = (ProgressBar) this.findViewById(R.id.progressBar);
    }

    /**
     * The value goes straight to the ProgressBar, which clamps it to its own range.
     */
    public void setProgressValue(int val){
        mProgress.setProgress(val);
    }

    public void setImage(Bitmap bitmap){
        mImageView.setImageBitmap(bitmap);
    }


}
