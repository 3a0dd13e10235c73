/*
 * Fragment base that tells the scrollable library's host it can never scroll vertically;
 * subclasses override canScrollVertically.
 */
package com.mivono.appyvent.utils;

import android.support.v4.app.Fragment;

import ru.noties.scrollable.CanScrollVerticallyDelegate;

public class FragmentCanVerticallyScroll extends Fragment implements CanScrollVerticallyDelegate {

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

}
