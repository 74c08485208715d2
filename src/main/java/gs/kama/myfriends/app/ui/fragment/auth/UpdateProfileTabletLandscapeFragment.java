/*
 * Landscape tablet profile form: after the parent builds the view, it widens the photo header to
 * twice the large avatar preview size; a 120 px preview gives a 240 px header.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import gs.kama.myfriends.app.R;

public class UpdateProfileTabletLandscapeFragment extends UpdateProfileTabletFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int widthPhotoHeader = getResources().getDimensionPixelSize(R.dimen.avatar_preview_big);
        View photoHeaderView = view.findViewById(R.id.header_photo);
        photoHeaderView.getLayoutParams().width = widthPhotoHeader * 2;
        // Changing the layout params in place does not trigger a layout pass by itself, so one is
        // requested here.
        photoHeaderView.requestLayout();
    }
}
