/*
 * Shows chat photos as a grid of square thumbnails backed by the inherited mItems list, with a
 * loading footer that stretches across all columns. Each thumbnail is fetched through Picasso at a
 * pixel width of screen width divided by the span count, so a column change affects only cells
 * bound after setSpanCount. Taps and long presses go to an OnPhotoClickListener. While the shared
 * MultiSelector is in selection mode, they also rebind the tapped cell so its selected overlay and
 * shrink follow the selector. Lookup methods map between positions, row ids and message ids.
 */
package gs.kama.myfriends.app.adapter.chats;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.android.multiselector.MultiSelector;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.HeaderRecyclerViewAdapter;
import gs.kama.myfriends.app.api.model.ChatPhotoPayload;
import gs.kama.myfriends.app.api.model.chats.PhotoChatMessage;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.ui.view.image.SquareImageView;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.Iterator;
import java.util.List;

public class ChatPhotosAdapter extends
		HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Void, PhotoChatMessage, FooterLoading> {

	private final Context mContext;
	private final LayoutInflater mLayoutInflater;
	private OnPhotoClickListener mListener;
	private final MultiSelector mMultiSelector;
	/**
	 * Starts at one column, so until setSpanCount runs each thumbnail is requested at full screen
	 * width.
	 */
	private int mSpanCount = 1;
	private int mPhotoSize;
	private boolean mHasItemsToLoad;

	public ChatPhotosAdapter(Context context, MultiSelector multiSelector) {
		mContext = context;
		mMultiSelector = multiSelector;
		mLayoutInflater = LayoutInflater.from(context);
		// Requested image width in pixels, e.g. a 1080 px wide screen with 3 columns gives 360.
		mPhotoSize = UIUtils.getScreenSize(mContext).x / mSpanCount;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		return new PhotoViewHolder(mLayoutInflater.inflate(R.layout.list_item_chat_gallery_photo,
				parent, false));
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof PhotoViewHolder) {
			((PhotoViewHolder) holder).bind(position);
		}
	}

	@Override
	protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		return new FooterViewHolder(mLayoutInflater
				.inflate(R.layout.list_item_loading, parent, false));
	}

	@Override
	protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast assumes a StaggeredGridLayoutManager; full span makes the loading footer run
		// under every column instead of taking one cell.
		ViewGroup.LayoutParams holderParams = holder.itemView.getLayoutParams();
		((StaggeredGridLayoutManager.LayoutParams) holderParams).setFullSpan(true);
		((FooterViewHolder) holder).bind();
	}

	@Override
	public long getItemId(int position) {
		// -1 is returned for a position out of range or a null item.
		long id = -1;
		if (position >= 0 && getItemCount() > position) {
			PhotoChatMessage chatMessage = getItem(position);
			if (chatMessage != null) {
				id = chatMessage.getId();
			}
		}
		return id;
	}

	public class FooterViewHolder extends RecyclerView.ViewHolder {

		private final int mLoadingViewHeight;

		public FooterViewHolder(View itemView) {
			super(itemView);

			mLoadingViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.loading_view_height);
		}

		public void bind() {
			ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
			//When hidden the footer keeps a height of 1, otherwise it gets the normal loading height
			layoutParams.height = isShowFooter() ? mLoadingViewHeight : 1;
			itemView.setLayoutParams(layoutParams);
			itemView.setVisibility(isShowFooter() ? View.VISIBLE : View.GONE);
		}
	}

	public void addAll(List<PhotoChatMessage> list) {
		// The list must be non-null; all items are appended and the whole grid refreshes.
		mItems.addAll(list);
		notifyDataSetChanged();
	}

	class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnLongClickListener {

		private PhotoChatMessage mPhotoChatMessage;
		/**
		 * Remembered at bind time so the click handlers report the position and message this
		 * holder last showed.
		 */
		private int mPosition;
		private View mSelectedView;
		private SquareImageView mImageView;

		public PhotoViewHolder(View itemView) {
			super(itemView);

			mImageView = (SquareImageView) itemView.findViewById(R.id.image);
			mImageView.setClickable(true);
			mImageView.setOnClickListener(this);
			mImageView.setLongClickable(true);
			mImageView.setOnLongClickListener(this);
			mSelectedView = itemView.findViewById(R.id.selected);
		}

		public void bind(int position) {
			mPosition = position;
			mPhotoChatMessage = getItem(position);

			// A null message or payload returns early, leaving whatever a recycled holder showed
			// before untouched.
			if (mPhotoChatMessage == null || mPhotoChatMessage.getMessagePayload() == null) {
				return;
			}

			// Selection is keyed by both position and message id; selected cells show the overlay
			// and shrink the image to 80 percent.
			boolean isSelected = mMultiSelector.isSelected(mPosition,
					mPhotoChatMessage.getMessageId());
			mSelectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
			mImageView.setScaleX(isSelected ? 0.8f : 1f);
			mImageView.setScaleY(isSelected ? 0.8f : 1f);
			// The message id is tagged on the image view so code receiving the clicked view can
			// read it back.
			mImageView.setTag(R.id.TAG_MESSAGE_ID, mPhotoChatMessage.getMessageId());

			ChatPhotoPayload chatPhotoPayload = mPhotoChatMessage.getMessagePayload();
			long storageId = chatPhotoPayload.getStorageId();
			Uri uri = MetadataUtils.getChatImageUrl(mPhotoSize, storageId);
			App.getPicasso().load(uri).into(mImageView);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.image:
					if (mListener != null) {
						// The listener runs first, so any change it makes to the selector is seen
						// when the cell is rebound below.
						mListener.onPhotoClick(v, mPosition, mPhotoChatMessage.getMessageId());
					}
					if (mMultiSelector.isSelectable()) {
						notifyItemChanged(mPosition);
					}
					break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			boolean handled = false;

			switch (v.getId()) {
				case R.id.image:
					if (mListener != null) {
						mListener.onPhotoLongClick(v, mPosition, mPhotoChatMessage.getMessageId());
					}
					if (mMultiSelector.isSelectable()) {
						notifyItemChanged(mPosition);
					}
					// Returning true consumes the long press, so Android does not also deliver a
					// click for it.
					handled = true;
					break;
			}
			return handled;
		}
	}

	public interface OnPhotoClickListener {
		void onPhotoClick(View view, int position, long messageId);

		void onPhotoLongClick(View view, int position, long messageId);
	}

	public void setOnPhotoClickListener(OnPhotoClickListener listener) {
		mListener = listener;
	}

	/**
	 * @return position or -1 if not found
	 */
	public int getItemPosition(long photoId) {

		// Matches on getId, the row id, not on the message id; getMessagePositionById does the
		// latter.
		for (int i = 0; i < getItemCount(); i++) {
			PhotoChatMessage chatPayload = getItem(i);
			if (chatPayload != null && chatPayload.getId() == photoId) {
				return i;
			}
		}
		return -1;
	}

	public int getMessagePositionById(long messageId) {
		for (int i = 0; i < getItemCount(); i++) {
			PhotoChatMessage chatPayload = getItem(i);
			if (chatPayload != null && chatPayload.getMessageId() == messageId) {
				return i;
			}
		}
		return -1;
	}

	public long getPhotoId(int position) {
		// Returns the message id at that position, or 0 for a bad position or a null item.
		long photoId = 0;

		if (position >= 0 && position < getItemCount()) {
			PhotoChatMessage photoChatMessage = getItem(position);
			if (photoChatMessage != null) {
				photoId = photoChatMessage.getMessageId();
			}
		}
		return photoId;
	}

	public long getLastPhotoId() {
		// Message id of the last item, or 0 when the adapter is empty.
		long photoId = 0;
		if (getItemCount() > 0) {
			PhotoChatMessage photoChatMessage = getItem(getItemCount() - 1);
			if (photoChatMessage != null) {
				photoId = photoChatMessage.getMessageId();
			}
		}
		return photoId;
	}

	/**
	 * Removes only the first matching message and sends no change notification itself.
	 */
	public void removeItem(long messageId) {
		for (Iterator<PhotoChatMessage> it = mItems.iterator(); it.hasNext(); ) {
			PhotoChatMessage chatMessage = it.next();
			if (chatMessage != null && chatMessage.getMessageId() == messageId) {
				it.remove();
				break;
			}
		}
	}

	/**
	 * spanCount must be positive since it divides the screen width; only cells bound afterwards
	 * use the new size.
	 */
	public void setSpanCount(int spanCount) {
		mSpanCount = spanCount;
		mPhotoSize = UIUtils.getScreenSize(mContext).x / mSpanCount;
	}

	/**
	 * Only stored here; nothing in this adapter reads it except hasItemsToLoad.
	 */
	public void setHasItemsToLoad(boolean hasItemsToLoad) {
		mHasItemsToLoad = hasItemsToLoad;
	}

	public boolean hasItemsToLoad() {
		return mHasItemsToLoad;
	}
}
