/*
 * Sends several API calls as one batch call. Each BatchTask is reduced to a name-to-URL entry, and
 * the raw response is wrapped in a BatchResult together with the task list and the request's
 * converter.
 */
package gs.kama.myfriends.app.api.network.request;

import gs.kama.myfriends.app.api.network.model.BatchResult;
import gs.kama.myfriends.app.api.network.service.CommonApiService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Batch request.
 */
public class BatchRequest extends BaseRequest<BatchResult, CommonApiService> {
    private final List<BatchTask> mRequestList;

    public BatchRequest(List<BatchTask> requestList) {
        super(BatchResult.class, CommonApiService.class);
        mRequestList = requestList;
    }

    @Override
    public BatchResult loadData() throws Exception {
        // LinkedHashMap keeps the entries in task order; tasks that share a name collapse into one
        // entry, holding the last URL given.
        Map<String, String> requestList = new LinkedHashMap<>();
        for (BatchTask item : mRequestList) {
            requestList.put(item.getName(), item.getUrl());
        }
        // The converter is whatever setConverter stored, and is null if it was never called.
        return new BatchResult(mRequestList, getService().batch(requestList), getConverter());
    }
}
