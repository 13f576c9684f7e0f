// Stand-in for the Facebook SDK; see FacebookSdkStandIn. Only the /me request: it asks the
// stand-in server for the token's user and hands back the fields asked for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonObject;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * This returns nothing, while the SDK returns the running task. Each asked field is copied as
     * a string, where the SDK keeps the JSON types.
     */
    public void executeAsync() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject result = null;
            FacebookException error = null;
            try {
                JsonObject me = FacebookSdkStandIn.call("GET", "facebook/me?access_token=" + FacebookSdkStandIn.encode(accessToken.getToken()));
                result = new JSONObject();
                String fields = parameters.getString("fields", "id");
                for (String field : fields.split(",")) {
                    if (me.has(field) && !me.get(field).isJsonNull()) result.put(field, me.get(field).getAsString());
                }
            } catch (java.io.IOException | JSONException e) {
                error = new FacebookException(e.getMessage());
            }
            JSONObject obj = result;
            GraphResponse response = new GraphResponse(error);
            main.post(() -> callback.onCompleted(obj, response));
        }).start();
    }
}
