/*
 * Rotates a user's gift preview images in an image switcher. runGiftSwitcher sets up the switcher
 * and then either fetches gift storage ids or resumes the list it already holds. A handler
 * runnable then shows one id after another, once per rotation period. mImageIds and
 * mCurrentGiftImage are shared by the request callback, the runnable and the event handler. A
 * gift-presented event from the event bus cancels pending rotation and fetches again, and pending
 * handler callbacks are removed when the view is destroyed.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.gift.GiftUser;
import gs.kama.myfriends.app.api.network.request.gift.GiftUserRequest;
import gs.kama.myfriends.app.event.gifts.GiftEvent;
import gs.kama.myfriends.app.event.gifts.GiftEventListener;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.view.picasso.PicassoImageSwitcher;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGiftSwitcherFragment extends BaseFragment implements GiftEventListener.GiftPresented{

    protected String mUserId;
    private PicassoImageSwitcher mImageSwitcher;
    private int mGiftRotationPeriod;
    private int mGiftRotationCount;
    private int mGiftImageSize;
    private List<Long> mImageIds;
    /**
     * Index of the next image to show; updateGiftIcon post-increments it, so after index 0 is
     * shown it holds 1.
     */
    private int mCurrentGiftImage = 0;
    protected final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets onEventMainThread receive GiftPresentedEvent; it is undone in
        // onDestroy.
        getEventBus().register(this);
    }

    protected boolean isGiftAvailable() {
        return mImageIds != null && !mImageIds.isEmpty();
    }

    /**
     * mUserId must be set before this call. The switcher field is assigned even when setup then
     * stops because the switcher is null or the user id is empty.
     */
    protected void runGiftSwitcher(final PicassoImageSwitcher imageSwitcher) {
        mImageSwitcher = imageSwitcher;
        if (mImageSwitcher == null || TextUtils.isEmpty(mUserId)) {
            return;
        }
        mGiftImageSize = getResources().getDimensionPixelSize(R.dimen.gift_avatar_preview);
        mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imgView = new ImageView(getActivity());
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return imgView;
            }
        });

        mGiftRotationPeriod = App.getMetadata().getGiftRotationPeriod();
        mGiftRotationCount = App.getMetadata().getGiftRotationCount();

        // A null list means no fetch has been made by this instance; otherwise the ids already
        // loaded are reused, for example when the view is recreated.
        if (mImageIds == null) {
            reloadGiftRotation();
        } else {
            // The index already points one past the image last shown, so stepping back re-shows
            // that image on the new switcher: after index 2 is shown it holds 3, and 3 becomes 2.
            if (mCurrentGiftImage > 0) {
                mCurrentGiftImage--;
            }
            startGiftRotation();
        }
    }

    private void reloadGiftRotation() {
        // A fresh list must exist before the request, because the success callback appends to it.
        // The failure callback does nothing, so on failure the list stays empty and
        // isGiftAvailable returns false.
        mImageIds = new ArrayList<>();
        mCurrentGiftImage = 0;
        performGiftRequest();
    }

    private void performGiftRequest() {
        final GiftUserRequest request = new GiftUserRequest(mUserId);
        request.setLimit(mGiftRotationCount);
        getSpiceHelper().executeRequest(request, new RequestListener<GiftUser.List>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(GiftUser.List result) {
                // An empty result starts no rotation and leaves the switcher untouched.
                if (result.size() != 0) {
                    for (int i = 0; i < result.size(); i++) {
                        mImageIds.add(result.get(i).getGift().getStorageId());
                    }
                    startGiftRotation();
                }
            }
        });
    }

    private void startGiftRotation() {
        updateGiftIcon();
        // Only two or more ids are rotated; a single id is shown once. The period is in seconds
        // and is converted to milliseconds, so 5 becomes 5000.
        if (mImageIds.size() > 1) {
            mHandler.postDelayed(mNextGiftRunnable, mGiftRotationPeriod * 1000);
        }
    }

    private void updateGiftIcon() {
        if (mImageIds.size() == 0) {
            return;
        }
        // Wraps to the start: with 3 ids, index 3 becomes 0.
        if (mCurrentGiftImage > mImageIds.size() - 1) {
            mCurrentGiftImage = 0;
        }
        mImageSwitcher.setImageStorageId(mGiftImageSize, mImageIds.get(mCurrentGiftImage++));
    }

    private final Runnable mNextGiftRunnable = new Runnable() {
        @Override
        public void run() {
            updateGiftIcon();
            // Reposts itself, so rotation continues until the handler's callbacks are removed.
            mHandler.postDelayed(mNextGiftRunnable, mGiftRotationPeriod * 1000);
        }
    };

    @Override
    public void onEventMainThread(GiftEvent.GiftPresentedEvent event) {
        // Pending runnables are cleared first so the old chain does not keep running beside the
        // one the reload starts.
        mHandler.removeCallbacksAndMessages(null);
        reloadGiftRotation();
    }

    @Override
    public void onDestroyView() {
        // Stops rotation so the runnable does not touch the switcher after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getEventBus().unregister(this);
        super.onDestroy();
    }
}
