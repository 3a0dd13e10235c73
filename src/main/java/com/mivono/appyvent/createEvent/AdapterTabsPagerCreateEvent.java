/*
 * Provides the three pages of the create-event flow: event type, location and submit, in that
 * order. Each fragment is built once in the constructor, and getItem returns that same instance
 * for its index.
 */
package com.mivono.appyvent.createEvent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivono.appyvent.profile.FragmentBase;

public class AdapterTabsPagerCreateEvent extends FragmentPagerAdapter {


		private final FragmentEventType fragmentEventType;
		private final FragmentLocation fragmentLocation;
		private final FragmentSubmit fragmentSubmit;

		public AdapterTabsPagerCreateEvent(FragmentManager fm) {

			super(fm);

			fragmentEventType = new FragmentEventType();

			fragmentLocation =  new FragmentLocation();

			fragmentSubmit = new FragmentSubmit();
		}

		@Override
		public Fragment getItem(int index) {

			// FragmentBase is the shared type; an index outside 0 to 2 leaves this null.
			FragmentBase fragment = null;

			switch (index) {

				case 0: // FRAGMENT EVENT TYPE

					fragment = fragmentEventType;

					break;

				case 1: // FRAGMENT LOCATION

					fragment = fragmentLocation;

					break;

				case 2: // FRAGMENT SUBMIT

					fragment = fragmentSubmit;

					break;
			}

			return fragment;
		}

		@Override
		public int getCount() {

			return 3;
		}
}
