/*
 * Adapts the VK SDK to the ASNE SocialNetwork base class. requestLogin launches VK login from the
 * host fragment's activity, and the result handled in onActivityResult writes the token, secret
 * and user id to the inherited mSharedPreferences, then notifies and removes the login listener
 * stored in mLocalListeners. getAccessToken and requestAccessToken read the token and secret back
 * from those preferences, so both yield null values while nothing has been stored. isConnected and
 * logout delegate straight to the SDK session. Every person, posting and friend request throws
 * SocialNetworkException.
 */
package gs.kama.myfriends.app.util.asne.vkontakte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.blandware.android.atleap.AppContext;
import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkException;
import com.github.gorbin.asne.core.listener.OnCheckIsFriendCompleteListener;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestAccessTokenCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestAddFriendCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestDetailedSocialPersonCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestGetFriendsCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestRemoveFriendCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonsCompleteListener;
import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.io.File;

/**
 * VK implementation of {@link SocialNetwork} built on the VK SDK.
 * Only login, logout and access token requests are supported.
 */
public class VkSocialNetwork extends SocialNetwork
{

  /**
   * Returned by getID and passed to every listener callback to identify which network reported.
   */
  public static final int ID = 5;

  /**
   * Preference keys carry the class name as a prefix, keeping them apart from other keys in the
   * same preferences.
   */
  private static final String SAVE_STATE_KEY_OAUTH_TOKEN = "VkSocialNetwork.SAVE_STATE_KEY_OAUTH_TOKEN";
  private static final String SAVE_STATE_KEY_OAUTH_SECRET = "VkSocialNetwork.SAVE_STATE_KEY_OAUTH_SECRET";
  private static final String SAVE_STATE_KEY_USER_ID = "VkSocialNetwork.SAVE_STATE_KEY_USER_ID";


  /**
   * Public so VKShareActivity requests the same scopes when it logs in on its own.
   */
  public static final String[] PERMISSIONS = new String[]{
      VKScope.EMAIL,
      VKScope.PHOTOS,
      VKScope.WALL
  };

  /**
   * Host fragment whose current activity launches the login; it has none while detached.
   */
  private final Fragment mFragment;

  /**
   * Application ID. This parameter is required for initializing the vk.com API.
   */
  private final int mApplicationId;

  /**
   * Permissions requested on login
   */
  private final String[] mPermissions;

  /**
   * Assigned from each successful login result; the token getters read preferences, not this
   * field.
   */
  private VKAccessToken accessToken;

