/*
 * Fetches the current counter list from the counter service with no parameters, blocking on get()
 * inside loadData for the result.
 */
package gs.kama.myfriends.app.api.network.request.counter;

import gs.kama.myfriends.app.api.model.Counter;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.CounterApiService;

public class CountersRequest extends BaseRequest<Counter.List, CounterApiService> {

    public CountersRequest() {
        super(Counter.List.class, CounterApiService.class);
    }

    @Override
    public Counter.List loadData() throws Exception {
        return getService().getCounters().get();
    }

}
