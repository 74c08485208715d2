/*
 * Builds a fixed list of account setting rows from a FullProfile and shows them in a ListView:
 * email, phone, nickname, password, language and delete account. The items are added only in the
 * constructor, so they reflect the profile passed at creation. Each row's text and description
 * come from the profile or from localized strings, and the password row is disabled unless
 * canChangePassword allows it. getView chooses between a divider layout and the normal row layout
 * by view type. A normal row joins its title and description into one styled TextView, whose views
 * are cached in a reused ViewHolder.
 */
package gs.kama.myfriends.app.adapter.settings;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Language;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.model.settings.AccountSettingsItem;
import gs.kama.myfriends.app.model.settings.BaseSettingsItem;
import gs.kama.myfriends.app.util.AccountUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SettingsMobileAdapter extends ArrayAdapter<BaseSettingsItem> {
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_DIVIDER = 1;
    /**
     * Must stay equal to the number of distinct values getItemViewType can return, since ListView
     * recycles views per type index.
     */
    private static final int VIEW_TYPE_COUNT = 2;

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Layout inflated for every non-divider row; it must contain R.id.textView and R.id.icon_item,
     * which getNormalView looks up.
     */
    private final int mLayoutResId;

    public SettingsMobileAdapter(Context context, int layoutResourceId, FullProfile profile) {
        super(context, layoutResourceId);
        mContext = context;
        mLayoutResId = layoutResourceId;
        mLayoutInflater = LayoutInflater.from(mContext);
        // getItems reads mContext through AccountUtils, so the field assignments above must come
        // first.
        addAll(getItems(profile));
    }

    private List<BaseSettingsItem> getItems(FullProfile profile) {
        List<BaseSettingsItem> items = new ArrayList<>();

        // An email counts as confirmed only when it is non-empty and the user state is ACTIVE; a
        // filled email on a non-active user gets the not-confirmed text.
        boolean emailConfirmed = !TextUtils.isEmpty(profile.getEmail()) &&
                profile.getUserState() == Profile.UserState.ACTIVE;

        String emailDescription;

        if (emailConfirmed) {
            emailDescription = Localization.getString("$pageSettingsGeneral.textMailboxConfirmed");
        } else {
            emailDescription = Localization.getString("$pageSettingsGeneral.textMailboxNotConfirmed");
        }

        String emailText;

        // With no email, the row title falls back to the localized email header so the row is not
        // blank.
        if (TextUtils.isEmpty(profile.getEmail())) {
            emailText = Localization.getString("$pageSettingsGeneral.headerEmail");
        } else {
            emailText = profile.getEmail();
        }

        items.add(new AccountSettingsItem(AccountSettingsItem.AccountSettingsItemId.Email, emailText,
                emailDescription, R.drawable.ic_mail_grey));

        // Unlike email, a phone counts as confirmed just by being non-empty. The phone text itself
        // may be empty, in which case getNormalView shows only the description.
        boolean phoneConfirmed = !TextUtils.isEmpty(profile.getPhone());

        String phoneDescription;

        if (phoneConfirmed) {
            phoneDescription = Localization.getString("$pageSettingsGeneral.textPhoneConfirmed");
        } else {
            phoneDescription = Localization.getString("$pageSettingsGeneral.textPhoneNotConfirmed");
        }

        items.add(new AccountSettingsItem(AccountSettingsItem.AccountSettingsItemId.Phone, profile.getPhone(),
                phoneDescription, R.drawable.ic_phone_android_grey));

        String nick = profile.getNickname();

        boolean isNickSpecified = !TextUtils.isEmpty(nick);

        String textNickDescription;

        // A set nickname becomes the description; otherwise the row prompts to change it. Only
        // this row passes the extra colour resource argument.
        if (isNickSpecified) {
            textNickDescription = nick;
        } else {
            textNickDescription = Localization.getString("$controls.change");
        }

        items.add(new AccountSettingsItem(AccountSettingsItem.AccountSettingsItemId.Nickname, Localization.getString
                ("$pageSettings.headerNick"), textNickDescription, R.drawable.ic_star, R.color.text_tag));

        AccountWrapper account = AccountUtils.getAccount(mContext);
        AccountSettingsItem changePasswordItem = new AccountSettingsItem(AccountSettingsItem
                .AccountSettingsItemId.Password, Localization.getString("$pageSettingsGeneral.headerPassword"),
                Localization.getString("$controls.change"), R.drawable.ic_https_grey);
        // A disabled row is drawn gray by getNormalView and made unclickable by isEnabled.
        changePasswordItem.setEnabled(canChangePassword(account, profile));
        items.add(changePasswordItem);
        String currentLanguage = getCurrentLanguage();
        items.add(new AccountSettingsItem(AccountSettingsItem.AccountSettingsItemId.Language,
                Localization.getString("$pageSettingsGeneral.labelLanguage"), currentLanguage,
                R.drawable.ic_language_grey));
        // Empty text means getNormalView renders only the description, at the default size and
        // without a line break.
        items.add(new AccountSettingsItem(AccountSettingsItem.AccountSettingsItemId.DeleteAccount, "", Localization
                .getString("$pageSettingsGeneral.headerDelete"), R.drawable.ic_delete_grey));
        return items;
    }

    /**
     * Returns false for a null account and true for any non-social account. A social account
     * qualifies only if the profile has a confirmed email (non-empty and ACTIVE) or a non-empty
     * phone, and it stays false when the profile is null.
     */
    private boolean canChangePassword(AccountWrapper account, FullProfile profile) {
        boolean canChangePassword = false;
        if (account != null) {
            if (!account.isSocial()) {
                canChangePassword = true;
            } else {
                if (profile != null) {
                    boolean emailConfirmed = !TextUtils.isEmpty(profile.getEmail()) &&
                            profile.getUserState() == Profile.UserState.ACTIVE;

                    boolean userHasPhone = !TextUtils.isEmpty(profile.getPhone());
                    canChangePassword = emailConfirmed || userHasPhone;
                }
            }
        }
        return canChangePassword;
    }

    /**
     * Finds the server language whose locale matches the current localization language, ignoring
     * case, and returns its localized name under the key "$" plus its code; for example, code "de"
     * gives key "$de". Falls back to the not-defined placeholder when the set is null or nothing
     * matches.
     */
    private String getCurrentLanguage() {
        String currentLanguage = null;
        Set<Language> serverLanguages = App.getMetadata().getLanguages();
        if (serverLanguages != null) {
            for (Language language : serverLanguages) {
                if (language.getLocale().equalsIgnoreCase(Localization.getLanguage())) {
                    currentLanguage = Localization.getString(String.format("$%s", language.getCode()));
                    break;
                }
            }
        }
        if (currentLanguage == null) {
            currentLanguage = Localization.getString("$pageSettingsGeneral.placeholderNotDefined");
        }
        return currentLanguage;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        BaseSettingsItem item = getItem(position);
        // A null item is treated as a normal row.
        return item != null && item.isDivider() ? VIEW_TYPE_DIVIDER : VIEW_TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        View view;

        // Any type other than divider, including an unexpected one, gets the normal row.
        switch (viewType) {
            case VIEW_TYPE_DIVIDER:
                view = getDividerView(convertView, parent);
                break;
            case VIEW_TYPE_NORMAL:
            default:
                view = getNormalView(position, convertView, parent);
                break;
        }

        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position, so dividers and disabled
        // rows can be unclickable.
        return false;
    }

    /**
     * Divider rows carry no data, so a recycled view is returned unchanged; ListView only passes a
     * convertView of the same view type.
     */
    private View getDividerView(View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_divider, parent, false);
        } else {
            view = convertView;
        }
        return view;
    }

    private View getNormalView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        // Because view types are kept apart, a recycled convertView here is always a normal row
        // that carries a ViewHolder tag.
        if (convertView == null) {
            view = mLayoutInflater.inflate(mLayoutResId, parent,
                    false);
            viewHolder = new ViewHolder();

            viewHolder.textView = (TextView) view.findViewById(R.id.textView);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.icon_item);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        BaseSettingsItem navigationItem = getItem(position);

        if (navigationItem != null) {
            // The whole TextView turns gray for a disabled item, while the description colour set
            // below overrides it for the description part.
            int color = getContext().getResources().getColor(navigationItem.isEnabled() ? R.color
                    .settings_item : R.color.text_gray);
            viewHolder.textView.setTextColor(color);

            // Either part may be empty. With both, the text comes first, then a newline, then the
            // description; with only one part, no newline is added.
            boolean isText = !TextUtils.isEmpty(navigationItem.getText());

            boolean isDescription = !TextUtils.isEmpty(navigationItem.getDescription());

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (isText)
                spannableStringBuilder.append(navigationItem.getText());
            if (isDescription) {
                Spannable desc = new SpannableString(navigationItem.getDescription());
                if (isText) {
                    // The description shrinks to 14 dip only when it sits under a title; on its
                    // own it keeps the TextView's size.
                    AbsoluteSizeSpan sp = new AbsoluteSizeSpan(14, true);
                    desc.setSpan(sp, 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append('\n');
                }
                desc.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(navigationItem.getColorDescResId())), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(desc);
            }

            viewHolder.textView.setText(spannableStringBuilder);

            viewHolder.imageView.setImageResource(navigationItem.getDrawableResId());
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is clickable only when its item is enabled and it is not a divider.
        return getItem(position).isEnabled() && getItemViewType(position) != VIEW_TYPE_DIVIDER;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
