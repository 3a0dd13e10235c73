/*
 * Lists the user's connections from the static FragmentTabsPeoples.sPeoplesReceived response in a
 * sticky-header list, with a search box that filters the list as the user types. Tapping a row
 * opens ActivityTabsPerson with this fragment's event data and the tapped profile. onCreateView
 * reads the "event_data" argument, then finds the views, then fills them, then attaches listeners.
 * That order matters: setDataToViews and handleClicks both use the views that getViewsIds finds.
 * The adapter is created only when the response holds a non-empty connection list, so later code
 * has to allow for it being null.
 */
package com.mivono.appyvent.peoples;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class FragmentMyPeoples extends FragmentCanVerticallyScroll {

    private StickyListHeadersListView shlv_list;
    private SearchView search;
    private RelativeLayout emptyView;
    private AdapterMyPeoples adapter;

    private EventData mEventData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_pull_refresh, container, false);

        // The fragment must be created with an "event_data" argument holding an EventData, because
        // setDataToViews reads its eventKey when it builds the adapter.
        mEventData = (EventData) getArguments().getSerializable("event_data");

        getViewsIds(rootView);

        setDataToViews();

        handleClicks();

        return rootView;
    }

    private void handleClicks() {
        shlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With an empty adapter there is no profile to open, so the tap is ignored.
                if(adapter.getCount() > 0){
                    UserProfile item = (UserProfile) parent.getItemAtPosition(position);
                    Intent i = new Intent(getActivity(), ActivityTabsPerson.class);
                    i.putExtra("event_data", mEventData);
                    i.putExtra("connection", item);
                    startActivity(i);
                }
            }
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    adapter.filter(query);
                }

                search.clearFocus();

                // Returning false in both callbacks leaves the SearchView's default handling in
                // place. Submitting also removes focus from the field, while typing filters on
                // every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (adapter != null) {
                    adapter.filter(newText);
                }

                return false;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the page becomes visible again the rows are redrawn, because the list comes from
        // shared static data. The adapter is null if the hint arrives before onCreateView or if
        // the list was empty.
        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private void getViewsIds(@NonNull View rootView) {
        shlv_list = (StickyListHeadersListView) rootView.findViewById(R.id.list);
        search = (SearchView) rootView.findViewById(R.id.search);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);
    }

    private void setDataToViews() {
        // A missing response, data or connection list leaves both the adapter and the empty view
        // untouched. The empty view is shown only for a list that exists and has no entries.
        if (FragmentTabsPeoples.sPeoplesReceived != null) {
            if (FragmentTabsPeoples.sPeoplesReceived.data != null && FragmentTabsPeoples.sPeoplesReceived.data.myConnections != null) {
                ArrayList<UserProfile> list = FragmentTabsPeoples.sPeoplesReceived.data.myConnections;
                if (list.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    adapter = new AdapterMyPeoples(getActivity(), list, mEventData.eventKey);
                    shlv_list.setAdapter(adapter);
                    ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.c_connections_border));
                    shlv_list.setDivider(divider);
                    // The divider is one pixel high, drawn in the c_connections_border colour.
                    shlv_list.setDividerHeight(1);

                    // Bottom padding of the two_way_view_height dimension is added only when the
                    // event data is marked isFromHome. Any other case resets the padding to zero.
                    if (mEventData != null && mEventData.isFromHome) {
                        shlv_list.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.two_way_view_height));
                    } else {
                        shlv_list.setPadding(0, 0, 0, 0);
                    }

                    // The search field is kept expanded instead of collapsed to an icon, with a
                    // white background.
                    search.setIconifiedByDefault(false);
                    search.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false until getViewsIds has bound the list. After that it defers to the list,
        // where a negative direction asks about scrolling up and a positive one about scrolling
        // down.
        return !(shlv_list==null) && shlv_list.canScrollVertically(direction);
    }

}