  /**
   * The fragment goes both to the superclass and to mFragment; the permissions given here, not
   * PERMISSIONS, are what requestLogin asks for.
   */
  public VkSocialNetwork(Fragment fragmentActivity, int applicationId, String[] permissions)
  {
    super(fragmentActivity);
    mFragment = fragmentActivity;
    mApplicationId = applicationId;
    mPermissions = permissions;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Initializes the SDK with the application context, the configured app id and an API version
    // string, as VKShareActivity does.
    VKSdk.customInitialize(AppContext.getContext(), mApplicationId, "5.21");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Results the VK SDK does not claim as its own are passed on to the superclass.
    if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>()
    {
      @Override
      public void onResult(VKAccessToken res)
      {
        accessToken = res;
        // apply() persists the values asynchronously; getAccessToken and requestAccessToken read
        // these keys.
        mSharedPreferences.edit()
                          .putString(SAVE_STATE_KEY_OAUTH_TOKEN, accessToken.accessToken)
                          .putString(SAVE_STATE_KEY_OAUTH_SECRET, accessToken.secret)
                          .putString(SAVE_STATE_KEY_USER_ID, accessToken.userId)
                          .apply();

        // The login listener is called once and then removed, so a later result cannot notify it
        // again.
        if (mLocalListeners.get(SocialNetwork.REQUEST_LOGIN) != null)
        {
          ((OnLoginCompleteListener) mLocalListeners.get(SocialNetwork.REQUEST_LOGIN)).onLoginSuccess(getID());
          mLocalListeners.remove(SocialNetwork.REQUEST_LOGIN);
        }
      }

      @Override
      public void onError(VKError error)
      {
        // -102: login was canceled by the user
        Boolean isCanceled = error.errorCode == -102 ? true : null;

        // isCanceled is true for a cancelled login and null otherwise, never false; on this path
        // the login listener is not removed.
        if (mLocalListeners.get(SocialNetwork.REQUEST_LOGIN) != null)
        {
          ((SocialNetworkListener) mLocalListeners.get(SocialNetwork.REQUEST_LOGIN)).onError(getID(), SocialNetwork.REQUEST_LOGIN, error.toString(), isCanceled);
        }
      }
    }))
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public boolean isConnected()
  {
    // Reflects only the SDK's session state, not the values kept in preferences.
    return VKSdk.isLoggedIn();
  }

  @Override
  public void requestLogin(OnLoginCompleteListener onLoginCompleteListener)
  {
    // onActivityResult later looks the listener up in mLocalListeners under REQUEST_LOGIN.
    super.requestLogin(onLoginCompleteListener);

    Activity activity = mFragment.getActivity();
    if (activity == null)
    {
      // A detached fragment has no activity to launch VK login from, so the request fails at once
      // rather than waiting for a result.
      throw new SocialNetworkException("Activity not found.");
    }
    else
    {
      VKSdk.login(activity, mPermissions);
    }
  }

  @Override
  public void logout()
  {
    // Only the SDK session is ended; the token values stored in preferences are left as they are.
    VKSdk.logout();
  }

  @Override
  public int getID()
  {
    return ID;
  }


  @Override
  public AccessToken getAccessToken()
  {
    // Each part falls back to null when its key has never been written.
    return new AccessToken(mSharedPreferences.getString(SAVE_STATE_KEY_OAUTH_TOKEN, null),
                           mSharedPreferences.getString(SAVE_STATE_KEY_OAUTH_SECRET, null));
  }

  @Override
  public void requestAccessToken(OnRequestAccessTokenCompleteListener onRequestAccessTokenCompleteListener)
  {
    // After the superclass call, the listener is read back under REQUEST_ACCESS_TOKEN and answered
    // synchronously with the same stored values getAccessToken returns.
    super.requestAccessToken(onRequestAccessTokenCompleteListener);
    ((OnRequestAccessTokenCompleteListener) mLocalListeners.get(REQUEST_ACCESS_TOKEN)).onRequestAccessTokenComplete(getID(),
                                                                                                                     new AccessToken(mSharedPreferences.getString(
                                                                                                                         SAVE_STATE_KEY_OAUTH_TOKEN,
                                                                                                                         null),
                                                                                                                                     mSharedPreferences.getString(
                                                                                                                                         SAVE_STATE_KEY_OAUTH_SECRET,
                                                                                                                                         null)));
  }

  @Override
  public void requestCurrentPerson(OnRequestSocialPersonCompleteListener onRequestSocialPersonCompleteListener)
  {
    // This and each request below throw at once without calling the listener, all with the same
    // message text.
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestSocialPerson(String userID, OnRequestSocialPersonCompleteListener onRequestSocialPersonCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestSocialPersons(String s[], OnRequestSocialPersonsCompleteListener onRequestSocialPersonsCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestDetailedSocialPerson(String userId, OnRequestDetailedSocialPersonCompleteListener onRequestDetailedSocialPersonCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestPostMessage(String message, OnPostingCompleteListener onPostingCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestPostPhoto(File photo, String message, OnPostingCompleteListener onPostingCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestPostLink(Bundle bundle, String message, OnPostingCompleteListener onPostingCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestPostDialog(Bundle postParams, OnPostingCompleteListener onPostingCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestCheckIsFriend(String userID, OnCheckIsFriendCompleteListener onCheckIsFriendCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestGetFriends(OnRequestGetFriendsCompleteListener onRequestGetFriendsCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestAddFriend(String userID, OnRequestAddFriendCompleteListener onRequestAddFriendCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

  @Override
  public void requestRemoveFriend(String userID, OnRequestRemoveFriendCompleteListener onRequestRemoveFriendCompleteListener)
  {
    throw new SocialNetworkException("requestPostDialog isn't allowed for VKSocialNetwork");
  }

}
