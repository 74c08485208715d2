/*
 * Fetches the contest task list from the contest service; the request takes no parameters and
 * loadData blocks on get() for the result.
 */
package gs.kama.myfriends.app.api.network.request.contest;

import gs.kama.myfriends.app.api.model.contest.ContestTask;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ContestApiService;

public class ContestPointsRequest extends BaseRequest<ContestTask.List, ContestApiService> {

	public ContestPointsRequest() {
		super(ContestTask.List.class, ContestApiService.class);
	}

	@Override
	public ContestTask.List loadData() throws Exception {
		return getService().getPoints().get();
	}
}
