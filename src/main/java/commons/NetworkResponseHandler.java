/*
 * Callback that NetworkService calls with a wrapped JSON response, or on a network error.
 */
package commons;

import org.json.JSONObject;

public interface NetworkResponseHandler {
    public void onSuccess(JSONObject response);

    void onFailure();
}
