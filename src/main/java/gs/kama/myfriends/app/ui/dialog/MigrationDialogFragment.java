/*
 * Dialog asking the user to remove or disable an older app package. The chosen action opens the
 * system uninstall screen, or that package's app settings page, falling back to the app list. The
 * canDelete argument, read in onCreate, chooses the button label in onCreateView and the action in
 * onClick. Every button ends by calling the overridden dismiss(), which stores the "don't show
 * again" preference when the box is ticked and logs an analytics event. On mobile devices onStart
 * stretches the window to full screen with a transparent background.
 */
package gs.kama.myfriends.app.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.ui.view.locale.CheckBox;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.PrefUtils;

public class MigrationDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Public, static and non-final, and used both for the uninstall URI and for the app-details
     * URI.
     */
    public static String OLD_PACKAGE = "com.myfriends.myfriendsandroid";
    public static String CAN_DELETE = "can_delete";

    private boolean canDelete;
    private CheckBox dontShowAgain;

    public static MigrationDialogFragment newInstance(boolean canDelete) {
        Bundle args = new Bundle();
        args.putBoolean(CAN_DELETE, canDelete);
        MigrationDialogFragment fragment = new MigrationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument or missing bundle both default to true, that is, the delete
            // variant.
            canDelete = args.getBoolean(CAN_DELETE, true);
        } else {
            canDelete = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_migration, container);
        dontShowAgain = (CheckBox) root.findViewById(R.id.do_not_show_it_again);
        TextView deleteOrDisable = (TextView) root.findViewById(R.id.delete_or_disable);
        if (canDelete) {
            // The text set here is a localization key rather than display text; the same canDelete
            // flag decides which action onClick performs.
            deleteOrDisable.setText("$dialogMigration.button.delete");
        } else {
            deleteOrDisable.setText("$dialogMigration.button.disable");
        }
        deleteOrDisable.setOnClickListener(this);
        TextView close = (TextView) root.findViewById(R.id.close);
        close.setOnClickListener(this);
        View toolbarClose = root.findViewById(R.id.toolbar_close);
        toolbarClose.setOnClickListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On other devices the window keeps its default dialog size and background.
        if (AndroidUtils.isMobile() && getDialog() != null) {
            int width = FrameLayout.LayoutParams.MATCH_PARENT;
            int height = FrameLayout.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setLayout(width, height);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before the dialog gets its content, which the fragment supplies after
        // onCreateDialog returns, or the window feature request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void dismiss() {
        if (dontShowAgain.isChecked()) {
            // Persisted under "pref_migration_not_show" only when the box is ticked; an unticked
            // box leaves any earlier saved value as it was.
            PrefUtils.setBooleanValue(getContext(), "pref_migration_not_show", true);
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.MIGRATION_DONT_SHOW_AGAIN));
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_close:
            case R.id.close:
                Grafana.getInstance().addEvent(new RequestContextEvent(EventType.MIGRATION_CLOSE_CLICKED));
                dismiss();
                break;
            case R.id.delete_or_disable:
                if (canDelete) {
                    // ACTION_DELETE with a "package:" URI opens the system uninstall prompt for
                    // the old package; the event is logged after the activity is started.
                    Uri packageURI = Uri.parse("package:" + OLD_PACKAGE);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    startActivity(uninstallIntent);
                    Grafana.getInstance().addEvent(new RequestContextEvent(EventType.MIGRATION_DELETE_CLICKED));
                } else {
                    Intent intent;
                    // Some devices have no activity for the per-app details screen;
                    // ActivityNotFoundException then falls back to the general list of
                    // applications.
                    try {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + MigrationDialogFragment.OLD_PACKAGE));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(intent);
                    }
                    Grafana.getInstance().addEvent(new RequestContextEvent(EventType.MIGRATION_DISABLE_CLICKED));
                }
                // Dismissing after either action closes the dialog and saves the "don't show
                // again" choice before the user returns.
                dismiss();
                break;
            default:
                break;
        }

    }
}
