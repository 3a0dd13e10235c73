/*
 * Base tab fragment whose hooks all return false, so subclasses must override onSave for saving to
 * proceed.
 */
package com.mivono.appyvent.profile;

import android.support.v4.app.Fragment;

public class FragmentBase extends Fragment
{

    public boolean onSave()
    {

        return false;
    }


    public boolean didDataChanged()
    {
        return false;
    }

    public boolean isMandatoryFilled()
    {
        return false;
    }
}
