/*
 * Sends a complaint of the given type about the object with the given id and returns the server's
 * Boolean result.
 */
package gs.kama.myfriends.app.api.network.request.complaint;

import gs.kama.myfriends.app.api.model.Complaint;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ComplaintApiService;

public class ComplaintRequest extends BaseRequest<Boolean, ComplaintApiService> {

	private final Complaint.Type mType;
	private final String mObjectId;
	private final Complaint mComplaint;

	public ComplaintRequest(Complaint.Type type, String objectId, Complaint complaint) {
		super(Boolean.class, ComplaintApiService.class);

		mType = type;
		mObjectId = objectId;
		mComplaint = complaint;
	}

	@Override
	public Boolean loadData() throws Exception {
		// Blocks on get() until the service answers; any failure surfaces as the exception thrown
		// from loadData.
		return getService().complaint(mType, mObjectId, mComplaint).get();
	}
}
