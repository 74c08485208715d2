/*
 * Owns one SpiceManagerHelper per screen, hands it out through getSpiceHelper and ties its start
 * and stop to the matching lifecycle calls.
 */
package gs.kama.myfriends.app.ui.activity;

import android.os.Bundle;

import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;

/**
 * A screen that runs requests through NetworkService: its spice manager runs from onStart to
 * onStop.
 */
public class BaseSpiceActivity extends BaseToolbarActivity {

    private SpiceManagerHelper mSpiceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made before super.onCreate, so it already exists when the onCreate body of any subclass
        // runs.
        mSpiceHelper = new SpiceManagerHelper(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSpiceHelper.start();
    }

    @Override
    protected void onStop() {
        mSpiceHelper.stop();
        super.onStop();
    }

    public SpiceManagerHelper getSpiceHelper() {
        return mSpiceHelper;
    }
}
