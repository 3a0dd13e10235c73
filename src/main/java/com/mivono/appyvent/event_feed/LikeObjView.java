/*
 * Builds a compound LinearLayout from an inflated layout holding a text label, a circular image
 * and a progress bar, then configures it from styled XML attributes. Each constructor stores the
 * context (and attributes), then calls initializeView, which inflates the layout, finds the
 * children, reads the attributes and applies label text and gravity, in that order. setImageUrl
 * hands the URL to Picasso, with a custom target that receives both the image view and the
 * progress bar. Private helpers build a text watcher, a focus listener that animates the label
 * colour between the two attribute colours, a px-to-sp conversion and a screen-width calculation.
 */
package com.mivono.appyvent.event_feed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

/**
 * Marks the class as relying on Honeycomb-level APIs, such as the ValueAnimator and ArgbEvaluator
 * used for the label colour animation.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LikeObjView extends LinearLayout {

    /**
     * The child views are assigned only in initializeView, and only when the context is non-null;
     * until then they are null.
     */
    private ProgressBar mProgressBar;
    private TextView mTextLabel;
    private CircularImageView mImageView;

    private Context mContext;

    /**
     * Label text: comes from likeHint or likeLabelText in XML, and is replaced by setmTextLabel.
     */
    private String mTextViewStr;

    private float mTextSizeInSp;
    /**
     * Gravity, both colours and the fit mode come from XML attributes, falling back to the
     * defaults set in getAttributesFromXmlAndStoreLocally.
     */
    private int mGravity;
    private int mFocusedColor;
    private int mUnFocusedColor;
    private int mFitScreenWidth;
    private String mText;
    private String mImagePath;
    /**
     * Row index; setRow also stores it as the tag of the image and the label.
     */
    private int mRow;

    /**
     * Stays null with the one-argument constructor, so the attribute read then yields only theme
     * values or the coded defaults.
     */
    private AttributeSet mAttrs;

    private int mCurrentApiVersion = Build.VERSION.SDK_INT;

    /**
     * The context is stored before initializeView because inflation and the attribute read both
     * use mContext.
     */
    public LikeObjView(Context context) {
        super(context);
        mContext = context;
        initializeView();
    }

    public LikeObjView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAttrs = attrs;
        initializeView();
    }

    public LikeObjView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mAttrs = attrs;
        initializeView();
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public Bitmap getImageBitmap() {
        return mImageView.getImageBitmap();
    }


    /**
     * Null and empty both give "", so callers such as setupFloatingLabel can call length() without
     * a null check.
     */
    public String getText() {
        return (mTextViewStr != null && mTextViewStr.length() > 0) ? mTextViewStr : "";
    }

    public int getRow() {
        return mRow;
    }

    /**
     * Both children get the row as a boxed Integer tag, so code holding either view can read the
     * row back with getTag().
     */
    public void setRow(int r) {
        mRow = r;
        mImageView.setTag(r);
        mTextLabel.setTag(r);
    }

    public void setLabelColor(int color) {

        mTextLabel.setTextColor(color);

    }

    /**
     * Updates the stored string and the TextView together; the label's visibility is left
     * unchanged.
     */
    public void setmTextLabel(String labelText) {
        mTextViewStr = labelText;
        mTextLabel.setText(labelText);
        setupEditTextView();
    }

    /**
     * The url must be non-null because length() is called on it. An empty url is replaced by the
     * default_icon string resource, and getImagePath then returns that substitute.
     */
    public void setImageUrl(String url) {
        mImagePath = url;
        if (mImagePath.length() == 0) {
            mImagePath = getResources().getString(R.string.default_icon);
        }
        getImageFromUrl(mImagePath);
    }

    public String getImagePath() {
        return mImagePath;
    }


    /**
     * Picasso loads asynchronously and shows the white colour placeholder until CustomTargetObj
     * receives the result along with the progress bar.
     */
    private void getImageFromUrl(String url) {

        Picasso.with(mContext).load(url)
                .placeholder(R.color.whiteColor)
                .into(new CustomTargetObj(mImageView, mProgressBar));

    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout, so
     * findViewById searches them. The attributes must be read before setupFloatingLabel, because
     * it uses mTextViewStr and mGravity.
     */
    private void initializeView() {

        if (mContext != null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.like_view_object, this, true);
            mTextLabel = (TextView) findViewById(R.id.like_obj_text);
            mImageView = (CircularImageView) findViewById(R.id.civ_connection_image);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            // SRC_IN tints the spinning drawable orange while keeping its shape.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.orangeColor), android.graphics.PorterDuff.Mode.SRC_IN);

            getAttributesFromXmlAndStoreLocally();
            setupEditTextView();
            setupFloatingLabel();

        }

    }

    /**
     * The TypedArray is recycled once all reads are done and must not be used afterwards.
     */
    private void getAttributesFromXmlAndStoreLocally() {
        TypedArray attributesFromXmlLayout = mContext.obtainStyledAttributes(mAttrs, R.styleable.LikeObjView);
        if (attributesFromXmlLayout != null) {
            // likeLabelText wins over likeHint when present: hint "Like" with label text "Cheers"
            // leaves "Cheers".
            mTextViewStr = attributesFromXmlLayout.getString(R.styleable.LikeObjView_likeHint);
            if (attributesFromXmlLayout.hasValue(R.styleable.LikeObjView_likeLabelText)) mTextViewStr = attributesFromXmlLayout.getString(R.styleable.LikeObjView_likeLabelText);
            // Defaults when an attribute is absent: centre gravity, black when focused, dark grey
            // when unfocused, and fit mode 0.
            mGravity = attributesFromXmlLayout.getInt(R.styleable.LikeObjView_likeGravity, Gravity.CENTER);
            mFocusedColor = attributesFromXmlLayout.getColor(R.styleable.LikeObjView_likeFocusedColor, getResources().getColor(android.R.color.black));
            mUnFocusedColor = attributesFromXmlLayout.getColor(R.styleable.LikeObjView_likeUnfocusedColor, getResources().getColor(android.R.color.darker_gray));
            mFitScreenWidth = attributesFromXmlLayout.getInt(R.styleable.LikeObjView_likeFitScreenWidth, 0);
            attributesFromXmlLayout.recycle();
        }
    }

    private void setupEditTextView() {

    }

    /**
     * The label is made visible only when the text is non-empty; otherwise it keeps the visibility
     * the layout gives it.
     */
    private void setupFloatingLabel() {
        mTextLabel.setText(mTextViewStr);
        mTextLabel.setGravity(mGravity);

        if (getText().length() > 0) {
            showFloatingLabel();
        }
    }

    /**
     * Shows the label once the text becomes non-empty while the label is invisible; the empty-text
     * branch changes nothing.
     */
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0 && mTextLabel.getVisibility() == View.INVISIBLE) {
                    showFloatingLabel();
                } else if (editable.length() == 0 && mTextLabel.getVisibility() == View.VISIBLE) {
                }
            }
        };
    }

    private void showFloatingLabel() {
        mTextLabel.setVisibility(View.VISIBLE);
    }

    private void hideFloatingLabel() {
        mTextLabel.setVisibility(View.INVISIBLE);
    }


    /**
     * Each listener instance creates its two animators lazily and caches them, so repeated focus
     * changes restart the same animator with a 700 ms duration.
     */
    private View.OnFocusChangeListener getFocusChangeListener() {
        return new OnFocusChangeListener() {
            ValueAnimator mFocusToUnfocusAnimation;
            ValueAnimator mUnfocusToFocusAnimation;

            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                ValueAnimator lColorAnimation;
                // Gaining focus runs the animator built from mUnFocusedColor to mFocusedColor;
                // losing focus runs the reverse.
                if (hasFocus) {
                    lColorAnimation = getFocusToUnfocusAnimation();
                } else {
                    lColorAnimation = getUnfocusToFocusAnimation();
                }
                lColorAnimation.setDuration(700);
                lColorAnimation.start();
            }

            private ValueAnimator getFocusToUnfocusAnimation() {
                if (mFocusToUnfocusAnimation == null) {
                    // The colours are captured when the animator is first built; later changes to
                    // the fields do not reach the cached animator.
                    mFocusToUnfocusAnimation = getFocusAnimation(mUnFocusedColor, mFocusedColor);
                }
                return mFocusToUnfocusAnimation;
            }

            private ValueAnimator getUnfocusToFocusAnimation() {
                if (mUnfocusToFocusAnimation == null) {
                    mUnfocusToFocusAnimation = getFocusAnimation(mFocusedColor, mUnFocusedColor);
                }
                return mUnfocusToFocusAnimation;
            }

        };
    }

    /**
     * ArgbEvaluator blends the two colours channel by channel, and each frame writes the blended
     * colour to the label.
     */
    private ValueAnimator getFocusAnimation(int fromColor, int toColor) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mTextLabel.setTextColor((Integer) animator.getAnimatedValue());
            }
        });
        return colorAnimation;
    }

    /**
     * Dividing pixels by scaledDensity gives sp: 42 px at a scaledDensity of 3.0 yields 14 sp.
     */
    private float getScaledFontSize(float fontSizeFromAttributes) {
        float sp = getContext().getResources().getDisplayMetrics().scaledDensity;
        return fontSizeFromAttributes / sp;
    }

    /**
     * Fit mode 2 yields half the display width and any other mode the full width; for example,
     * 1080 px gives 540 or 1080.
     */
    private int getSpecialWidth() {
        int result;
        WindowManager lWm = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        Display lDisplay = lWm.getDefaultDisplay();
        float lScreenWidth = lDisplay.getWidth();
        int lThisViewWidth = mImageView.getWidth();
        switch (mFitScreenWidth) {
            case 2:
                // Math.round on a double returns a long, hence the int cast.
                result = (int) Math.round(lScreenWidth * 0.5);
                break;

            default:
                result = Math.round(lScreenWidth);
                break;

        }
        return result;
    }
}
