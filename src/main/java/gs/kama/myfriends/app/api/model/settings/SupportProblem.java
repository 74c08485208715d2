/*
 * A selectable support problem with an integer id and a code read from JSON. It implements
 * IReasonName by turning the code into a "$"-prefixed locale key. The serialVersionUID is pinned,
 * so the Serializable form does not depend on a computed default.
 */
package gs.kama.myfriends.app.api.model.settings;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.adapter.IReasonName;

import java.io.Serializable;
import java.util.ArrayList;

public class SupportProblem implements IReasonName, Serializable {

	private static final long serialVersionUID = -2973194658313692891L;

	@JsonProperty("id")
	public int mId;

	@JsonProperty("code")
	public String mCode;

	public SupportProblem() {
	}

	public SupportProblem(final int id,
	                      final String code) {
		mId = id;
		mCode = code;
	}

	public int getId() {
		return mId;
	}

	@Override
	public String getLocaleKey() {
		// Adds the "$" only when it is missing, so the codes "abc" and "$abc" both give "$abc". A
		// null code throws a NullPointerException here.
		return mCode.startsWith("$") ? mCode : "$" + mCode;
	}

	@Override
	public String toString() {
		return "SupportProblem{" +
				"mId=" + mId +
				", mCode='" + mCode + '\'' +
				'}';
	}

	public static class List extends ArrayList<SupportProblem> {
	}
}
