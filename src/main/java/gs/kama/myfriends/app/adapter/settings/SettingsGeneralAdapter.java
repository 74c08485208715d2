/*
 * ListView adapter for the general settings screen, with two fixed rows. Row 0 holds the personal,
 * profile, notifications and privacy buttons. Row 1 holds the confidential, terms, FAQ, help and
 * support buttons. Each getView call inflates a fresh row and attaches one shared
 * ProtectedClickListener to all its buttons. That listener maps each button id to a SettingsItemId
 * and forwards it to the OnSettingsItemClickListener given to the constructor. The rows themselves
 * are disabled, so only the inner buttons respond.
 */
package gs.kama.myfriends.app.adapter.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.settings.SettingsItem;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.util.L;

public class SettingsGeneralAdapter extends BaseAdapter {

    /**
     * The view type numbers double as row positions: 0 is the common row and 1 is the about row.
     */
    private static final int VIEW_TYPE_COMMON = 0;
    private static final int VIEW_TYPE_ABOUT = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    private final Context mContext;
    private final OnSettingsItemClickListener mListener;
    private final LayoutInflater mLayoutInflater;

    public SettingsGeneralAdapter(Context context, OnSettingsItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions other than 0 and 1 yield -1, but getCount limits the list to those two.
        int viewType = -1;
        switch (position) {
            case 0:
                viewType = VIEW_TYPE_COMMON;
                break;
            case 1:
                viewType = VIEW_TYPE_ABOUT;
                break;
        }
        return viewType;
    }

    @Override
    public int getCount() {
        // The row count reuses the view type count, so there is one row per type.
        return VIEW_TYPE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView is replaced every time. Any type other than COMMON, including
        // -1, falls to the about row.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case VIEW_TYPE_COMMON:
                convertView = getCommonView(parent);
                break;
            default:
                convertView = getAboutView(parent);
                break;
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not selectable as list items; clicks reach only the buttons inside them.
        return false;
    }

    /**
     * Wires the four account-related buttons of row 0 to the shared listener.
     */
    private View getCommonView(ViewGroup parent) {
        View convertView = mLayoutInflater.inflate(R.layout.list_item_settings_common, parent, false);
        convertView.findViewById(R.id.button_personal).setOnClickListener(mOnClickListener);
        convertView.findViewById(R.id.button_profile).setOnClickListener(mOnClickListener);
        convertView.findViewById(R.id.button_notificatins).setOnClickListener(mOnClickListener);
        convertView.findViewById(R.id.button_privacy).setOnClickListener(mOnClickListener);
        return convertView;
    }

    /**
     * Wires the five information and support buttons of row 1 to the shared listener.
     */
    private View getAboutView(ViewGroup parent) {
        View convertView = mLayoutInflater.inflate(R.layout.list_item_settings_about, parent, false);
        convertView.findViewById(R.id.button_confidential).setOnClickListener(mOnClickListener);
        convertView.findViewById(R.id.button_tos).setOnClickListener(mOnClickListener);
        convertView.findViewById(R.id.button_faq).setOnClickListener(mOnClickListener);
        convertView.findViewById(R.id.button_help).setOnClickListener(mOnClickListener);
        convertView.findViewById(R.id.button_support).setOnClickListener(mOnClickListener);
        return convertView;
    }

    /**
     * One instance serves all nine buttons across both rows, and the work is done in
     * onClickPerformed instead of onClick.
     */
    private final ProtectedClickListener mOnClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View v) {

            // Each handled button id maps to exactly one SettingsItemId, and only that id is
            // passed on, never the clicked view.
            switch (v.getId()) {
                case R.id.button_faq:
                    mListener.onSettingsItemClick(SettingsItem.SettingsItemId.FAQ);
                    break;
                case R.id.button_help:
                    mListener.onSettingsItemClick(SettingsItem.SettingsItemId.Help);
                    break;
                case R.id.button_support:
                    mListener.onSettingsItemClick(SettingsItem.SettingsItemId.Support);
                    break;
                case R.id.button_confidential:
                    mListener.onSettingsItemClick(SettingsItem.SettingsItemId.Confidential);
                    break;
                case R.id.button_tos:
                    mListener.onSettingsItemClick(SettingsItem.SettingsItemId.TOS);
                    break;
                case R.id.button_personal:
                    mListener.onSettingsItemClick(SettingsItem.SettingsItemId.PersonalData);
                    break;
                case R.id.button_profile:
                    // The profile button reports the Account item.
                    mListener.onSettingsItemClick(SettingsItem.SettingsItemId.Account);
                    break;
                case R.id.button_notificatins:
                    mListener.onSettingsItemClick(SettingsItem.SettingsItemId.Notifications);
                    break;
                case R.id.button_privacy:
                    mListener.onSettingsItemClick(SettingsItem.SettingsItemId.Privacy);
                    break;
                default:
                    // Unmapped ids are only logged, with their resource name.
                    L.w("Unhandled onClick event for view: " + mContext.getResources().getResourceName(v.getId()));
                    break;
            }
        }
    };

    /**
     * Receives only the id of the chosen settings item.
     */
    public interface OnSettingsItemClickListener {
        void onSettingsItemClick(SettingsItem.SettingsItemId itemId);
    }
}
