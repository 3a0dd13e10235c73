/*
 * A quantity stepper: a label between minus and plus buttons, with the current count kept as a
 * string in mTextViewStr. Each constructor stores the context and any XML attributes, inflates
 * product_counter, reads the counter attributes and applies the text and its size. Button clicks
 * route through onClick to the minus and plus handlers, which parse the string, step it within 1
 * to mMaxNum, write it back with setTextLabel and enable or disable each button at the bounds.
 */
package com.mivono.appyvent.classes.productcounter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NDProductCounter extends RelativeLayout implements View.OnClickListener {

    private TextView mTextLabel;
    private Button mMinusBtn, mPlusBtn;
    private String mText;
    private float mTextSizeInSp;
    private int mTextColor;
    private int mCurrentApiVersion = android.os.Build.VERSION.SDK_INT;
    private Context mContext;
    private AttributeSet mAttrs;
    /**
     * The count as text, read by getText, getTextAsNum and both button handlers; the handlers
     * parse it with Integer.parseInt.
     */
    private String mTextViewStr;
    /**
     * Upper bound for the plus button, read from counterMaxNum with a default of 1.
     */
    private int mMaxNum;

    public NDProductCounter(Context context) {
        super(context);
        mContext = context;
        initializeView();
    }

    public NDProductCounter(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mAttrs = attrs;
        initializeView();
    }

    public NDProductCounter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        mAttrs = attrs;
        initializeView();
    }

    public String getText() {
        return (mTextViewStr != null && mTextViewStr.length() > 0 ? mTextViewStr : "");
    }

    /**
     * Null or empty text yields 0; text that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    public int getTextAsNum() {
        return (mTextViewStr != null && mTextViewStr.length() > 0 ? Integer.parseInt(mTextViewStr) : 0);
    }

    /**
     * The field is stored first because setupTextView writes mTextViewStr to the label again along
     * with the text size.
     */
    public void setTextLabel(String labelText) {

        mTextViewStr = labelText;

        mTextLabel.setText(labelText);
        setupTextView();
    }

    private void initializeView() {
        if (mContext != null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.product_counter, this, true);

            // Link XML layout buttons to java
            mTextLabel = (TextView) findViewById(R.id.counterText);
            mMinusBtn = (Button) findViewById(R.id.minusBtn);
            mPlusBtn = (Button) findViewById(R.id.plusBtn);

            // One listener serves both buttons; onClick tells them apart by id.
            mMinusBtn.setOnClickListener(this);
            mPlusBtn.setOnClickListener(this);

            // Attributes are read after the label is found, since the label's current size is the
            // fallback for counterTextSize, and before setupTextView, which applies what was read.
            getAttributesFromXmlAndStoreLocally();
            setupTextView();
        }
    }

    private void getAttributesFromXmlAndStoreLocally() {

        // Get attributes from XML
        TypedArray attributesFromXmlLayout = mContext.obtainStyledAttributes(
                mAttrs, R.styleable.NDProductCounter);

        if (attributesFromXmlLayout != null) {
            // Get text from layout
            mTextViewStr = attributesFromXmlLayout.getString(R.styleable.NDProductCounter_counterText);
            // Get text size from layout
            mTextSizeInSp = getScaledFontSize(attributesFromXmlLayout.getDimensionPixelSize(
                    R.styleable.NDProductCounter_counterTextSize,
                    (int) mTextLabel.getTextSize()));
            // Get text color
            // (in xml its color and not string need to get the color.. not get string)
            mTextColor = attributesFromXmlLayout.getColor(R.styleable.NDProductCounter_counterTextColor,
                    android.R.color.black);

            // With the default of 1 the plus button cannot raise the count above 1.
            mMaxNum = attributesFromXmlLayout.getInt(R.styleable.NDProductCounter_counterMaxNum, 1);

            // Removes all the styled attribute after use
            attributesFromXmlLayout.recycle();
        }
    }

    private void setupTextView() {

        mTextLabel.setText(mTextViewStr);
        // Sizes are set as SP because getScaledFontSize already divided the pixel value by
        // scaledDensity: 42 px at a scaledDensity of 3.0 gives 14 sp, which renders at 42 px
        // again.
        mTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeInSp);
        mMinusBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeInSp);
        mPlusBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeInSp);

    }

    // *****************************************
    // ***** Scaled font size
    // *****************************************
    private float getScaledFontSize(float fontSizeFromAttributes) {
        // Pixel density
        float mPixelDensity = getContext().getResources()
                .getDisplayMetrics().scaledDensity;
        // Text size after convert
        return (fontSizeFromAttributes / mPixelDensity);
    }

    /**
     * Needs mTextViewStr to hold an integer. Trace: from "3" the count becomes 2 and minus stays
     * enabled; from "2" it becomes 1 and minus is disabled. Plus is enabled first, since any
     * decrease leaves room below the maximum.
     */
    private void minusBtnPressed() {
        mPlusBtn.setEnabled(true);
        int num = Integer.parseInt(mTextViewStr);
        if (num > 1) {
            num--;
            setTextLabel(Integer.toString(num));
        }

        if (num == 1) {
            mMinusBtn.setEnabled(false);
        } else {
            mMinusBtn.setEnabled(true);
        }
    }

    /**
     * The bound check uses the count after stepping, so with mMaxNum 3 a press from "2" shows 3
     * and disables plus at once instead of on the next press.
     */
    private void plusBtnPressed() {
        mMinusBtn.setEnabled(true);
        int num = Integer.parseInt(mTextViewStr);
        if (num < mMaxNum) {
            num++;
            setTextLabel(Integer.toString(num));
        }
        if (num == mMaxNum) {
            mPlusBtn.setEnabled(false);
        } else {
            mPlusBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id are ignored.
        switch (v.getId()) {
            case R.id.minusBtn:
                minusBtnPressed();
                break;
            case R.id.plusBtn:
                plusBtnPressed();
                break;
        }
    }
}
