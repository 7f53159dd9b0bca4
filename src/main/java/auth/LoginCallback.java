/*
 * Receives the result of an org-feature lookup and passes the returned Pair to OrgFeatureStore to
 * be saved. onError takes no action.
 */
package auth;

import com.dalnotix.android.OrgFeatureStore;
import com.dalnotix.android.utils.ResultCallback;

import kotlin.Pair;

class LoginCallback implements ResultCallback {
    final SessionManager sessionManager;
    final OrgFeatureStore orgFeatureStore;

    LoginCallback(final SessionManager manager, final OrgFeatureStore featureStore) {
        this.sessionManager = manager;
        this.orgFeatureStore = featureStore;
    }

    public void handleResult(final Pair arFeatureState) {
        orgFeatureStore.saveOrgFeatures(arFeatureState);
    }

    @Override
    public void onSuccess(final Object state) {
        // The state is cast unchecked to Pair before it is saved.
        handleResult((Pair) state);
    }

    @Override
    public void onError(final String error) {

    }
}
