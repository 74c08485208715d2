/*
 * Submits one support problem report to the settings service and returns the Boolean result the
 * service gives back.
 */
package gs.kama.myfriends.app.api.network.request.settings;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.SettingsApiService;
import gs.kama.myfriends.app.api.network.service.body.SupportProblemBody;

public class SupportRequest extends BaseRequest<Boolean, SettingsApiService> {

    private final SupportProblemBody.Values body;

    public SupportRequest(SupportProblemBody.Values values) {
        super(Boolean.class, SettingsApiService.class);
        body = values;
    }

    @Override
    public Boolean loadData() throws Exception {
        // The body is final and set once in the constructor, so every load resends the same
        // report.
        return getService().sendProblem(body).get();
    }
}
