/*
 * Feeds the notifications list: each item's payload class selects one of five row layouts and
 * holders, with an optional setup prompt as header. Binding first fills the shared profile views
 * for rows that show a sender, then hands the row to its holder's own bind. markReadItem flips an
 * item's seen flag and redraws only that row. Closing the setup prompt stores that choice in
 * preferences and removes the header.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.notification.AvatarDeclineNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.BonusNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.ContestNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.MarketingNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.api.model.notification.NotificationPayload;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PrefUtils;

public class NotificationListAdapter extends BaseNotificationAdapter<NotificationItem, OnNotificationClickListener> {

    /**
     * Item view type codes; 0 is also the fallback for any payload class not listed in
     * getItemViewType.
     */
    private static final int VIEW_TYPE_COMMON = 0;
    private static final int VIEW_TYPE_AVATAR_DECLINED = 1;
    private static final int VIEW_TYPE_MARKETING = 2;
    private static final int VIEW_TYPE_CONTEST = 3;
    private static final int VIEW_TYPE_BONUS = 4;

    private OnNotificationsSetupClickListener mListener;

    public interface OnNotificationsSetupClickListener {
        void onNotificationsSetupClick();
    }

    public NotificationListAdapter(Context context, OnNotificationClickListener listener) {
        super(context, listener);
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer positions are checked first and get negative codes, kept apart from
        // the item codes 0 to 4; a null item or an unlisted payload keeps the common type.
        int viewType = 0; //common type

        if (isHeaderPosition(position)) {
            viewType = -2; //header type
        } else if (isFooterPosition(position)) {
            viewType = -3; //footer type
        } else {
            NotificationItem notification = getItem(position);

            if (notification != null) {
                NotificationPayload payload = notification.getPayload();

                if (payload instanceof AvatarDeclineNotificationPayload)
                    viewType = VIEW_TYPE_AVATAR_DECLINED;

                else if (payload instanceof MarketingNotificationPayload)
                    viewType = VIEW_TYPE_MARKETING;

                else if (payload instanceof ContestNotificationPayload)
                    viewType = VIEW_TYPE_CONTEST;

                else if (payload instanceof BonusNotificationPayload)
                    viewType = VIEW_TYPE_BONUS;
            }
        }

        return viewType;
    }

    /**
     * The header row is the notifications setup prompt, whose buttons are wired up in
     * HeaderViewHolder.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_item_notifications_setup, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to its own layout and holder, all sharing the adapter's click
        // listener; any code other than 1 to 4 falls through to the common NotificationHolder.
        return viewType == VIEW_TYPE_AVATAR_DECLINED
                ? new AvatarDeclinedNotificationHolder(
                getLayoutInflater().inflate(R.layout.list_item_notification_avatar_declined, parent, false),
                getListener()
        )
                : viewType == VIEW_TYPE_MARKETING
                ? new MarketingNotificationHolder(
                getLayoutInflater().inflate(R.layout.list_item_notification_marketing, parent, false),
                getListener()
        )
                : viewType == VIEW_TYPE_CONTEST
                ? new ContestNotificationHolder(
                getLayoutInflater().inflate(R.layout.list_item_notification_contest, parent, false),
                getListener()
        )
                : viewType == VIEW_TYPE_BONUS
                ? new BonusNotificationHolder(
                getLayoutInflater().inflate(R.layout.list_item_notification_bonus, parent, false),
                getListener()
        )
                : new NotificationHolder(
                getLayoutInflater().inflate(R.layout.list_item_notification, parent, false),
                getListener()
        );
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        setItemBackground(holder.itemView, position);

        // Only holders extending ProfileHolder have name, online indicator and avatar views to
        // fill from the item's sender profile.
        if (holder instanceof ProfileHolder) {
            ProfileHolder h = (ProfileHolder) holder;
            updateProfile(h.nameText, h.onlineIndicator, h.avatarImage, position, false);
        }

        // Each holder type reads its own item from this adapter by position inside its bind.
        if (holder instanceof AvatarDeclinedNotificationHolder) {
            ((AvatarDeclinedNotificationHolder) holder).bind(this, position);

        } else if (holder instanceof MarketingNotificationHolder) {
            ((MarketingNotificationHolder) holder).bind(this, position);

        } else if (holder instanceof ContestNotificationHolder) {
            ((ContestNotificationHolder) holder).bind(this, position);

        } else if (holder instanceof BonusNotificationHolder) {
            ((BonusNotificationHolder) holder).bind(this, position);

        } else if (holder instanceof NotificationHolder) {
            ((NotificationHolder) holder).bind(this, position);
        }
    }

    @Override
    @Nullable
    public Profile getProfile(int position) {
        // Returns null when the position has no item or the item has no payload, so callers must
        // handle a missing profile.
        NotificationItem notificationItem = getItem(position);
        return notificationItem != null && notificationItem.getPayload() != null
                ? notificationItem.getPayload().getSourceUserProfile()
                : null;
    }

    @Override
    public void markReadItem(NotificationItem item) {
        int position = getItemPosition(item);

        //item not found
        if (position < 0) {
            return;
        }

        NotificationItem notificationItem = getItem(position);

        if (notificationItem != null) {
            NotificationPayload notificationPayload = notificationItem.getPayload();
            if (notificationPayload != null) {
                //notification already read
                if (notificationPayload.isSeen()) {
                    return;
                }

                //mark as read and update ui
                notificationPayload.setSeen(true);
                // Only this one row is rebound, so its seen-dependent styling refreshes without
                // rebinding the others.
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Converts an index in mItems to an adapter position: when a header row precedes the items,
     * every item sits one position lower, so index 2 becomes position 3.
     */
    private int getItemPosition(NotificationItem item) {
        int position = mItems.indexOf(item);

        if (hasHeader() && hasItems()) {
            position++;
        }

        return position;
    }

    public void setListener(OnNotificationsSetupClickListener listener) {
        mListener = listener;
    }

    /**
     * Stores the flag under "pref_notification_setup_closed". Once the header is removed every
     * item moves up one position, so the whole data set is refreshed rather than a single row.
     */
    private void hideHeader() {
        PrefUtils.setBooleanValue(mContext, "pref_notification_setup_closed", true);
        //hide header
        setHeader(null);
        notifyDataSetChanged();
    }

    /**
     * Non-static so that its clicks can call the adapter's hideHeader and reach the setup
     * listener.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.setup_button).setOnClickListener(this);
            itemView.findViewById(R.id.close).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.close:
                    hideHeader();
                    break;
                // The setup button also hides the prompt before asking the optional listener to
                // open setup; if no listener was set through setListener, only the hiding happens.
                case R.id.setup_button:
                    hideHeader();
                    //show notification setup screen
                    if (mListener != null) {
                        mListener.onNotificationsSetupClick();
                    }
                    break;
                // Any other view id is only logged, by its resource name.
                default:
                    L.w("Unhandled onClick event for view: " + view.getResources().getResourceName(view.getId()));
            }
        }
    }
}
