package com.sylavio.tick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The Match tab: swiping nearby profiles, the nearby photo grid and the activity feed, one shown
 * at a time. The parts live in the activity's FragmentManager, as do the detail screens they add
 * into root_frame_match, which Tick.onBackPressed looks up there.
 */
public class MatchFragment extends Fragment {

	Button btn_swipe, btn_photo, btn_activity;
	Fragment swipeMatchPhoto, matchPhoto, matchActivity, currentPart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tick_fragment_match, container, false);

		btn_swipe = (Button) rootView.findViewById(R.id.btn_match_swipe);
		btn_swipe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPart(swipeMatchPhoto, "SwipeMatchPhotoFragment", false);
			}
		});

		btn_photo = (Button) rootView.findViewById(R.id.btn_match_photo);
		btn_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isNew = matchPhoto == null;
				if (isNew) {
					matchPhoto = new MatchPhotoFragment();
				}
				showPart(matchPhoto, "MatchPhotoFragment", isNew);
			}
		});

		btn_activity = (Button) rootView.findViewById(R.id.btn_match_activity);
		btn_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isNew = matchActivity == null;
				if (isNew) {
					matchActivity = new MatchActivityFragment();
				}
				showPart(matchActivity, "MatchActivityFragment", isNew);
			}
		});

		// the swiping part shows first
		swipeMatchPhoto = new SwipeMatchPhotoFragment();
		showPart(swipeMatchPhoto, "SwipeMatchPhotoFragment", true);

		return rootView;
	}

	// hide the part shown and show the chosen one, adding it the first time
	public void showPart(Fragment part, String tag, boolean isNew) {
		if (part == currentPart) {
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (currentPart != null) {
			ft.hide(currentPart);
		}
		if (isNew) {
			ft.add(R.id.match_part_frame, part, tag);
		} else {
			ft.show(part);
		}
		ft.commit();
		currentPart = part;
	}
}
