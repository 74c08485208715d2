/*
 * Pages full-screen chat photos, one ChatPhotoFragment per PhotoChatMessage in the list, which
 * grows through addItems and shrinks through removeItemById. The photo whose message id equals the
 * preview id receives the already-loaded preview bitmap, so the opened photo can show at once.
 * Each data change returns POSITION_NONE for every page, so the pager rebuilds its fragments.
 * setPrimaryItem keeps a reference to the page on screen for getCurrentFragment.
 */
package gs.kama.myfriends.app.adapter.chats;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import gs.kama.myfriends.app.api.model.chats.PhotoChatMessage;
import gs.kama.myfriends.app.ui.fragment.chats.ChatPhotoFragment;

import java.util.ArrayList;
import java.util.List;

public class ChatPhotoPagerAdapter extends FragmentStatePagerAdapter {

	private final List<PhotoChatMessage> mPhotos = new ArrayList<PhotoChatMessage>();
	/**
	 * Compared against message ids, not storage ids, in getItem and isStartOpenPhoto.
	 */
	private final long mPreviewPhotoId;
	private final Bitmap mPreviewBitmap;
	/**
	 * Set by setPrimaryItem; stays null until the pager picks its first primary page.
	 */
	private ChatPhotoFragment mCurrentFragment;

	public ChatPhotoPagerAdapter(FragmentManager fm, long previewPhotoId, Bitmap previewBitmap) {
		super(fm);
		mPreviewPhotoId = previewPhotoId;
		mPreviewBitmap = previewBitmap;
	}

	@Override
	public Fragment getItem(int position) {

		/* the preview bitmap is passed only to the photo with mPreviewPhotoId */
		Fragment photoFragment = null;
		// With an empty list no fragment is made and null is returned.
		if (!mPhotos.isEmpty()) {
			PhotoChatMessage chatMessage = mPhotos.get(position);
			long photoId = chatMessage.getMessagePayload().getStorageId();
			long photoMessageId = chatMessage.getMessageId();
			photoFragment = ChatPhotoFragment.newInstance(photoMessageId, photoId, photoMessageId == mPreviewPhotoId ? mPreviewBitmap : null);
		}

		return photoFragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes notifyDataSetChanged drop and recreate every page, so that after a removal a page
		// does not keep showing a photo that has moved.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The cast holds because getItem only creates ChatPhotoFragment instances.
		mCurrentFragment = (ChatPhotoFragment) object;
	}

	public PhotoChatMessage getPhoto(int position) {
		return mPhotos.get(position);
	}

	public ChatPhotoFragment getCurrentFragment() {
		return mCurrentFragment;
	}

	public void addItems(List<PhotoChatMessage> items) {
		if (items != null && !items.isEmpty()) {
			mPhotos.addAll(items);
			notifyDataSetChanged();
		}
	}

	public boolean isEmpty() {
		return mPhotos.isEmpty();
	}

	/**
	 * This method returns the message id of the last photo, or null if there is none
	 */

	@Nullable
	public Long getLastMessageId() {
		PhotoChatMessage lastMessage = null;
		Long messageId = null;

		if (!mPhotos.isEmpty()) {
			lastMessage = mPhotos.get(mPhotos.size() - 1);
			if (lastMessage != null) {
				messageId = lastMessage.getMessageId();
			}
		}

		return messageId;
	}

	/**
	 * Removes only the first message with that id, and the pager is notified even when nothing
	 * matched.
	 */
	public void removeItemById(long messageId) {
		for (int i = 0; i < mPhotos.size(); i++) {
			PhotoChatMessage chatMessage = mPhotos.get(i);
			if (chatMessage != null && chatMessage.getMessageId() == messageId) {
				mPhotos.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public boolean isStartOpenPhoto(int position) {

		// A position past the end gives false instead of throwing.
		if (!mPhotos.isEmpty() && mPhotos.size() > position) {
			PhotoChatMessage photoChatMessage = mPhotos.get(position);
			return photoChatMessage.getMessageId() == mPreviewPhotoId;
		}
		return false;
	}
}
