/*
 * Fetches the list of support problem entries from the settings service with no parameters and
 * returns them as a SupportProblem.List.
 */
package gs.kama.myfriends.app.api.network.request.settings;

import gs.kama.myfriends.app.api.model.settings.SupportProblem;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.SettingsApiService;

public class SupportProblemsRequest extends BaseRequest<SupportProblem.List, SettingsApiService> {

    public SupportProblemsRequest() {
        super(SupportProblem.List.class, SettingsApiService.class);
    }

    @Override
    public SupportProblem.List loadData() throws Exception {
        return getService().getProblems().get();
    }
}
