/*
 * Shows the signed-in user's account settings as a list built from a full profile, which is
 * fetched with a spice request and rebuilt on each successful load. Taps arrive either as list
 * clicks on phones or as callbacks from the tablet adapter, then pass through one protected click
 * wrapper into a switch that opens an edit dialog, the language popup, or the delete-account page.
 * Edit dialogs report back through onDismiss, and a reported change triggers a fresh profile load.
 * A language change goes popup, then confirmation dialog, then an UpdateProfileRequest, then a
 * local locale switch and an adapter rebuild. Event bus registration spans onViewCreated to
 * onDestroyView so password-changed snackbars arrive only while the view exists.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alertdialogpro.AlertDialogPro;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.settings.SettingsAccountTabletAdapter;
import gs.kama.myfriends.app.adapter.settings.SettingsMobileAdapter;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Language;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.auth.AuthPasswordRecoveryRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.request.profile.UpdateProfileRequest;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.settings.AccountSettingsItem;
import gs.kama.myfriends.app.ui.activity.auth.PasswordRecoveryActivity;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.dialog.auth.PasswordRecoveryDialogFragment;
import gs.kama.myfriends.app.ui.dialog.settings.EmailDialogFragment;
import gs.kama.myfriends.app.ui.dialog.settings.NicknameDialogFragment;
import gs.kama.myfriends.app.ui.dialog.settings.PasswordDialogFragment;
import gs.kama.myfriends.app.ui.dialog.settings.PhoneDialogFragment;
import gs.kama.myfriends.app.ui.dialog.settings.ProfileWasChangesDialog;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.auth.OnRecoveryPerformListener;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the listener for profile loads, phone list clicks, dialog dismissals,
 * tablet item callbacks and password-changed events, so all of these paths share the fields below.
 */
