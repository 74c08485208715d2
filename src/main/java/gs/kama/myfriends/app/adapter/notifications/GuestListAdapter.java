/*
 * Adapter for the guest list. It inflates guest rows, binds each in two steps (guest-specific
 * fields first, then shared profile fields using the guest's hidden flag), and maps positions to
 * guests' profiles. It marks guests as seen in place. It also inserts a newly arrived guest at the
 * top, dropping older entries for the same profile.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.Guest;
import gs.kama.myfriends.app.api.model.profile.Profile;

import java.util.Iterator;

public class GuestListAdapter extends BaseNotificationAdapter<Guest, OnGuestClickListener> {

    public GuestListAdapter(Context context, OnGuestClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(int position) {
        Guest guest = getItem(position);
        // Stable ids come from the guest's access time in milliseconds; a position without a guest
        // gets -1.
        return guest == null ? -1 : guest.getAccessTime().getMillis();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = getLayoutInflater().inflate(R.layout.list_item_guest, parent, false);
        return new GuestHolder(itemLayout, getListener());
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The background is set before binding so positional drawables apply whatever the holder
        // type.
        setItemBackground(viewHolder.itemView, position);

        // Hidden must be known before the profile is drawn, because it decides between the real
        // and the anonymous name.
        boolean hidden = false;
        if (viewHolder instanceof GuestHolder) {
            GuestHolder guestHolder = (GuestHolder) viewHolder;
            guestHolder.bind(this, position);
            hidden = guestHolder.isHidden();
        }

        if (viewHolder instanceof ProfileHolder) {
            ProfileHolder profileHolder = (ProfileHolder) viewHolder;
            updateProfile(profileHolder.nameText, profileHolder.onlineIndicator, profileHolder.avatarImage, position, hidden);
        }
    }

    @Nullable
    @Override
    public Profile getProfile(int position) {
        Guest guest = getItem(position);
        return guest == null ? null : guest.getProfile();
    }

    @Override
    public void markReadItem(Guest guest) {
        // Looks the guest up by equality in the item list. If it is absent or already seen,
        // nothing changes and no redraw is issued.
        int position = mItems.indexOf(guest);
        if (position >= 0) {
            guest = getItem(position);
            if (guest != null && !guest.isSeen()) {
                guest.setSeen(true);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Only guests with a non-empty profile id are inserted; otherwise the call does nothing.
     */
    public void insertSingleItem(Guest guest) {
        if (guest != null) {
            String profileId = null;
            if (guest.getProfile() != null) {
                profileId = guest.getProfile().getId();
            }
            if (!TextUtils.isEmpty(profileId)) {
                boolean needNotifyDataSetChanged = false;
                Iterator<Guest> guestIterator = mItems.iterator();
                Profile profile;
                Guest currentGuest;
                while (guestIterator.hasNext()) {
                    currentGuest = guestIterator.next();
                    profile = null;
                    if (currentGuest != null) {
                        profile = currentGuest.getProfile();
                    }
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // earlier visits by the same profile are dropped.
                    if (profile != null && profileId.equals(profile.getId())) {
                        guestIterator.remove();
                        needNotifyDataSetChanged = true;
                    }
                }

                // The new guest always ends up first, so each profile appears at most once, at its
                // latest visit.
                mItems.add(0, guest);

                // Removals shift positions unpredictably, so a full refresh is used. Without
                // removals a single insert is notified at 0, or at 1 with a header.
                if (needNotifyDataSetChanged) {
                    notifyDataSetChanged();
                } else {
                    int insertPosition = 0;
                    if (hasHeader()) {
                        insertPosition++;
                    }
                    notifyItemInserted(insertPosition);
                }
            }
        }
    }
}
