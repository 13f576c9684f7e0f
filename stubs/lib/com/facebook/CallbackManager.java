// Stand-in for the Facebook SDK; see FacebookSdkStandIn. The login stand-in answers at once, so
// activity results carry nothing to hand on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
