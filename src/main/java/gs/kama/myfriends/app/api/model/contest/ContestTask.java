package gs.kama.myfriends.app.api.model.contest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Model of a contest task.
 * Contains information about task as entity itself
 * and information about how many times user has completed this task already
 */
public class ContestTask {

	/**
	 * Matched against TaskType ids, which run from 1 to 5.
	 */
	@JsonProperty("typeId")
	private int mTypeId;

	@JsonProperty("points")
	private int mPoints;

	/**
	 * Count of times the user has already done this task, not a flag.
	 */
	@JsonProperty("completedTasks")
	private int mCompletedTasks;

	public int getTypeId() {
		return mTypeId;
	}

	public int getPoints() {
		return mPoints;
	}

	public int getCompletedTasks() {
		return mCompletedTasks;
	}

	public static class List extends ArrayList<ContestTask> {

	}


	/**
	 * Ids are fixed numbers sent and received as typeId; reordering constants is harmless but
	 * changing an id breaks matching.
	 */
	public enum TaskType {
		LOGIN(1),
		SEARCH_POST(2),
		SEARCH_PROFILE(3),
		CREATE_WISH(4),
		CREATE_POST(5);


		private int mId;

		TaskType(int id) {
			mId = id;
		}

		public int getId() {
			return mId;
		}
	}

}
