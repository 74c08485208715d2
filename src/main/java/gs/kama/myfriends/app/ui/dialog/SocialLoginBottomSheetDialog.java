/*
 * Builds a bottom sheet with one row per social network stored in the arguments. getInstance gives
 * an empty argument bundle, setSocialNetworks copies the list into it, and onCreateView reads it
 * back and adds a tappable text row with icon and name for each network. A tap dismisses the sheet
 * and hands the network from the row's tag to the listener. The listener lives only in the field,
 * so a sheet recreated by the system closes on a tap without reporting it unless the caller sets
 * the listener again.
 */
package gs.kama.myfriends.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.UIUtils;

/**
 * Bottom sheet listing every social network the user can sign in with, opened by the "more"
 * button of the social buttons row. A tap closes the sheet and hands the network to the listener.
 */
public class SocialLoginBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = SocialLoginBottomSheetDialog.class.getSimpleName();

    private static final String ARG_SOCIAL_NETWORKS = "ARG_SOCIAL_NETWORKS";

    private OnSocialNetworkItemClick mListener;

    public static SocialLoginBottomSheetDialog getInstance() {
        SocialLoginBottomSheetDialog dialog = new SocialLoginBottomSheetDialog();
        // setSocialNetworks writes into this bundle, so an instance created without arguments
        // would fail there.
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public void setListener(OnSocialNetworkItemClick listener) {
        mListener = listener;
    }

    /**
     * The networks to list, in the given order. Kept in the arguments so a recreated sheet still
     * lists them.
     */
    public void setSocialNetworks(List<SocialNetworkType> socialNetworks) {
        // Copied into an ArrayList so the value can be stored as Serializable; null gives an empty
        // list.
        ArrayList<SocialNetworkType> networks = new ArrayList<>();
        if (socialNetworks != null) {
            networks.addAll(socialNetworks);
        }
        // The rows are built from this value in onCreateView, so the networks must be set before
        // the view is created.
        getArguments().putSerializable(ARG_SOCIAL_NETWORKS, networks);
    }

    @SuppressWarnings("unchecked")
    private List<SocialNetworkType> getSocialNetworks() {
        List<SocialNetworkType> networks = null;
        if (getArguments() != null) {
            networks = (List<SocialNetworkType>) getArguments().getSerializable(ARG_SOCIAL_NETWORKS);
        }
        // Missing networks give an empty list, and the sheet then shows only its padding.
        return networks != null ? networks : new ArrayList<SocialNetworkType>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = UIUtils.convertDpToPixels(context, 8);
        list.setPadding(0, padding, 0, padding);
        for (SocialNetworkType network : getSocialNetworks()) {
            list.addView(createRow(context, network));
        }
        return list;
    }

    private View createRow(Context context, SocialNetworkType network) {
        TextView row = new TextView(context);
        // Each row is 56dp high, with 16dp of padding at both sides and between the icon and the
        // text.
        int height = UIUtils.convertDpToPixels(context, 56);
        int padding = UIUtils.convertDpToPixels(context, 16);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, 0, padding, 0);
        row.setCompoundDrawablePadding(padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The icon goes at the start of the row; an id of 0 leaves the row without an icon.
        row.setCompoundDrawablesWithIntrinsicBounds(getIconResId(network), 0, 0, 0);
        String name = network.getNetworkName();
        // A network's name goes through Localization; without a name, the enum constant name is
        // shown.
        row.setText(name != null ? Localization.getString(name) : network.name());
        TypedValue background = new TypedValue();
        // The theme's selectable background gives touch feedback; if the attribute does not
        // resolve, the row has no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            row.setBackgroundResource(background.resourceId);
        }
        // onClick reads the network back from this tag.
        row.setTag(network);
        row.setOnClickListener(this);
        return row;
    }

    private static int getIconResId(SocialNetworkType network) {
        // Networks not listed here get 0, so their rows show no icon.
        switch (network) {
            case ODNOKLASSNIKI:
                return R.drawable.odnoklassniki_connect;
            case FACEBOOK:
                return R.drawable.facebook_connect;
            case VK:
                return R.drawable.vk_connect;
            case GOOGLE:
                return R.drawable.googe_connect;
            case INSTAGRAM:
                return R.drawable.instagram_connect;
            case TWITTER:
                return R.drawable.twitter_connect;
            case LINKEDIN:
                return R.drawable.linkedin_connect;
            case FOURSQUARE:
                return R.drawable.foursquare_connect;
            default:
                return 0;
        }
    }

    @Override
    public void onClick(View view) {
        SocialNetworkType network = (SocialNetworkType) view.getTag();
        // The sheet closes on every tap, even with no listener or no network tag.
        dismiss();
        if (mListener != null && network != null) {
            mListener.onSocialNetworkItemClick(network);
        }
    }

    public interface OnSocialNetworkItemClick {
        void onSocialNetworkItemClick(SocialNetworkType socialNetwork);
    }
}
