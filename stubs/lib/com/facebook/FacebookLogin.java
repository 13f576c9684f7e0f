// Stand-in for the Facebook SDK; see FacebookSdkStandIn.
package com.facebook;

import java.io.IOException;

public final class FacebookLogin {
    private FacebookLogin() {
    }

    /** Facebook's sign-in, played by the stand-in server: a token for this identity. */
    public static String issueToken(String id, String email) throws IOException {
        return FacebookSdkStandIn.call("POST", "facebook/oauth?id=" + FacebookSdkStandIn.encode(id)
                + "&email=" + FacebookSdkStandIn.encode(email)).get("access_token").getAsString();
    }
}
