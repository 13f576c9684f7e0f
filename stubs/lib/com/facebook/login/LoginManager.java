// Stand-in for the Facebook SDK; see com.facebook.FacebookSdkStandIn. A login signs in the
// identity of the setting veltania.facebook ("id,email") with the stand-in server, which issues
// the access token.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callback manager is ignored, whereas the SDK routes the login's activity result through
     * it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The fragment and permissions are ignored and no login screen opens. The answer comes from a
     * background call, not from an activity result.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Handler main = new Handler(Looper.getMainLooper());
        String identity = System.getProperty("veltania.facebook");
        if (identity == null || !identity.contains(",")) {
            main.post(() -> { if (callback != null) callback.onCancel(); });
            return;
        }
        String[] parts = identity.split(",", 2);
        new Thread(() -> {
            try {
                String token = com.facebook.FacebookLogin.issueToken(parts[0], parts[1]);
                AccessToken accessToken = new AccessToken(token, parts[0]);
                AccessToken.setCurrentAccessToken(accessToken);
                main.post(() -> { if (callback != null) callback.onSuccess(new LoginResult(accessToken)); });
            } catch (java.io.IOException e) {
                main.post(() -> { if (callback != null) callback.onError(new FacebookException(e.getMessage())); });
            }
        }).start();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
