/*
 * Checks that a user set on the shared Global is visible to separately constructed Global
 * instances, field by field and through the token, and that setting null on the shared instance
 * leaves a new instance with no user and not logged in.
 */
package vn.talritix.veltania.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.talritix.veltania.model.UserModel;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void loggedInUserIsReadBackThroughRoomAfterGlobalIsRebuilt() {
        UserModel user = new UserModel();
        user.setAccountId("A-1");
        user.setFullName("Lan Nguyen");
        user.setToken("token-1");
        user.setAvailablePoint(120);
        Global.Companion.share().setUser(user);

        // Each read goes through a fresh Global, not the shared one, so the values must be kept
        // outside the instance that received setUser.
        UserModel stored = new Global().getUser();
        assertEquals("A-1", stored.getAccountId());
        assertEquals("Lan Nguyen", stored.getFullName());
        assertEquals("token-1", new Global().getToken());
        assertEquals(Integer.valueOf(120), stored.getAvailablePoint());

        // Setting null is the logged-out state; isLogin is expected to follow getUser being null.
        Global.Companion.share().setUser(null);
        assertNull(new Global().getUser());
        assertFalse(new Global().isLogin());
    }
}
