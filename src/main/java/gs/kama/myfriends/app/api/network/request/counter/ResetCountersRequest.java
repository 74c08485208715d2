/*
 * Resets one or more counters on the server: the constructors and addCounter collect counter types
 * into a request body, and loadData sends that body to the counter service and returns its Boolean
 * result.
 */
package gs.kama.myfriends.app.api.network.request.counter;

import gs.kama.myfriends.app.api.model.CounterType;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.CounterApiService;
import gs.kama.myfriends.app.api.network.service.body.CounterBody;

import java.util.Set;

public class ResetCountersRequest extends BaseRequest<Boolean, CounterApiService> {

    private final CounterBody.Counters mBody;

    /**
     * Private so that each public constructor chains here first, creating the body before any
     * counter is added to it.
     */
    private ResetCountersRequest() {
        super(Boolean.class, CounterApiService.class);
        mBody = new CounterBody.Counters();
    }

    public ResetCountersRequest(CounterType counterType) {
        this();
        mBody.add(counterType);
    }

    public ResetCountersRequest(Set<CounterType> counters) {
        this();
        mBody.addAll(counters);
    }

    public void addCounter(CounterType counterType) {
        mBody.add(counterType);
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().reset(mBody).get();
    }

}
