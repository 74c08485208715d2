/*
 * Holds one page of search results read by Jackson: a last-page flag, a zone name, a snapshot id
 * and a list of items. Each item pairs a profile with its advanced profile and a photo count. The
 * zone is stored as raw text and turned into a SearchBody.SearchZone only when it is read.
 */
package gs.kama.myfriends.app.api.model.search;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.profile.AdvancedProfile;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.service.body.SearchBody;

import java.util.List;

public class SearchResult {

	@JsonProperty("lastPage")
	private boolean mLastPage;

	@JsonProperty("zone")
	private String mZone;

	@JsonProperty("snapshotId")
	private long mSnapshotId;

	@JsonProperty("items")
	private List<SearchItem> mSearchItems;

	public boolean isLastPage() {
		return mLastPage;
	}

	public List<SearchItem> getSearchItems() {
		return mSearchItems;
	}

	public SearchBody.SearchZone getZone() {
		return SearchBody.SearchZone.getZoneByName(mZone);
	}

	public long getSnapshotId() {
		return mSnapshotId;
	}

	@Override
	public String toString() {
		return "SearchResult{" +
				"mLastPage=" + mLastPage +
				", mZone=" + mZone +
				", mSnapshotId=" + mSnapshotId +
				", mSearchItems=" + mSearchItems +
				'}';
	}

	public static class SearchItem {
		@JsonProperty("profileInfo")
		private Profile mProfile;

		@JsonProperty("advancedProfileInfo")
		private AdvancedProfile mAdvancedProfile;

		@JsonProperty("photosCount")
		private int mPhotosCount;

		public Profile getProfile() {
			return mProfile;
		}

		public AdvancedProfile getAdvancedProfile() {
			return mAdvancedProfile;
		}

		public int getPhotosCount() {
			return mPhotosCount;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			SearchItem that = (SearchItem) o;

			return mProfile != null && that.getProfile() != null && mProfile.getId().equalsIgnoreCase(that.getProfile().getId());

		}

		@Override
		public String toString() {
			return "SearchItem{" +
					"mProfile=" + mProfile +
					", mAdvancedProfile=" + mAdvancedProfile +
					", mPhotosCount=" + mPhotosCount +
					'}';
		}
	}
}
