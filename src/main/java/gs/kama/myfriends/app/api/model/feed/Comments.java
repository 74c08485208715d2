/*
 * Holds an action's comment list next to the server's total count, and is stored serialized inside
 * Action. The total is kept apart from the list size: addComment and removeComment adjust it,
 * while reset and setCommentVisibility leave it unchanged.
 */
package gs.kama.myfriends.app.api.model.feed;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the comments to an action.
 */
public class Comments implements Serializable {

	private static final long serialVersionUID = 4110083413272663504L;

	@JsonProperty("total")
	private int mTotal;

	@JsonProperty("list")
	private ArrayList<Comment> mComments;


	public int getTotal() {
		return mTotal;
	}

	/**
	 * Creates the list on first use, so callers always get a list, never null.
	 */
	public List<Comment> getCommentsList() {
		if (mComments == null) {
			mComments = new ArrayList<>();
		}
		return mComments;
	}

	/**
	 * Keeps only the comment with the highest id.
	 */
	public void reset() {
		// For ids 5, 9 and 7 only 9 remains; if no id is above 0, maxId stays 0 and nothing is
		// removed.
		if (mComments == null || mComments.isEmpty()) return;

		long maxId = 0;
		for (Comment comment : mComments) {
			if (comment.getId() > maxId)
				maxId = comment.getId();
		}

		if (maxId > 0) {
			for (Iterator<Comment> iterator = mComments.iterator(); iterator.hasNext(); ) {
				Comment comment = iterator.next();
				if (comment.getId() != maxId) {
					iterator.remove();
				}
			}
		}


	}

	public void addComment(Comment comment) {
		if (mComments == null) {
			mComments = new ArrayList<>();
		}
		mComments.add(comment);
		mTotal++;
	}

	public void removeComment(long commentId) {
		// The total drops by one only while above zero, even when the id is not in the list, and
		// every entry with that id is removed.
		if (mTotal > 0) mTotal--;

		if (mComments == null || mComments.isEmpty()) return;

		for (Iterator<Comment> iterator = mComments.iterator(); iterator.hasNext(); ) {
			Comment comment = iterator.next();
			if (comment == null) {
				continue;
			}

			if (comment.getId() == commentId) {
				iterator.remove();
			}
		}
	}

	public void setCommentVisibility(long commentId, boolean visible) {
		if (mComments == null || mComments.isEmpty()) return;

		for (Comment comment : mComments) {
			if (comment == null) {
				continue;
			}

			if (comment.getId() == commentId) {
				comment.setVisible(visible);
			}
		}
	}

	/**
	 * Updates a single comment inside a list of comments
	 *
	 * @param comment the comment to update
	 * @return if the comment was found during the update.
	 */
	public boolean updateLikes(Comment comment) {
		// Copies the liked flag and like count onto the first comment whose id matches and stops
		// there.
		if (mComments == null || mComments.isEmpty()) return false;

		for (Comment original : mComments) {
			if (original.getId() == comment.getId()) {
				// Update the stats
				original.setLiked(comment.isLiked(), false);
				original.setLikeCount(comment.getLikeCount());
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "Comments{" +
				"mTotal=" + mTotal +
				", mComments=" + mComments +
				'}';
	}
}
