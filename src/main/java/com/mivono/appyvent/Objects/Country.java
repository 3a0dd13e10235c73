/*
 * Mutable entry holding a country name, a flag drawable, a prefix string and an integer id.
 */
package com.mivono.appyvent.Objects;

import android.graphics.drawable.Drawable;

public class Country {
    private String mCountryName;
    private Drawable mCountryFlag;
    private String prefixNum;
    private int cId;

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getmCountryName() {
        return mCountryName;
    }

    public void setCountryName(String name) {
        mCountryName = name;
    }

    public String getPrefix() {
        return prefixNum;
    }

    public void setPrefix(String pre) {
        prefixNum = pre;
    }

    public Drawable getCountryFlag() {
        return mCountryFlag;
    }

    public void setmCountryFlag(Drawable flag) {
        this.mCountryFlag = flag;
    }

    /**
     * Overloads rather than overrides Object.equals. It compares only the prefix with the given
     * string, and the prefix must be set first.
     */
    public boolean equals(String s) {
        return prefixNum.equals(s);
    }
}
