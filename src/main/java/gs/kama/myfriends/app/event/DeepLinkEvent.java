/*
 * Immutable value events that carry the identifiers a deep link points to. One carries a post's
 * action id. One carries a photo's owner profile id, album id and photo id. One carries a profile
 * id together with the source the profile was viewed from. Each event is filled once through its
 * constructor and exposes only getters.
 */
package gs.kama.myfriends.app.event;

import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;

public interface DeepLinkEvent {

	class PostClickedEvent {
		private final long mActionId;

		public PostClickedEvent(long actionId) {
			mActionId = actionId;
		}

		public long getActionId() {
			return mActionId;
		}
	}
	
	class PhotoClickedEvent {
		private final String mProfileId;
		private final long mAlbumId;
		private final long mPhotoId;

		/**
		 * No argument is checked, so a null profile id is stored as is and comes back unchanged
		 * from getProfileId.
		 */
		public PhotoClickedEvent(String profileId, long albumId, long photoId) {
			mProfileId = profileId;
			mAlbumId = albumId;
			mPhotoId = photoId;
		}

		public String getProfileId() {
			return mProfileId;
		}

		public long getAlbumId() {
			return mAlbumId;
		}

		public long getPhotoId() {
			return mPhotoId;
		}
	}
	
	class ProfileClickedEvent {
		private final String mProfileId;
		private final AbstractProfileFragment.ProfileViewSource mViewSource;

		/**
		 * The view source may be any ProfileViewSource value or null, because the constructor
		 * stores it without checking.
		 */
		public ProfileClickedEvent(String profileId, AbstractProfileFragment.ProfileViewSource viewSource) {
			mProfileId = profileId;
			mViewSource = viewSource;
		}

		public String getProfileId() {
			return mProfileId;
		}

		public AbstractProfileFragment.ProfileViewSource getViewSource() {
			return mViewSource;
		}
	}
}
