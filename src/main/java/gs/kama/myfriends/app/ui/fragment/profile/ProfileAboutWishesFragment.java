/*
 * Renders a user's wishes as rows inflated into a LinearLayout, with a delete button on the user's
 * own profile and navigation to wish details on other profiles. The user id comes from the
 * arguments, and the wish type and expiration lists come from app metadata, all read in onCreate.
 * onActivityCreated takes the profile from the local database and renders it with addViewWishes,
 * and performProfileWishesRequest fetches it again from the network and renders it again. Each
 * render that produces rows animates the container's parent from zero to its measured height, and
 * isProfileWishesReloading blocks overlapping reloads until that animation ends.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.blandware.android.atleap.AppContext;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.wish.Wish;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.model.wish.WishTypeResourceData;
import gs.kama.myfriends.app.api.model.wish.WishWrapper;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.request.wish.WishDeleteRequest;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishDetailPageFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.DialogUtils;

import java.util.List;

public class ProfileAboutWishesFragment extends BaseFragment {
    private ProfileWrapper mProfileWrapper;
	private LinearLayout mWishesContainer;
    private List<WishExpiration> mWishExpirations;
    private List<WishType> mWishTypes;
	/**
	 * Computed once in onCreate from the argument id; it decides both delete-button visibility and
	 * whether tapping a row opens the wish detail.
	 */
	private boolean isSelfProfile;
    private String mUserId;

	public static ProfileAboutWishesFragment newInstance(String userId) {
		Bundle args = new Bundle();
		args.putString("EXTRA_KEY_USER_ID", userId);
		ProfileAboutWishesFragment fragment = new ProfileAboutWishesFragment();
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Set while a reload runs, so repeat calls are ignored; it is cleared on failure, when the
     * expand animation ends, or when there is nothing to animate.
     */
    private boolean isProfileWishesReloading = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mUserId = getArguments().getString("EXTRA_KEY_USER_ID");
		isSelfProfile = AccountUtils.isCurrentUserId(mUserId);
        mWishExpirations = App.getMetadata().getWishExpirations();
        mWishTypes = App.getMetadata().getWishTypes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_about_wishes, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWishesContainer = (LinearLayout) view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A wrapper already set by a network reload is kept instead of being replaced with the
		// database copy.
		if (mProfileWrapper == null && mUserId != null) {
			mProfileWrapper = DbUtils.loadFromDb(AppContext.getContext(), mUserId, ProfileWrapper.class);
		}
        addViewWishes();
	}

    /**
     * Only one request runs at a time; a call made while the flag is set is ignored, not queued.
     */
    public void performProfileWishesRequest() {
        if (!isProfileWishesReloading) {
            isProfileWishesReloading = true;
            getSpiceHelper().executeRequest(new ProfileRequest(mUserId),
                    new RequestListener<ProfileWrapper>() {
                        @Override
                        public void onRequestSuccess(ProfileWrapper profileWrapper) {
                            // The flag stays set on success until the animation finishes; if
                            // addViewWishes returns early, or the list is empty, no animation runs
                            // and addViewWishes clears the flag itself.
                            mProfileWrapper = profileWrapper;

                            addViewWishes();
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            isProfileWishesReloading = false;
                        }
                    }
            );
        }
    }

    private void addViewWishes() {
        // Each early exit clears the reload flag itself, because no animation will run to clear
        // it.
        if (!isAdded() || mProfileWrapper == null) {
            isProfileWishesReloading = false;
            return;
        }
        // The parent is the view that gets animated, so a container not attached to a parent
        // cannot be rendered.
        final View parent = (View) mWishesContainer.getParent();
        if (parent == null) {
            isProfileWishesReloading = false;
            return;
        }
        // Old rows are dropped first so that a reload replaces the list instead of appending
        // duplicates.
        mWishesContainer.removeAllViews();
        List<WishWrapper> wishes = mProfileWrapper.getWishList();
        if (wishes == null || wishes.isEmpty()) {
            // On mobile setupVisibleWishFragment changes nothing, so an empty list there leaves an
            // empty but visible container.
            setupVisibleWishFragment(View.GONE);
            isProfileWishesReloading = false;
            return;
        }

        setupVisibleWishFragment(View.VISIBLE);

        for (WishWrapper item : wishes) {
            mWishesContainer.addView(getWishItemView(item));
        }

        // The wish list is not empty and one row was added per wish, so index size - 1 is the last
        // row; on mobile it gets the cloud background, on tablet its margins are zeroed.
        View view = mWishesContainer.getChildAt(wishes.size() - 1);
        if (view != null) {
            if (AndroidUtils.isMobile()) {
                view.findViewById(R.id.wish_content).setBackgroundResource(R.drawable.bg_message_cloud);
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                view.setLayoutParams(lp);
            }

            parent.post(new Runnable() {
                @Override
                public void run() {
                    animateWishesParent(parent);
                }
            }); //just to let android have time to count sizes of new child
        }
    }

    /**
     * Measures the view to get the final height, then over 300 ms sets the height to targetHeight
     * * interpolatedTime, so with a target of 400 px the height is 200 at time 0.5. At time 1 the
     * height becomes WRAP_CONTENT, so later row changes resize the view, and the reload flag is
     * cleared.
     */
    public void animateWishesParent(final View view) {
        view.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
                if (interpolatedTime == 1) {
                    isProfileWishesReloading = false;
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation framework that this animation changes layout bounds rather
                // than only drawing.
                return true;
            }
        };

        a.setDuration(300);
        view.startAnimation(a);
    }

    /**
     * Only non-mobile layouts show or hide the container; on mobile its visibility is left
     * unchanged.
     */
    private void setupVisibleWishFragment(int visibility) {
        if (mWishesContainer == null) {
	        return;
        }

        if (!AndroidUtils.isMobile()) {
            mWishesContainer.setVisibility(visibility);
        }
    }

	/**
	 * The button is made unclickable while the request runs so that repeated taps send no
	 * duplicate deletes; it becomes clickable again only on failure, since on success its row is
	 * removed.
	 */
	private void removeWishRequest(final ImageView wishDltBtn, final WishWrapper wish) {
		wishDltBtn.setClickable(false);
		getSpiceHelper().executeRequest(new WishDeleteRequest(wish.get().getId()), new RequestListener<Boolean>() {
			@Override
			public void onRequestSuccess(Boolean statusOk) {
				removeViewRemovedWish(wish);
				getAnalyticsEventSender().removedWish();
				getEventBus().post(new SnackbarEvent.WishDeleteEvent("$wish.removed"));
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				wishDltBtn.setClickable(true);
				DialogUtils.showError(getActivity(), spiceException);
			}
		});
	}

	private void removeViewRemovedWish(WishWrapper wish) {
		// Rows are tagged with their wish id in getWishItemView, which lets the row be found here
		// without keeping an index.
		View delWish = mWishesContainer.findViewWithTag(wish.get().getId());
        if (delWish != null) {
            mWishesContainer.removeView(delWish);
            if (AndroidUtils.isMobile()) {
                // Once a row is removed, the row that is now last takes over the cloud background
                // that marks the end of the list.
                View view = mWishesContainer.getChildAt(mWishesContainer.getChildCount() - 1);
                if (view != null) {
                    view.findViewById(R.id.wish_content).setBackgroundResource(R.drawable.bg_message_cloud);
                    mWishesContainer.requestLayout();
                }
            }
        }
	}

    /**
     * Linear search by id; returns null when the metadata list is missing or no entry matches.
     */
    @Nullable
    public WishExpiration getWishExpiration(int wishExpiration) {
        if (mWishExpirations != null) {
            for (WishExpiration expiration : mWishExpirations) {
                if (expiration.getId() == wishExpiration) {
                    return expiration;
                }
            }
        }
        return null;
    }

    @Nullable
    public WishType getWishType(int wishType) {
        if (mWishTypes != null) {
            for (WishType type : mWishTypes) {
                if (type.getId() == wishType) {
                    return type;
                }
            }
        }
        return null;
    }

	/**
	 * Builds one row from the wish's type and expiration metadata; getActivity() is dereferenced,
	 * so the fragment must be attached.
	 */
	private View getWishItemView(final WishWrapper wishWrapper) {
		Context context = getActivity();
		Resources resources = context.getResources();
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);

		final Wish wish = wishWrapper.get();
		View itemView = mLayoutInflater.inflate(R.layout.list_item_wish_profile, mWishesContainer, false);
		itemView.setTag(wish.getId());

		WishTypeResourceData wishTypeRes = WishType.getResourceWishType(wish.getWishType());

		ImageView wishIconImageView = (ImageView) itemView.findViewById(R.id.wish_icon);
		wishIconImageView.setImageDrawable(getResources().getDrawable(wishTypeRes.getIconColorResId()));

        WishType wishType = getWishType(wish.getWishType());
        TextView mWishNameTextView = (TextView) itemView.findViewById(R.id.wish_name);
		// An unknown wish type leaves the name empty, while icon and colour still come from
		// WishType.getResourceWishType.
		mWishNameTextView.setText(wishType == null ? "" : wishType.getWishTypeUserWishesToLocalized());
		mWishNameTextView.setTextColor(resources.getColor(wishTypeRes.getColorResId()));

        WishExpiration wishExpiration = getWishExpiration(wish.getWishExpirationType());
        TextView wishDesc = (TextView) itemView.findViewById(R.id.wish_desc);
        String desc = wishExpiration == null ? "" : wishExpiration.getWishExpirationInSentenceLocalized();
        // The expiration sentence and the wish's localized distance are joined by a space and the
        // whole line is lowercased; with no matching expiration the text begins with a space.
        desc = String.format("%s %s", desc, wishWrapper.getLocalizedDistance()).toLowerCase();
        wishDesc.setText(desc);

        final ImageView mWishDlt = (ImageView) itemView.findViewById(R.id.wish_delete);
		mWishDlt.setVisibility(isSelfProfile ? View.VISIBLE : View.GONE);
		// The click handler reads the wrapper back from this tag rather than using the captured
		// variable.
		mWishDlt.setTag(wishWrapper);
		mWishDlt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
                // The confirmation dialog appears only when checkNetworkAvailableDialog returns
                // true; OK sends the delete request and Cancel only closes the dialog.
                if (checkNetworkAvailableDialog()) {
                    AlertDialogPro.Builder dialog = new AlertDialogPro.Builder(getActivity());
                    dialog.setMessage(Localization.getString("$wish.delete.message"))
                            .setPositiveButton(Localization.getString("$controls.ok"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    removeWishRequest(mWishDlt, (WishWrapper) view.getTag());
                                }
                            })
                            .setNegativeButton(Localization.getString("$controls.cancel"), null).show();
                }
			}
		});

        // Only rows on another user's profile open the detail page and report the analytics event.
        if (!isSelfProfile) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAnalyticsEventSender().openedForeignWish();
                    getNavigationManager().addChild(WishDetailPageFragment.newInstance(-1, wishWrapper), false);
                }
            });
        }

		return itemView;
	}
}
