/*
 * Serves a pager whose page count follows a list of HomeButton entries, and supplies each tab of a
 * PagerSlidingTabStripView as a custom view. getPageTabCustomView inflates a fresh tab_home layout
 * on every call. It fills that layout's icon, label and badge from the entry at the position,
 * using the ic_tab_item icon set. getItem returns a new empty Fragment for every index, and
 * neither a page title nor a tab background is supplied here.
 */
package com.mivono.appyvent.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.AppLaunchReceived.HomeButton;
import com.mivono.appyvent.R;
import com.mivono.appyvent.views.PagerSlidingTabStripView;

import java.util.ArrayList;

public class AdapterTabsPagerHome extends FragmentPagerAdapter implements PagerSlidingTabStripView.TabBackgroundProvider, PagerSlidingTabStripView.TabCustomViewProvider {

    /**
     * Held by reference; getCount and the tab views read it live, so positions must stay within
     * its current size.
     */
    private final ArrayList<HomeButton> mHomeTabBars;
    Context mContext;

    public AdapterTabsPagerHome(FragmentManager fragmentManager, Context context, ArrayList<HomeButton> listButtons) {
        super(fragmentManager);
        mHomeTabBars = listButtons;
        mContext = context;
    }

    @Override
    public Fragment getItem(int index) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        // One page and one tab per entry; an empty list gives no pages.
        return mHomeTabBars.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public View getPageTabBackground(int position) {
        return null;
    }

    @Override
    public View getPageTabCustomView(int position) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = layoutInflater.inflate(R.layout.tab_home, null, false);

        TextView tv_tab_home = (TextView) view.findViewById(R.id.tv_tab_home);
        ImageView iv_tab_home = (ImageView) view.findViewById(R.id.iv_tab_home);
        TextView tv_tab_badge = (TextView) view.findViewById(R.id.tv_tab_badge);

        // Only the seven listed types set an icon and a label; any other type keeps img at 0 and
        // the label text from the layout.
        int img = 0;
        String type = mHomeTabBars.get(position).type;
        switch (type) {
            case "inbox":
                img = R.drawable.ic_tab_item_inbox;
                tv_tab_home.setText(mContext.getString(R.string.home_tab_inbox));
                break;
            case "people":
                img = R.drawable.ic_tab_item_people;
                tv_tab_home.setText(mContext.getString(R.string.home_tab_people));
                break;
            case "events":
                img = R.drawable.ic_tab_item_events;
                tv_tab_home.setText(mContext.getString(R.string.home_tab_events));
                break;
            case "me":
                img = R.drawable.ic_tab_item_me;
                tv_tab_home.setText(mContext.getString(R.string.home_tab_profile));
                break;
            case "custom_page":
            case "link":
            case "webview":
                img = R.drawable.ic_tab_item_custom;
                tv_tab_home.setText(mHomeTabBars.get(position).title);
                break;
        }
        iv_tab_home.setImageResource(img);
        String notificationNumber = mHomeTabBars.get(position).notificationsCount;
        // Unlike AdapterTabHome, the badge shows for any non-empty count, including "0".
        if (TextUtils.isEmpty(notificationNumber)) {
            tv_tab_badge.setVisibility(View.GONE);
        } else {
            tv_tab_badge.setVisibility(View.VISIBLE);
            tv_tab_badge.setText(notificationNumber);
        }
        return view;
    }

}
