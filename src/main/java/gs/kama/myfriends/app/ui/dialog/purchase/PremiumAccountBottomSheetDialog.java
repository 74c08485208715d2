/*
 * Shows a bottom sheet that promotes one premium feature, or a generic premium offer when no
 * feature is given, and offers to open the premium purchase screen. newInstance stores the feature
 * in the arguments and onCreate reads it back into mPremiumFeature. onViewCreated then uses it to
 * fill the icon, title, description and activate button, so it must be set before the view is
 * built. onCreateDialog fixes the sheet's peek height once it is shown, and onClick closes the
 * sheet for both buttons.
 */
package gs.kama.myfriends.app.ui.dialog.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.BaseMainActivity;
import gs.kama.myfriends.app.ui.activity.BaseNavigationSpiceActivity;
import gs.kama.myfriends.app.ui.fragment.purchases.PremiumAccountFragment;
import gs.kama.myfriends.app.ui.view.locale.Button;
import gs.kama.myfriends.app.util.NetworkUtils;

public class PremiumAccountBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = PremiumAccountBottomSheetDialog.class.getSimpleName();
    private static final String EXTRA_KEY_PREMIUM_FEATURE = "EXTRA_KEY_PREMIUM_FEATURE";
    private PremiumFeature mPremiumFeature;

    public static PremiumAccountBottomSheetDialog newInstance(final PremiumFeature premiumFeature) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_KEY_PREMIUM_FEATURE, premiumFeature);

        final PremiumAccountBottomSheetDialog fragment = new PremiumAccountBottomSheetDialog();
        // Retaining the instance keeps the fragment and its mPremiumFeature alive across
        // configuration changes.
        fragment.setRetainInstance(true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mPremiumFeature stays null, and the view falls back to the generic
        // premium texts.
        if (getArguments() != null) {
            mPremiumFeature = (PremiumFeature) getArguments().getSerializable(EXTRA_KEY_PREMIUM_FEATURE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet's height is only known after layout, so the peek height is set in the show
        // listener rather than here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                final FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    // The peek height is the laid-out sheet height plus the premium padding on
                    // both sides, so the sheet opens fully instead of half collapsed; for example
                    // a 600 px sheet with 16 px padding peeks at 632 px.
                    final int contentHeight = bottomSheet.getHeight() + getResources().getDimensionPixelSize(R.dimen.dialog_premium_padding) * 2;
                    final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                    behavior.setPeekHeight(contentHeight);
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_premium_account, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {

        final ImageView icon = view.findViewById(R.id.icon);
        // Features with icon 0, and the no-feature case, pass resource 0, which leaves the image
        // empty.
        icon.setImageResource(mPremiumFeature != null ? mPremiumFeature.getIcon() : 0);

        final TextView titleTextView = view.findViewById(R.id.title_text_view);
        titleTextView.setText(mPremiumFeature != null
                ? mPremiumFeature.getTitle()
                : Localization.getString("$premium.buyPopupTitle"));

        final TextView messageTextView = view.findViewById(R.id.description_text_view);
        messageTextView.setText(mPremiumFeature != null
                ? mPremiumFeature.getDescription()
                : Localization.getString("$premium.buyPopupTitleSecondLine"));

        view.findViewById(R.id.cancel_button).setOnClickListener(this);

        Button activateButton = (Button) view.findViewById(R.id.activate_button);
        // getButtonKey already returns localized text; the fallback is localized here to match it.
        activateButton.setText(mPremiumFeature != null
                ? mPremiumFeature.getButtonKey()
                : Localization.getString("$controls.activate"));
        activateButton.setOnClickListener(this);
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // Showing is skipped when a fragment with the same tag is already visible, so repeated
        // taps do not stack several sheets.
        final Fragment prev = manager.findFragmentByTag(tag);
        if (prev == null || !prev.isVisible()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.activate_button:
                // The purchase screen opens only when a network connection is available and the
                // host is a main activity; otherwise the click just closes the sheet.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                     final Activity activity = getActivity();
                     if (activity instanceof BaseMainActivity) {
                         final BaseNavigationSpiceActivity baseActivity = (BaseNavigationSpiceActivity) activity;
                         baseActivity.getNavigationManager().addChild(PremiumAccountFragment.newInstance());
                     }
                }
                break;
        }
        // This runs for every click, including cancel and an activate that did not navigate.
        dismiss();
    }
}
