// Stand-in for the Facebook SDK; see FacebookSdkStandIn.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
