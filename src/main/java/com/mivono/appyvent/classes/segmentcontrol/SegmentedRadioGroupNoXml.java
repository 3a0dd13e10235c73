package com.mivono.appyvent.classes.segmentcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup shown as a segmented control. The segment backgrounds are built in code from one
 * colour (setColor) instead of xml drawables.
 */
public class SegmentedRadioGroupNoXml extends RadioGroup {

    public SegmentedRadioGroupNoXml(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Checks the child at this index (children in layout order). */
    public void setChecked(int index) {
        check(getChildAt(index).getId());
    }

    /** The checked segment is filled with the colour, the others are outlined in it. */
    public void setColor(int color) {
        float radius = 5 * getResources().getDisplayMetrics().density;
        int stroke = Math.max(1, (int) getResources().getDisplayMetrics().density);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // only the outer corners of the first and the last segment are rounded
            float left = i == 0 ? radius : 0;
            float right = i == count - 1 ? radius : 0;
            float[] radii = {left, left, right, right, right, right, left, left};

            GradientDrawable checked = new GradientDrawable();
            checked.setCornerRadii(radii);
            checked.setColor(color);
            checked.setStroke(stroke, color);

            GradientDrawable unchecked = new GradientDrawable();
            unchecked.setCornerRadii(radii);
            unchecked.setColor(Color.TRANSPARENT);
            unchecked.setStroke(stroke, color);

            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked}, checked);
            background.addState(new int[]{}, unchecked);

            RadioButton segment = (RadioButton) getChildAt(i);
            segment.setBackground(background);
            segment.setButtonDrawable(null);
        }
    }
}
