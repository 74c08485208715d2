/*
 * ListView adapter for the tablet account settings screen, with exactly two fixed rows. Row 0
 * holds the email, phone, nickname and password buttons, and row 1 holds the language and
 * delete-account buttons. Each getView call inflates a fresh row from the profile passed to the
 * constructor and wires every button to this adapter's onClick. onClick maps the button id to an
 * AccountSettingsItemId and forwards it, with the clicked view, to the listener. The rows
 * themselves are disabled, so only the inner buttons respond.
 */
package gs.kama.myfriends.app.adapter.settings;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Language;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.model.settings.AccountSettingsItem;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;

public class SettingsAccountTabletAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The view type numbers double as row positions: 0 is the common row and 1 is the bottom row.
     */
    private static final int VIEW_TYPE_COMMON = 0;
    private static final int VIEW_TYPE_BOTTOM = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    private final Context mContext;
    private final OnAccountSettingsItemClickListener mListener;
    private final LayoutInflater mLayoutInflater;
    private final FullProfile mProfile;

    public SettingsAccountTabletAdapter(Context context, FullProfile profile, OnAccountSettingsItemClickListener listener) {
        mContext = context;
        mProfile = profile;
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
                viewType = VIEW_TYPE_BOTTOM;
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
        // -1, falls to the bottom row.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case VIEW_TYPE_COMMON:
                convertView = getCommonView(parent);
                break;
            default:
                convertView = getBottomView(parent);
                break;
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not selectable as list items; clicks reach only the buttons inside them, which
        // call onClick.
        return false;
    }

    private View getCommonView(ViewGroup parent) {
        View convertView = mLayoutInflater.inflate(R.layout.list_item_settings_account_common, parent, false);

        // The email counts as confirmed only when it is non-empty and the user state is ACTIVE. A
        // non-empty email on an inactive account shows as not confirmed.
        boolean emailConfirmed = !TextUtils.isEmpty(mProfile.getEmail()) && mProfile.getUserState() == Profile.UserState.ACTIVE;

        SpannableStringBuilder emailText = new SpannableStringBuilder();
        // With no email, the button shows only the localized prompt. Otherwise it shows two lines:
        // the address at 14 dp, then the confirmed or not-confirmed status in the muted colour.
        if (TextUtils.isEmpty(mProfile.getEmail())) {
            emailText.append(Localization.getString("$pageSettings.headerNotifyEmail"));
        } else {
            Spannable emailHeader = new SpannableString(mProfile.getEmail());
            emailHeader.setSpan(new AbsoluteSizeSpan(14, true), 0, emailHeader.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailText.append(emailHeader);
            emailText.append('\n');
            Spannable secondLine = new SpannableString(emailConfirmed ? Localization.getString("$pageSettingsGeneral.textMailboxConfirmed") : Localization.getString("$pageSettingsGeneral.textMailboxNotConfirmed"));
            secondLine.setSpan(new ForegroundColorSpan(Color.parseColor("#8a303447")), 0, secondLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailText.append(secondLine);
        }

        TextView emailButton = (TextView) convertView.findViewById(R.id.button_email);
        emailButton.setText(emailText);
        emailButton.setOnClickListener(this);

        boolean phoneEmpty = TextUtils.isEmpty(mProfile.getPhone());
        // An empty phone shows the localized "not confirmed" text in place of a number.
        String phoneText = phoneEmpty ? Localization.getString("$settings.notConfirmed") : mProfile.getPhone();
        TextView phoneButton = (TextView) convertView.findViewById(R.id.button_phone);
        phoneButton.setText(phoneText);
        phoneButton.setOnClickListener(this);

        String nickname = mProfile.getNickname();
        boolean nicknameConfirmed = !TextUtils.isEmpty(nickname);
        // An empty nickname shows the localized "change" label in place of the name.
        String nicknameText = nicknameConfirmed ? nickname : Localization.getString("$controls.change");
        TextView nicknameButton = (TextView) convertView.findViewById(R.id.button_nikename);
        nicknameButton.setText(nicknameText);
        nicknameButton.setOnClickListener(this);

        AccountWrapper account = AccountUtils.getAccount(mContext);
        TextView passwrodButton = (TextView) convertView.findViewById(R.id.button_password);
        passwrodButton.setText(Localization.getString("$pageSettingsGeneral.headerPassword"));
        // The password button stays visible but is enabled only when canChangePassword allows it,
        // so it can be shown greyed out.
        passwrodButton.setEnabled(canChangePassword(account, mProfile));
        passwrodButton.setOnClickListener(this);
        return convertView;
    }

    private View getBottomView(ViewGroup parent) {
        View convertView = mLayoutInflater.inflate(R.layout.list_item_settings_account_bottom, parent, false);
        // The label forms the first line, and the current language name follows on a second line
        // at 14 dp in the muted colour.
        SpannableStringBuilder languageText = new SpannableStringBuilder(Localization.getString("$pageSettingsGeneral.labelLanguage"));
        Spannable language = new SpannableString(getCurrentLanguage());
        language.setSpan(new AbsoluteSizeSpan(14, true), 0, language.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        language.setSpan(new ForegroundColorSpan(Color.parseColor("#8a303447")), 0, language.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        languageText.append('\n');
        languageText.append(language);
        TextView languageButton = (TextView) convertView.findViewById(R.id.button_language);
        languageButton.setText(languageText);
        languageButton.setOnClickListener(this);

        // The delete button's text comes from the layout; only its click listener is set here.
        convertView.findViewById(R.id.button_delete_account).setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to one AccountSettingsItemId, and the clicked view is passed along
        // with it.
        switch (v.getId()) {
            case R.id.button_language:
                mListener.onSettingsItemClick(v, AccountSettingsItem.AccountSettingsItemId.Language);
                break;
            case R.id.button_delete_account:
                mListener.onSettingsItemClick(v, AccountSettingsItem.AccountSettingsItemId.DeleteAccount);
                break;
            case R.id.button_email:
                mListener.onSettingsItemClick(v, AccountSettingsItem.AccountSettingsItemId.Email);
                break;
            case R.id.button_phone:
                mListener.onSettingsItemClick(v, AccountSettingsItem.AccountSettingsItemId.Phone);
                break;
            case R.id.button_nikename:
                mListener.onSettingsItemClick(v, AccountSettingsItem.AccountSettingsItemId.Nickname);
                break;
            case R.id.button_password:
                mListener.onSettingsItemClick(v, AccountSettingsItem.AccountSettingsItemId.Password);
                break;
            default:
                // Unmapped ids are only logged, with their resource name.
                L.w("Unhandled onClick event for view: " + mContext.getResources().getResourceName(v.getId()));
                break;
        }
    }

    /**
     * Walks the metadata languages and picks the first whose locale equals the current
     * localization language, ignoring case. Its name is fetched as "$" plus its code. If no locale
     * matches, the localized "not defined" placeholder is returned instead.
     */
    private String getCurrentLanguage() {
        String result = null;
        for (Language value : App.getMetadata().getLanguages()) {
            if (value.getLocale().equalsIgnoreCase(Localization.getLanguage())) {
                result = Localization.getString(String.format("$%s", value.getCode()));
                break;
            }
        }

        if (result == null) {
            result = Localization.getString("$pageSettingsGeneral.placeholderNotDefined");
        }
        return result;
    }

    /**
     * Rules, checked case by case: no account gives false, and a non-social account gives true. A
     * social account with a profile gives true if the email is confirmed (non-empty and ACTIVE) or
     * the phone is non-empty. A social account with a null profile gives false.
     */
    private boolean canChangePassword(AccountWrapper account, FullProfile profile) {
        boolean result = false;
        if (account != null) {
            if (!account.isSocial()) {
                result = true;
            } else if (profile != null) {
                boolean emailConfirmed = !TextUtils.isEmpty(profile.getEmail()) && profile.getUserState() == Profile.UserState.ACTIVE;
                boolean phoneConfirmed = !TextUtils.isEmpty(profile.getPhone());
                result = emailConfirmed || phoneConfirmed;
            }
        }
        return result;
    }

    /**
     * Receives the clicked view and the id of the settings item it stands for.
     */
    public interface OnAccountSettingsItemClickListener {
        void onSettingsItemClick(View view, AccountSettingsItem.AccountSettingsItemId itemId);
    }
}