public class AccountSettingsFragment extends PageFragment
        implements RequestListener<ProfileWrapper>
        , AdapterView.OnItemClickListener
        , BaseDialogFragment.OnDismissListener
        , SettingsAccountTabletAdapter.OnAccountSettingsItemClickListener
        , SnackbarEventListener.PasswordChanged
{
	/**
	 * Null until the first profile load succeeds, and replaced, not updated, on every reload or
	 * language change.
	 */
	private BaseAdapter mAdapter;
	/**
	 * Recreated each time the popup opens; the language-change success callback looks up the
	 * chosen language in whichever instance is current.
	 */
	private LanguagesAdapter mLanguagesAdapter;
	/**
	 * Kept so that a back press can close the popup; dismissPopupWindow clears it.
	 */
	private ListPopupWindow mPopupWindow;
	private ListView mListView;
	/**
	 * Null until the first successful load; the edit dialogs receive it and the Password case
	 * reads its email and phone.
	 */
	private FullProfile mProfile;
	private ContentVisibleController mVisibleController;

	private final RunnableProtectedClickListener mProtectedActionListener = new RunnableProtectedClickListener(this);

	public AccountSettingsFragment()
	{
	}

	public static AccountSettingsFragment newInstance()
	{
		return new AccountSettingsFragment();
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
	                                   @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_account_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The retry button may be absent from the layout, so it is null-checked before wiring; a
		// retry simply repeats the profile load.
		mVisibleController = new ContentVisibleController(view, null);

		if (mVisibleController.getRetryButton() != null) {
			mVisibleController.getRetryButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadUserProfile();
				}
			});
		}

		mListView = (ListView) view.findViewById(R.id.content);
		mListView.setOnItemClickListener(this);

		// The load starts before registration; registering here pairs with the unregister in
		// onDestroyView, which keeps event delivery tied to the view's lifetime.
		loadUserProfile();
		getEventBus().register(this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		getEventBus().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The list has rows only after onRequestSuccess has set mAdapter, so clicks cannot arrive
		// while it is null.
		AccountSettingsItem settingsItem = (AccountSettingsItem) mAdapter.getItem(position);
		if (settingsItem == null) {
			L.w("Settings item not found!");
			return;
		}
		// Phone list clicks and the tablet adapter callback both end in onSettingsItemClick, so
		// they share the same protected path.
		onSettingsItemClick(view, settingsItem.getId());
	}

	@Override
	public void onSettingsItemClick(final View view, final AccountSettingsItem.AccountSettingsItemId settingsItemId)
	{
		// The action is handed to mProtectedActionListener as a Runnable instead of running
		// directly, so every settings tap passes through the same gate.
		mProtectedActionListener.performClick(new Runnable() {
			@Override
			public void run() {
				onProtectedSettingsItemClick(view, settingsItemId);
			}
		});
	}

	/**
	 * Each edit dialog gets this fragment as its dismiss listener, which is how onDismiss learns
	 * that the profile changed.
	 */
	public void onProtectedSettingsItemClick(View view, AccountSettingsItem.AccountSettingsItemId settingsItemId) {
		switch (settingsItemId)
		{
			case Email:
				final EmailDialogFragment emailDialogFragment = EmailDialogFragment.newInstance(mProfile);
				emailDialogFragment.setOnDismissListener(this);
				emailDialogFragment.show(getChildFragmentManager(), EmailDialogFragment.TAG);
				break;

			case Phone:
				final PhoneDialogFragment phoneDialogFragment = PhoneDialogFragment.newInstance(mProfile);
				phoneDialogFragment.setOnDismissListener(this);
				phoneDialogFragment.show(getChildFragmentManager(), PhoneDialogFragment.TAG);
				break;

			case Nickname:
				final NicknameDialogFragment nicknameDialogFragment = NicknameDialogFragment.newInstance(mProfile);
				nicknameDialogFragment.setOnDismissListener(this);
				nicknameDialogFragment.show(getChildFragmentManager(), NicknameDialogFragment.TAG);
				break;

			case Password:
				// Password can be changed only if the user has set email or phone
				if (!TextUtils.isEmpty(mProfile.getEmail()) || !TextUtils.isEmpty(mProfile.getPhone())) {

					// The password dialog gets no profile; when neither email nor phone is set,
					// tapping Password does nothing at all.
					final PasswordDialogFragment passwordDialog = PasswordDialogFragment.newInstance();
					passwordDialog.setOnDismissListener(this);
					passwordDialog.setForgotPasswordListener(new PasswordDialogFragment.OnForgotPasswordListener()
					{
						@Override
						public void onForgotPassword()
						{
							// The forgot-password link switches to the recovery flow instead of
							// changing the password.
							showDialogPasswordRecovery();
						}
					});
					passwordDialog.show(getChildFragmentManager(), PasswordDialogFragment.TAG);
				}
				break;

			case Language:
				showLanguagesPopup(view);
				break;

			case DeleteAccount:
				getNavigationManager().addChild(AccountDeleteFragment.newInstance());
				break;

			// Only logs; no dialog opens for an unrecognised id.
			default:
				L.w("Unknown account setting id: " + settingsItemId);
		}
	}

	// Listener for dialogs
	@Override
	public void onDismiss(BaseDialogFragment dialog)
	{
		// getActivity() can be null once the fragment is detached, hence the check before hiding
		// the soft keyboard after any dialog closes.
		if (getActivity() != null) {
			getActivity().getWindow().setSoftInputMode(
			        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		// Only dialogs of type ProfileWasChangesDialog that report a change trigger a reload;
		// other dismissals just hide the keyboard.
		if ((dialog instanceof ProfileWasChangesDialog)
		    && ((ProfileWasChangesDialog)dialog).isWasChanges())
		{
			loadUserProfile();
		}
	}

	@Override
	public void onRequestSuccess(ProfileWrapper profileWrapper)
	{
		mProfile = profileWrapper.getProfile();

		// A new adapter is built from the fresh profile rather than pushing the data into the old
		// one.
		mAdapter = getAdapter(mProfile);
		mListView.setAdapter(mAdapter);

		mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
		mVisibleController.hideLoadingView(true);
	}

	@Override
	public void onRequestFailure(SpiceException e)
	{
		// The error state is where the retry button wired in onViewCreated becomes usable.
		mVisibleController.setVisibleState(ContentVisibleState.ERROR);
	}

	private BaseAdapter getAdapter(FullProfile fullProfile)
	{
		// Phones get SettingsMobileAdapter and rely on onItemClick; tablets get
		// SettingsAccountTabletAdapter, which calls back into onSettingsItemClick through this.
		return AndroidUtils.isMobile()
		       ? getMobileAdapter(fullProfile)
		       : getTabletAdapter(fullProfile);
	}

	private BaseAdapter getMobileAdapter(FullProfile fullProfile)
	{
		return new SettingsMobileAdapter(
				getActivity()
				, R.layout.list_item_settings
				, fullProfile);
	}

	private BaseAdapter getTabletAdapter(FullProfile fullProfile)
	{
		return new SettingsAccountTabletAdapter(
				getActivity()
				, fullProfile
				, this);
	}

	private void loadUserProfile()
	{
		// The loading state is set before the request, so the spinner covers the list until
		// onRequestSuccess or onRequestFailure switches state.
		mVisibleController.setVisibleState(ContentVisibleState.LOADING);
		getSpiceHelper().executeRequest(new ProfileRequest(), this);
	}

	private void showLanguagesPopup(View v)
	{
		// Copies the metadata languages into a new list, so the popup adapter works on its own
		// list.
		List<Language> list = new ArrayList<>(App.getMetadata().getLanguages());
		mLanguagesAdapter = new LanguagesAdapter(getActivity(), R.layout.list_item_popup, list);

		String locale = Localization.getLanguage();
		Language language = mLanguagesAdapter.getItemByLocale(locale);
		// If no language matches the current locale, the lookup gives null and getPosition returns
		// -1, so no row counts as current and any tap leads to the confirmation dialog.
		final int finalIndex = mLanguagesAdapter.getPosition(language);

		// Each row is inflated and measured with unspecified specs (0, 0), so it reports its
		// natural width; the widest row plus its padding becomes the popup width.
		int maxWidth = 0;
		for (int i = 0; i < mLanguagesAdapter.getCount(); i++)
		{
			View itemView = mLanguagesAdapter.getView(i, null, null);
			itemView.measure(0,0);
			int width = itemView.getMeasuredWidth() + itemView.getPaddingLeft() + itemView.getPaddingRight();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}

		int horizontalOffset = UIUtils.convertDpToPixels(getActivity(), 70.0F);
		// A negative offset equal to the anchor's height lifts the popup onto the anchor row; for
		// a 48 px row the offset is -48.
		int verticalOffset = -v.getHeight();

		mPopupWindow = new ListPopupWindow(getActivity());
		mPopupWindow.setModal(true);
		mPopupWindow.setAnchorView(v);
		mPopupWindow.setAdapter(mLanguagesAdapter);
		mPopupWindow.setHorizontalOffset(horizontalOffset);
		mPopupWindow.setVerticalOffset(verticalOffset);
		mPopupWindow.setWidth(maxWidth);
		mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mPopupWindow.dismiss();

				// Picking the already current language closes the popup and does nothing more; the
				// id passed on is the language id from getItemId, not the row position.
				if (finalIndex != position) {
					showChangeLanguageDialog((int)id);
				}
			}
		});
		mPopupWindow.show();
		ListView lv = mPopupWindow.getListView();
		// Choice mode is set after show() because ListPopupWindow creates its ListView only when
		// shown.
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setItemChecked(finalIndex, true);
	}

	/**
	 * Returns true only if a popup was showing; any exception from dismiss is ignored, and the
	 * field is cleared in finally either way.
	 */
	private boolean dismissPopupWindow()
	{
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			try {
				mPopupWindow.dismiss();
			}
			catch (Exception e) {}
			finally {
				mPopupWindow = null;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onBackPressed()
	{
		// Because of the short-circuit, the popup is dismissed only when the superclass returns
		// true; the result is true only if both did so.
		return super.onBackPressed() && dismissPopupWindow();
	}

	private void showChangeLanguageDialog(final int id)
	{
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the positive button acts; the negative button was given no listener, so it
				// just closes the dialog.
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						changeLanguage(id);
						break;
				}
			}
		};

		AlertDialogPro.Builder builder = new AlertDialogPro.Builder(getActivity());
		builder
				.setTitle(Localization.getString("$pageSettingsGeneral.labelLanguage"))
				.setMessage(Localization.getString("$pageSettingsGeneral.language.warning"))
				.setPositiveButton(Localization.getString("$controls.ok"), onClickListener)
				.setNegativeButton(Localization.getString("$controls.cancel"), null)
				.show();
	}

	private void changeLanguage(final int id)
	{
		// The update body carries only the interface language id, so no other profile field is
		// sent.
		final ProfileBody.Values values = new ProfileBody.Values();
		values.setInterfaceLanguageId(id);

		getSpiceHelper().executeRequest(new UpdateProfileRequest(values), new RequestListener<Boolean>()
		{
			@Override
			public void onRequestSuccess(Boolean result)
			{
				// The id is the language id chosen in the popup; if it is no longer in the
				// adapter, the locale stays unchanged but the list is still rebuilt.
				Language language = mLanguagesAdapter.getItemById(id);
				if (language != null) {
					Localization.setLanguage(language.getLocale());
				}
				// The list is rebuilt from the cached mProfile, without a network reload, so its
				// rows are recreated after the locale switch.
				mAdapter = getAdapter(mProfile);
				mListView.setAdapter(mAdapter);

				Snackbar.make(getSnackbarView(), Localization.getString("$pageSettingsGeneral.language.changed"), Snackbar.LENGTH_LONG).show();
			}

			@Override
			public void onRequestFailure(SpiceException e)
			{
				// A failed update leaves the locale and the list untouched and only shows an error
				// dialog.
				DialogUtils.showError(getActivity(), e);
			}
		});
	}

	@Override
	protected String getTitleKey()
	{
		return Localization.getString("$pageSettingsGeneral.headerAccount");
	}


	@Override
	protected int getStatusBarColorId()
	{
		return R.color.theme_settings_primary_dark;
	}

	@Override
	public int getToolbarBarColorId()
	{
		return R.color.theme_settings_primary;
	}

	@Override
	protected String getGoogleAnalyticsScreenView() {
		return "Account settings Screen";
	}

	@Override
	public ToolbarHomeButtonType getToolbarHomeButtonType() {
		return ToolbarHomeButtonType.BACK;
	}

	/**
	 * Show dialog for password recovery
	 */
	private void showDialogPasswordRecovery() {
		// The analytics event is sent when the dialog opens, before any login is entered.
		getAnalyticsEventSender().requestedPasswordRestore();

		PasswordRecoveryDialogFragment dialog = PasswordRecoveryDialogFragment.newInstance();
		dialog.setListener(new OnRecoveryPerformListener() {
			@Override
			public void onRecoveryPerform(final @Nullable String login) {
				// An empty or null login logs a warning and sends no request.
				if (TextUtils.isEmpty(login)) {
					L.w("Login is empty");
					return;
				}
				getSpiceHelper().executeRequest(new AuthPasswordRecoveryRequest(login), new RequestListener<Boolean>() {
					@Override
					public void onRequestSuccess(Boolean success) {
						getAnalyticsEventSender().recoverFormSubmitSuccess();
						// Only after the server accepts the request does the recovery activity
						// open, with the login and true passed along.
						PasswordRecoveryActivity.startActivity(getActivity(), login, true);
					}

					@Override
					public void onRequestFailure(SpiceException spiceException) {
						DialogUtils.showError(getActivity(), spiceException);
					}
				}, true);
			}

			@Override
			public void onDismiss(DialogFragment dialog) {
				if (getActivity() != null) {
					getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		});
		// Shown with getFragmentManager() rather than the child manager the edit dialogs use, so
		// its dismissal reaches the listener's own onDismiss instead of the fragment's.
		dialog.show(getFragmentManager(), PasswordRecoveryDialogFragment.TAG);
	}

	// Show the Snackbar when password has been changed
	@Override
	public void onEventMainThread(SnackbarEvent.PasswordChanged event) {
		// The event is received only while the fragment is registered on the bus, that is, between
		// onViewCreated and onDestroyView.
		showSnackbarEvent(event);
	}

	/**
	 * Backs the language popup; row ids are language ids, not positions, which is what lets the
	 * popup pass a server id to the confirmation dialog.
	 */
	private static class LanguagesAdapter extends ArrayAdapter<Language>
	{
		private final int mLayoutResId;
		private final LayoutInflater mLayoutInflater;

		public LanguagesAdapter(Context context, int resource, List<Language> objects)
		{
			super(context, resource, objects);
			mLayoutResId = resource;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public long getItemId(int position)
		{
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh;
			if (convertView == null) {
				// During width measurement parent is null, so the row is inflated without layout
				// params from a parent.
				convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);

				vh = new ViewHolder();
				vh.textView = (TextView)convertView.findViewById(R.id.text1);
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder)convertView.getTag();
			}

			Language item = getItem(position);
			if (item != null) {
				// The text is the language code prefixed with "$", the same prefix the
				// Localization.getString keys in this class use.
				vh.textView.setText(String.format("$%s", item.getCode()));
			}
			return convertView;
		}

		/**
		 * Linear scan that returns the first language with a matching id, or null if none matches.
		 */
		public Language getItemById(long id)
		{
			for (int i = 0; i < getCount(); i++)
			{
				Language item = getItem(i);
				if (item != null && item.getId() == id) {
					return item;
				}
			}
			return null;
		}

		public Language getItemByLocale(String locale)
		{
			for (int i = 0; i < getCount(); i++)
			{
				Language item = getItem(i);
				// Case-insensitive match; a null locale argument never matches, so the result is
				// null.
				if (item != null && item.getLocale().equalsIgnoreCase(locale)) {
					return item;
				}
			}
			return null;
		}

		private static class ViewHolder
		{
			TextView textView;
		}
	}

}
