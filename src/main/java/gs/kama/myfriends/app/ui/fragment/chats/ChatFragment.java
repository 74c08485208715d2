/*
 * Shows one chat by hosting a single ChatBaseFragment child in R.id.container, built from the
 * chat, source folder and parent flag that newInstance stores in the arguments. Back presses and
 * hidden-state changes go to that child, and activity and permission results go to every non-null
 * child. Between onViewCreated and onDestroyView the fragment is registered on the event bus and
 * shows complaint and user-ban snackbars. The static canOpenStandaloneChat resolves a Chat for a
 * user id through a network request. On an error with code 651 it falls back to the profile stored
 * locally for that user.
 */
package gs.kama.myfriends.app.ui.fragment.chats;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blandware.android.atleap.AppContext;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.model.Error;
import gs.kama.myfriends.app.api.network.request.chats.ChatRequest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;

import java.util.List;

public class ChatFragment extends PageFragment implements SnackbarEventListener.Complaint, SnackbarEventListener.UserBannedEvent {
    private static final String EXTRA_KEY_CHAT = "EXTRA_KEY_CHAT";
    private static final String EXTRA_KEY_SOURCE_FOLDER = "EXTRA_KEY_SOURCE_FOLDER";
    private static final String EXTRA_KEY_WITHOUT_PARENT = "EXTRA_KEY_WITHOUT_PARENT";

    public static final String TAG = ChatFragment.class.getSimpleName();

    public static ChatFragment newInstance(Chat chat) {
        // The source folder defaults to the chat's own folder type, and withoutParent defaults to
        // false.
        return newInstance(chat, chat.getChatFolderType(), false);
    }

    public static ChatFragment newInstance(Chat chat, boolean withoutParent) {
        return newInstance(chat, chat.getChatFolderType(), withoutParent);
    }

    public static ChatFragment newInstance(Chat chat, ChatsFolder.ChatFolderType source) {
        return newInstance(chat, source, false);
    }

    public static ChatFragment newInstance(Chat chat, ChatsFolder.ChatFolderType source, boolean withoutParent) {
        Bundle args = new Bundle();
        // The chat and folder type go into the argument Bundle as Serializable values, so they
        // come back when the fragment manager recreates this fragment.
        args.putSerializable(EXTRA_KEY_CHAT, chat);
        args.putSerializable(EXTRA_KEY_SOURCE_FOLDER, source);
        args.putBoolean(EXTRA_KEY_WITHOUT_PARENT, withoutParent);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Chat chat = (Chat) getArguments().getSerializable(EXTRA_KEY_CHAT);
        ChatsFolder.ChatFolderType source = (ChatsFolder.ChatFolderType) getArguments().getSerializable(EXTRA_KEY_SOURCE_FOLDER);
        boolean withoutParent = getArguments().getBoolean(EXTRA_KEY_WITHOUT_PARENT);
        // A new child is built on every call, but it is only attached when the container is still
        // empty. After recreation, the restored child is kept and this instance is discarded.
        ChatBaseFragment chatBaseFragment = ChatBaseFragment.newInstance(chat, source, withoutParent);

        // The child is added only when R.id.container holds none yet. getChatBaseFragment relies on
        // findFragmentById, which returns the fragment found for R.id.container.
        if (getChatBaseFragment() == null) {
            getChildFragmentManager().beginTransaction().add(R.id.container, chatBaseFragment).commit();
        }

        // This registration pairs with the unregister in onDestroyView, so snackbar events arrive
        // only while the view exists.
        getEventBus().register(this);
    }

    @Override
    public void onDestroyView() {
        getEventBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each non-null child gets the result, not only the one in R.id.container; null entries in
        // the list are skipped.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Passes the back pressed event to the inner chat fragment.
     *
     * @return {@code true} if fragment handled back pressed event, {@code false} otherwise.
     */
    @Override
    public boolean onBackPressed() {
        ChatBaseFragment fragment = getChatBaseFragment();
        if (fragment != null && fragment.onBackPressed()) {
            return true;
        }
        // With no child attached, false tells the caller the back press was not handled here.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Fragment baseFragment = getChatBaseFragment();
        // The change is forwarded only to a resumed child, so a child that is still starting up
        // does not react to it.
        if (baseFragment != null && baseFragment.isResumed()) {
            baseFragment.onHiddenChanged(hidden);
        }
    }

    @Nullable
    public ChatBaseFragment getChatBaseFragment() {
        // The cast assumes the container only ever holds a ChatBaseFragment; any other fragment
        // there would throw ClassCastException.
        return (ChatBaseFragment) getChildFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected String getTitleKey() {
        return null;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.activity_chats_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.activity_chats_primary;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Chat Screen";
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.BACK;
    }

    /**
     * Each path calls the listener exactly once. A null or empty userId reports onFailed(null)
     * without any request. Otherwise a successful request reports the returned chat, and failures
     * are sorted as described below.
     */
    public static void canOpenStandaloneChat(final SpiceManagerHelper spiceManagerHelper, final String userId, final ChatOpenListener listener) {
        if (TextUtils.isEmpty(userId)) {
            listener.onFailed(null);
        } else {
            ChatRequest request = new ChatRequest(userId);
            spiceManagerHelper.executeRequest(request, new RequestListener<Chat>() {
                @Override
                public void onRequestSuccess(final Chat chat) {
                    listener.onSuccess(chat);
                }

                @Override
                public void onRequestFailure(final SpiceException e) {
                    // A NoNetworkException skips the error-list check and goes straight to the
                    // else branch with its localized message.
                    if (!(e instanceof NoNetworkException)) {
                        List<Error> errors = ExceptionFinder.getErrors(e);
                        // When no error list can be extracted, the exception's localized message
                        // is reported.
                        if (errors == null) {
                            listener.onFailed(ExceptionFinder.getLocalizedMessage(e));
                            return;
                        }
                        // Only the first error with code 651 is acted on, and the method returns
                        // right after it. A list without such an error, including an empty one,
                        // falls through to the generic message.
                        for (Error error : errors) {
                            if (error != null && error.getCode() == 651) {
                                // The profile stored in the database for userId stands in for the
                                // server chat. If it is missing, deleted or being deleted, the
                                // localized string under that key is reported instead.
                                Profile profile = DbUtils.loadFromDb(AppContext.getContext(), userId, Profile.class);
                                if (profile != null && !profile.isDeletedOrDeleting()) {
                                    Chat chat = new Chat(profile);
                                    listener.onSuccess(chat);
                                } else {
                                    listener.onFailed(Localization.getString("$Page410.textUserDeleted"));
                                }

                                return;
                            }
                        }
                        listener.onFailed(ExceptionFinder.getLocalizedMessage(e));
                    } else {
                        listener.onFailed(ExceptionFinder.getLocalizedMessage(e));
                    }
                }
            });
        }
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.Complaint event) {
        // Both event types share the base class's showSnackbarEvent, so they look the same to the
        // user.
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.UserBannedEvent event) {
        showSnackbarEvent(event);
    }

    public interface ChatOpenListener {
        void onSuccess(final Chat chat);
        /**
         * errorMessage is null when canOpenStandaloneChat was given an empty user id.
         */
        void onFailed(@Nullable final String errorMessage);
    }
}
