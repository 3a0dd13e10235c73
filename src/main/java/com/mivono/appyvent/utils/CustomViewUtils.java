/*
 * Builds a form field at run time from a type name, a maximum length and a hint. createEditText
 * configures an EditText with fixed padding, text size and colors, and forwards each text change
 * to an optional listener. It then wraps the field in a TextInputLayout and calls
 * setInputTextLayoutColor last, which forces the layout's hint colors through reflection.
 */
package com.mivono.appyvent.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivono.appyvent.R;

import java.lang.reflect.Field;

public class CustomViewUtils {

    /**
     * Top margin in dp; at 0 the field sits directly under the view above it.
     */
    private static final int EDIT_TEXT_MARGIN = 0;
    private static final int EDIT_TEXT_FONT_SIZE = 16;
    /**
     * Passed through Utils.convertDpToPixel before being applied to each of the four sides.
     */
    private static final int EDIT_TEXT_PADDING = 10;


    /**
     * Receives only the onTextChanged callback of the field's TextWatcher, with the same
     * arguments.
     */
    public interface OnEditTextViewListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    /**
     * Create {@link View} with specific type and return it
     *
     * @param context Activity context
     * @param name    field name
     * @param type    field type: numeric, text, email, password, siteUrl
     * @return view
     */
    public static View createEditText(Context context, String name, String type, String maxLength, final OnEditTextViewListener listener) {
        EditText editText = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Utils.convertDpToPixel(EDIT_TEXT_MARGIN, context), 0, 0);
        editText.setLayoutParams(params);
        // A type outside the five cases keeps the EditText's default input type, and a null type
        // throws NullPointerException, as any switch on a null String does.
        switch (type) {
            case "numeric":
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "text":
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case "email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "password":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case "siteUrl":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                break;
        }
        // maxLength must be a decimal integer string: "20" caps input at 20 characters, while null
        // or non-numeric text makes parseInt throw NumberFormatException before any view is
        // returned.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(maxLength))});
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, EDIT_TEXT_FONT_SIZE);
        editText.setPadding(Utils.convertDpToPixel(EDIT_TEXT_PADDING, context), Utils.convertDpToPixel(EDIT_TEXT_PADDING, context), Utils.convertDpToPixel(EDIT_TEXT_PADDING, context), Utils.convertDpToPixel(EDIT_TEXT_PADDING, context));
        editText.setTextColor(context.getResources().getColor(R.color.welcome_text));
        // SRC_ATOP keeps the background drawable's shape and paints its pixels in the hint color.
        editText.getBackground().setColorFilter(context.getResources().getColor(R.color.welcome_hint), PorterDuff.Mode.SRC_ATOP);
        editText.setHint(name);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null listener is allowed; changes are then not reported.
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The returned view is this TextInputLayout, not the EditText, so callers reach the text
        // field through getEditText() or the layout's children.
        TextInputLayout textInputLayout = new TextInputLayout(context);
        textInputLayout.setHintTextAppearance(R.style.my_welcome_text_hint);
        textInputLayout.addView(editText);
        setInputTextLayoutColor(textInputLayout, context.getResources().getColor(R.color.welcome_hint));
        return textInputLayout;
    }

    // Sets the hint colors through TextInputLayout's private fields
    static private void setInputTextLayoutColor(TextInputLayout til, @ColorInt int color) {
        try {
            // Both fields are private to TextInputLayout. If one is missing, the catch prints the
            // trace and the hint keeps its stock colors; a failure on the first field also skips
            // the second.
            Field fDefaultTextColor = TextInputLayout.class.getDeclaredField("mDefaultTextColor");
            fDefaultTextColor.setAccessible(true);
            // The single state spec {0} matches every state, so the list yields this one color
            // whether or not the field is focused.
            fDefaultTextColor.set(til, new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}));

            Field fFocusedTextColor = TextInputLayout.class.getDeclaredField("mFocusedTextColor");
            fFocusedTextColor.setAccessible(true);
            fFocusedTextColor.set(til, new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
