/*
 * Shows the top-level settings list and sends each chosen entry either to a child settings screen
 * or to a web dialog. onCreate registers with the event bus and builds the adapter, and
 * onViewCreated binds it to the list. A tap goes through a ProtectedClickListener into
 * onSettingsItemClick, whose switch adds a child fragment through the navigation manager or opens
 * the policy or terms dialog. The adapter also gets this fragment as its item callback, so rows
 * can reach the same switch. Bus events can close the page or show a password-changed snackbar,
 * and onDestroy unregisters and asks the drawer to restore its selection.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.settings.SettingsGeneralAdapter;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.event.settings.SettingsEvent;
import gs.kama.myfriends.app.event.settings.SettingsEventListener;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.model.settings.SettingsItem;
import gs.kama.myfriends.app.ui.activity.DrawerMainActivity;
import gs.kama.myfriends.app.ui.dialog.auth.TosWebDialogFragment;
import gs.kama.myfriends.app.ui.fragment.NavigationDrawerFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.FileLinks;
import gs.kama.myfriends.app.util.L;

import org.jetbrains.annotations.NotNull;

public class SettingsFragment extends PageFragment implements
        SettingsEventListener.SettingsClose,
        AdapterView.OnItemClickListener,
        SettingsGeneralAdapter.OnSettingsItemClickListener,
        SnackbarEventListener.PasswordChanged {

    /**
     * Created in onCreate, so it already exists when onViewCreated binds it to the list;
     * onItemClick casts its items to SettingsItem.
     */
    private BaseAdapter mAdapter;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without it neither onEventMainThread handler is
        // called.
        getEventBus().register(this);
        // The host activity is attached by the time onCreate runs, so getActivity() is non-null
        // for the adapter's constructor.
        mAdapter = getTabletAdapter();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item logs a warning and the tap is ignored instead of dereferencing null below.
        final SettingsItem settingsItem = (SettingsItem) mAdapter.getItem(position);
        if (settingsItem == null) {
            L.w("Settings item not found!");
            return;
        }
        // The id is captured in a ProtectedClickListener, and onClickPerformed is called at once,
        // so list taps and adapter callbacks both end in onSettingsItemClick.
        new OnSettingsClickListener(settingsItem.getId()).onClickPerformed(view);
    }

    @NotNull
    private BaseAdapter getTabletAdapter() {
        return new SettingsGeneralAdapter(getActivity(), this);
    }


    @Override
    public void onSettingsItemClick(SettingsItem.SettingsItemId settingsItemId) {
        switch (settingsItemId) {
            case PersonalData:
                getNavigationManager().addChild(PersonalDataSettingsFragment.newInstance());
                break;
            case Account:
                getNavigationManager().addChild(AccountSettingsFragment.newInstance());
                break;
            case Notifications:
                getNavigationManager().addChild(SettingsNotificationsFragment.newInstance());
                break;
            case Privacy:
                getNavigationManager().addChild(SettingsPrivacyFragment.newInstance());
                break;
            case Confidential:
                openTosFragment(FileLinks.WebFile.PRIVACY_POLICY);
                break;
            case TOS:
                openTosFragment(FileLinks.WebFile.TERMS_OF_USE);
                break;
            case FAQ:
                getNavigationManager().addChild(SettingsFAQFragment.newInstance(null));
                break;
            case Help:
                getNavigationManager().addChild(SettingsHelpFragment.newInstance());
                break;
            case Support:
                getNavigationManager().addChild(SupportSettingsFragment.newInstance());
                break;
            default:
                L.w("Unknown settings id: " + settingsItemId);
                break;
        }
    }

    /**
     * Does nothing when checkNetworkAvailableDialog() returns false; otherwise the dialog is shown
     * on the child fragment manager, so this fragment owns it.
     */
    private void openTosFragment(
            FileLinks.WebFile webFile) {
        if (checkNetworkAvailableDialog()) {
            final DialogFragment dialogPolicy = TosWebDialogFragment.newInstance(FileLinks.getFileUrl(webFile));
            dialogPolicy.show(getChildFragmentManager(), TosWebDialogFragment.TAG);
        }
    }

    @Override
    protected NavigationItem.NavigationItemId getPage() {
        return NavigationItem.NavigationItemId.Settings;
    }

    @Override
    protected String getTitleKey() {
        return "$menu.settings";
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_settings_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_settings_primary;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Settings Screen";
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        // BACK when AndroidUtils.isMobile() is true, CLOSE otherwise.
        return AndroidUtils.isMobile() ? ToolbarHomeButtonType.BACK : ToolbarHomeButtonType.CLOSE;
    }

    @Override
    public void onDestroy() {
        // Unregister before anything else so no bus event reaches a fragment that is being
        // destroyed.
        getEventBus().unregister(this);
        if (getActivity() != null) {
            // The cast assumes the host is a DrawerMainActivity; any other host throws
            // ClassCastException. A null activity or drawer skips the restore.
            NavigationDrawerFragment drawer = ((DrawerMainActivity) getActivity()).getDrawerFragment();
            if (drawer != null) {
                drawer.restoreSelectedItemMainList();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(SettingsEvent.SettingsCloseEvent event ) {
        // A SettingsCloseEvent on the bus closes the current page by popping the navigation back
        // stack.
        getNavigationManager().popBackStack();
    }

    @Override
    public void onEventMainThread(SnackbarEvent.PasswordChanged event) {
        showSnackbarEvent(event);
    }

    /**
     * Holds the id that was tapped and forwards it to onSettingsItemClick when the click runs.
     */
    private class OnSettingsClickListener extends ProtectedClickListener {

        private final SettingsItem.SettingsItemId mSettingsItemId;

        public OnSettingsClickListener(SettingsItem.SettingsItemId settingsItemId) {
            mSettingsItemId = settingsItemId;
        }

        @Override
        public void onClickPerformed(View v) {
            onSettingsItemClick(mSettingsItemId);
        }
    }
}
