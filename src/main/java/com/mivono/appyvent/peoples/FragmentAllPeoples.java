package com.mivono.appyvent.peoples;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.UserProfile;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.FragmentCanVerticallyScroll;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FragmentAllPeoples extends FragmentCanVerticallyScroll {
    private RelativeLayout emptyView;
    private AdapterPeoples mAdapter;
    // A StickyListHeadersListView is a ListView
    // which supports adding a header to each section of the list.
    private StickyListHeadersListView shlv_list;
    private SearchView search;
    private EventData mEventData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list_pull_refresh, container, false);

        // Arguments must carry "event_data", as set by AdapterTabsPagerPeoples.
        mEventData = (EventData) getArguments().getSerializable("event_data");

        // Retrieve views
        getViewsIds(rootView);

        // Set the loaded people data to the views
        setDataToViews();

        // set [detect] click events
        handleClicks();

        return rootView;
    }

    private void handleClicks() {

        shlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter exists only when allPeople was non-empty. Otherwise the list has no
                // rows to click.
                if (mAdapter.getCount() > 0) {
                    final UserProfile mUserProfile = (UserProfile) parent
                            .getItemAtPosition(position);
                    Intent mIntent = new Intent(getActivity(),
                            ActivityTabsPerson.class);
                    mIntent.putExtra("event_data", mEventData);
                    mIntent.putExtra("connection", mUserProfile);
                    startActivity(mIntent);
                }
            }
        });

        // Click on SearchView
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // mAdapter stays null when there was no data, so search does nothing then.
                if (mAdapter != null)
                    mAdapter.filter(query);
                // Submitting drops focus from the search field. Returning false keeps the
                // SearchView's default handling.
                search.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mAdapter != null)
                    mAdapter.filter(newText);
                return false;
            }
        });
    }

    /**
     * getViewsIds, find views ids
     *
     * @param rootView the inflated layout of this fragment
     */
    private void getViewsIds(View rootView) {
        shlv_list = rootView.findViewById(R.id.list);
        search = rootView.findViewById(R.id.search);
        emptyView = rootView.findViewById(R.id.emptyView);
    }

    /**
     * setDataToViews, Set the loaded people data to the views
     */
    private void setDataToViews() {
        // Reads the shared static data loaded by FragmentTabsPeoples. Nothing is shown when any
        // part of it is missing.
        if (FragmentTabsPeoples.sPeoplesReceived != null && FragmentTabsPeoples.sPeoplesReceived.data != null && FragmentTabsPeoples.sPeoplesReceived.data.allPeople != null) {


        ArrayList<UserProfile> list = FragmentTabsPeoples.sPeoplesReceived.data.allPeople;
        ArrayList<UserProfile> listRequested = FragmentTabsPeoples.sPeoplesReceived.data.myRequests;


        // The empty view depends only on allPeople. With no people, incoming requests are not
        // listed either.
        if (list.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // give the adapter to the list view

            mAdapter = new AdapterPeoples(getActivity(), list, listRequested, mEventData.eventKey);
            shlv_list.setAdapter(mAdapter);

            // set divider color/height between items
            @SuppressWarnings("deprecation") // getResources().getColor() method
                    ColorDrawable c = new ColorDrawable(getResources().getColor(
                    R.color.c_connections_border));
            shlv_list.setDivider(c);
            // Divider height is in pixels, so this is 1 px on every density.
            shlv_list.setDividerHeight(1);

            // Opening from home reserves bottom space of two_way_view_height under the list.
            if (mEventData != null && mEventData.isFromHome)
                shlv_list.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.two_way_view_height));
            else
                shlv_list.setPadding(0, 0, 0, 0);

            // By default the SearchView is iconified, but this can be changed
            // so it is always expanded.
            search.setIconifiedByDefault(false);

            // set background color of search widget
            search.setBackgroundColor(Color.WHITE);
        }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false before the view is created.
        return shlv_list != null && shlv_list.canScrollVertically(direction);
    }

}
