/*
 * Builds a plain bottom sheet dialog whose rows are made once, in the constructor, from the share
 * networks the current metadata allows. getNetworks keeps the regional networks that are in
 * SHARE_NETWORKS and falls back to all of them, so the sheet always has at least one row. A row
 * tap dismisses the sheet and passes the tagged network to the listener. The listener is read at
 * tap time, so it may be set after construction.
 */
package gs.kama.myfriends.app.ui.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.model.metadata.RegionalSettings;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.UIUtils;

/**
 * Bottom sheet with the social networks a post can be shared to. A tap closes the sheet and
 * hands the network to the listener, which does the sharing.
 */
public class SocialShareDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * The networks posts can be shared to.
     */
    private static final List<SocialNetworkType> SHARE_NETWORKS =
            Arrays.asList(SocialNetworkType.VK, SocialNetworkType.FACEBOOK, SocialNetworkType.ODNOKLASSNIKI);

    private OnSocialClickListener mOnSocialClickListener;

    public SocialShareDialog(Context context) {
        // The metadata is read here once; changes to it after construction do not change the rows.
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = UIUtils.convertDpToPixels(context, 8);
        list.setPadding(0, padding, 0, padding);
        for (SocialNetworkType network : getNetworks()) {
            list.addView(createRow(context, network));
        }
        setContentView(list);
    }

    public void setOnSocialClickListener(OnSocialClickListener listener) {
        mOnSocialClickListener = listener;
    }

    /**
     * The share networks that the user's region offers, in the region's order; all of them when
     * the region names none.
     */
    private static List<SocialNetworkType> getNetworks() {
        List<SocialNetworkType> networks = new ArrayList<>();
        Metadata metadata = App.getMetadata();
        RegionalSettings regionalSettings = metadata != null ? metadata.getRegionalSettings() : null;
        Set<SocialNetworkType> regional = regionalSettings != null ? regionalSettings.getSocialTypes() : null;
        // No metadata, no regional settings or no social set all lead to the fallback below.
        if (regional != null) {
            for (SocialNetworkType network : regional) {
                // For example, a regional set of FACEBOOK, GOOGLE and VK gives FACEBOOK and VK in
                // the set's order; GOOGLE is dropped because it is not in SHARE_NETWORKS.
                if (SHARE_NETWORKS.contains(network) && !networks.contains(network)) {
                    networks.add(network);
                }
            }
        }
        // A region with only other networks, such as GOOGLE alone, also lands here and gets VK,
        // FACEBOOK and ODNOKLASSNIKI.
        if (networks.isEmpty()) {
            networks.addAll(SHARE_NETWORKS);
        }
        return networks;
    }

    private View createRow(Context context, SocialNetworkType network) {
        TextView row = new TextView(context);
        // Same row look as the login sheet: 56dp high, with 16dp padding and icon gap.
        int height = UIUtils.convertDpToPixels(context, 56);
        int padding = UIUtils.convertDpToPixels(context, 16);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, 0, padding, 0);
        row.setCompoundDrawablePadding(padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setCompoundDrawablesWithIntrinsicBounds(getIconResId(network), 0, 0, 0);
        String name = network.getNetworkName();
        // Falls back to the enum constant name when the network has no name.
        row.setText(name != null ? Localization.getString(name) : network.name());
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            row.setBackgroundResource(background.resourceId);
        }
        // onClick reads the network back from this tag.
        row.setTag(network);
        row.setOnClickListener(this);
        return row;
    }

    private static int getIconResId(SocialNetworkType network) {
        // Each network that getNetworks can return has an icon here.
        switch (network) {
            case ODNOKLASSNIKI:
                return R.drawable.odnoklassniki_connect;
            case FACEBOOK:
                return R.drawable.facebook_connect;
            case VK:
                return R.drawable.vk_connect;
            default:
                return 0;
        }
    }

    @Override
    public void onClick(View view) {
        SocialNetworkType network = (SocialNetworkType) view.getTag();
        // The sheet closes on every tap; the listener is called only when it is set and the row
        // carries a network.
        dismiss();
        if (mOnSocialClickListener != null && network != null) {
            mOnSocialClickListener.onSocialClick(network);
        }
    }

    public interface OnSocialClickListener {
        void onSocialClick(SocialNetworkType socialNetworkType);
    }
}
