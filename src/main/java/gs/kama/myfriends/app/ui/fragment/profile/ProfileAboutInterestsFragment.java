/*
 * Shows a list of interest strings passed through the fragment arguments. newInstance stores the
 * list under USER_INTERESTS, onCreate reads it back, and onViewCreated either hands it to the
 * InterestView or hides the whole fragment view when the list is null or empty.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.view.InterestView;

import java.util.ArrayList;

public class ProfileAboutInterestsFragment extends BaseFragment {

    public static final String USER_INTERESTS = "userInterests";

    private ArrayList<String> mUserInterests;

    public static ProfileAboutInterestsFragment newInstance(ArrayList<String> userInterests) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(USER_INTERESTS, userInterests);
        ProfileAboutInterestsFragment instance = new ProfileAboutInterestsFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInterests = getArguments().getStringArrayList(USER_INTERESTS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_about_interests, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null or empty list leaves nothing to show, so the root view is set to GONE instead of
        // displaying an empty panel.
        if (mUserInterests != null && !mUserInterests.isEmpty()) {
            InterestView userInterestsPanel = (InterestView) view.findViewById(R.id.user_interests);
            userInterestsPanel.setInterests(mUserInterests);
        } else {
            setupVisibleInterestsFragment(View.GONE);
        }
    }

    private void setupVisibleInterestsFragment(int visibility) {
        // getView() is null before the view is created or after it is destroyed, so the visibility
        // change is skipped then.
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }
}
