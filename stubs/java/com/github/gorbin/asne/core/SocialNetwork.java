// Stand-in for com.github.gorbin.asne.core.SocialNetwork (ASNE core library, not served by any
// registry): base of the app's social network sign-in classes.
package com.github.gorbin.asne.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One social network. Each request method registers the listener that answers it under the
 * request's id in {@link #mLocalListeners} (a null listener stands for the global one set with
 * the matching setter) and the network then does the request and calls that listener back.
 * Sessions are kept in the "social_networks" shared preferences.
 */
public abstract class SocialNetwork {

    public static final String REQUEST_LOGIN = "SocialNetwork.REQUEST_LOGIN";
    public static final String REQUEST_LOGIN2 = "SocialNetwork.REQUEST_LOGIN2";
    public static final String REQUEST_ACCESS_TOKEN = "SocialNetwork.REQUEST_ACCESS_TOKEN";
    public static final String REQUEST_GET_DETAIL_PERSON = "SocialNetwork.REQUEST_GET_DETAIL_PERSON";
    public static final String REQUEST_GET_PERSON = "SocialNetwork.REQUEST_GET_PERSON";
    public static final String REQUEST_GET_PERSONS = "SocialNetwork.REQUEST_GET_PERSONS";
    public static final String REQUEST_GET_CURRENT_PERSON = "SocialNetwork.REQUEST_GET_CURRENT_PERSON";
    public static final String REQUEST_POST_MESSAGE = "SocialNetwork.REQUEST_POST_MESSAGE";
    public static final String REQUEST_POST_PHOTO = "SocialNetwork.REQUEST_POST_PHOTO";
    public static final String REQUEST_POST_LINK = "SocialNetwork.REQUEST_POST_LINK";
    public static final String REQUEST_POST_DIALOG = "SocialNetwork.REQUEST_POST_DIALOG";
    public static final String REQUEST_CHECK_IS_FRIEND = "SocialNetwork.REQUEST_CHECK_IS_FRIEND";
    public static final String REQUEST_GET_FRIENDS = "SocialNetwork.REQUEST_GET_FRIENDS";
    public static final String REQUEST_ADD_FRIEND = "SocialNetwork.REQUEST_ADD_FRIEND";
    public static final String REQUEST_REMOVE_FRIEND = "SocialNetwork.REQUEST_REMOVE_FRIEND";

    private static final String SHARED_PREFERENCES_NAME = "social_networks";

    /** The fragment that owns this network; its activity starts the sign-in screens. */
    protected Fragment mSocialNetworkManager;
    protected SharedPreferences mSharedPreferences;
    protected Map<String, SocialNetworkListener> mGlobalListeners = new HashMap<>();
    protected Map<String, SocialNetworkListener> mLocalListeners = new HashMap<>();

    /**
     * @param fragment an attached fragment; results of the activities this network starts come
     *                 back through its activity
     */
    protected SocialNetwork(Fragment fragment) {
        mSocialNetworkManager = fragment;
        mSharedPreferences = fragment.getActivity().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    //////////////////// LIFECYCLE (forwarded by SocialNetworkManager) ////////////////////

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Drops every pending request.
     */
    public void onDestroy() {
        cancelAll();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //////////////////// API ////////////////////

    public abstract boolean isConnected();

    public abstract void logout();

    public abstract int getID();

    public abstract AccessToken getAccessToken();

    /**
     * Login answered to the global login listener.
     */
    public void requestLogin() {
        requestLogin(null);
    }

    /**
     * @throws SocialNetworkException when already connected
     */
    public void requestLogin(OnLoginCompleteListener onLoginCompleteListener) {
        if (isConnected()) {
            throw new SocialNetworkException("Already connected, please check isConnected() method");
        }
        registerListener(REQUEST_LOGIN, onLoginCompleteListener);
    }

    public void requestAccessToken(OnRequestAccessTokenCompleteListener listener) {
        registerListener(REQUEST_ACCESS_TOKEN, listener);
    }

    public void requestCurrentPerson(OnRequestSocialPersonCompleteListener listener) {
        registerListener(REQUEST_GET_CURRENT_PERSON, listener);
    }

    public void requestSocialPerson(String userID, OnRequestSocialPersonCompleteListener listener) {
        registerListener(REQUEST_GET_PERSON, listener);
    }

    public void requestSocialPersons(String[] userID, OnRequestSocialPersonsCompleteListener listener) {
        registerListener(REQUEST_GET_PERSONS, listener);
    }

    public void requestDetailedSocialPerson(String userID, OnRequestDetailedSocialPersonCompleteListener listener) {
        registerListener(REQUEST_GET_DETAIL_PERSON, listener);
    }

    public void requestPostMessage(String message, OnPostingCompleteListener listener) {
        registerListener(REQUEST_POST_MESSAGE, listener);
    }

    public void requestPostPhoto(File photo, String message, OnPostingCompleteListener listener) {
        registerListener(REQUEST_POST_PHOTO, listener);
    }

    public void requestPostLink(Bundle bundle, String message, OnPostingCompleteListener listener) {
        registerListener(REQUEST_POST_LINK, listener);
    }

    public void requestPostDialog(Bundle bundle, OnPostingCompleteListener listener) {
        registerListener(REQUEST_POST_DIALOG, listener);
    }

    public void requestCheckIsFriend(String userID, OnCheckIsFriendCompleteListener listener) {
        registerListener(REQUEST_CHECK_IS_FRIEND, listener);
    }

    public void requestGetFriends(OnRequestGetFriendsCompleteListener listener) {
        registerListener(REQUEST_GET_FRIENDS, listener);
    }

    public void requestAddFriend(String userID, OnRequestAddFriendCompleteListener listener) {
        registerListener(REQUEST_ADD_FRIEND, listener);
    }

    public void requestRemoveFriend(String userID, OnRequestRemoveFriendCompleteListener listener) {
        registerListener(REQUEST_REMOVE_FRIEND, listener);
    }

    public void cancelLoginRequest() {
        mLocalListeners.remove(REQUEST_LOGIN);
    }

    /**
     * Drops every registered request listener.
     */
    public void cancelAll() {
        cancelLoginRequest();
        mLocalListeners.clear();
    }

    /**
     * Sets the listener used by requestLogin() calls made without one.
     */
    public void setOnLoginCompleteListener(OnLoginCompleteListener onLoginCompleteListener) {
        mGlobalListeners.put(REQUEST_LOGIN, onLoginCompleteListener);
    }

    private void registerListener(String requestID, SocialNetworkListener listener) {
        mLocalListeners.put(requestID, listener != null ? listener : mGlobalListeners.get(requestID));
    }
}
