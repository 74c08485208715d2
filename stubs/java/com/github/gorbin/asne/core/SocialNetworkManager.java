// Stand-in for com.github.gorbin.asne.core.SocialNetworkManager (ASNE core library, not served by
// any registry): a headless fragment that holds the social networks by id.
package com.github.gorbin.asne.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the networks added to it and forwards its lifecycle and activity results to them. The
 * initialization listener is called once the networks are created and started (onResume).
 * The activity that starts sign-in screens must pass its onActivityResult on to this fragment.
 */
public class SocialNetworkManager extends Fragment {

    private final Map<Integer, SocialNetwork> mSocialNetworks = new LinkedHashMap<>();
    private OnInitializationCompleteListener mOnInitializationCompleteListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        for (SocialNetwork socialNetwork : mSocialNetworks.values()) {
            socialNetwork.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (SocialNetwork socialNetwork : mSocialNetworks.values()) {
            socialNetwork.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOnInitializationCompleteListener != null) {
            mOnInitializationCompleteListener.onSocialNetworkManagerInitialized();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (SocialNetwork socialNetwork : mSocialNetworks.values()) {
            socialNetwork.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (SocialNetwork socialNetwork : mSocialNetworks.values()) {
            socialNetwork.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (SocialNetwork socialNetwork : mSocialNetworks.values()) {
            socialNetwork.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @throws SocialNetworkException when no network with that id was added
     */
    public SocialNetwork getSocialNetwork(int id) throws SocialNetworkException {
        SocialNetwork socialNetwork = mSocialNetworks.get(id);
        if (socialNetwork == null) {
            throw new SocialNetworkException("Social network with id = " + id + " not found");
        }
        return socialNetwork;
    }

    /**
     * @throws SocialNetworkException when a network with the same id was added already
     */
    public void addSocialNetwork(SocialNetwork socialNetwork) {
        if (mSocialNetworks.containsKey(socialNetwork.getID())) {
            throw new SocialNetworkException("Social network with id = " + socialNetwork.getID() + " already exists");
        }
        mSocialNetworks.put(socialNetwork.getID(), socialNetwork);
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return Collections.unmodifiableList(new ArrayList<>(mSocialNetworks.values()));
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        mOnInitializationCompleteListener = listener;
    }

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }
}
