/*
 * Checks APIClient's OkHttp client and its account API. The first test sends real calls to a
 * loopback HTTP server that records headers per path. It shows which headers the interceptor adds
 * for a logged-in user, and that the Facebook login path gets no Authorization header. The second
 * test logs in through StandIn's server with a wrong password and then a right one.
 */
package vn.talritix.veltania.Manager.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import kotlin.Lazy;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.global.Global;
import vn.talritix.veltania.model.DDKCReponse;
import vn.talritix.veltania.model.RequestModel.LoginModel;
import vn.talritix.veltania.model.UserModel;

@RunWith(RobolectricTestRunner.class)
public class APIClientTest {

    @Before
    public void setUp() {
        // Each test runs against this sandbox's server and main-thread scheduler.
        StandIn.server();
    }

    @Test
    public void interceptorSendsUserLanguageAndTokenButNoTokenOnLoginPaths() throws Exception {
        Map<String, Map<String, String>> seen = new HashMap<>();
        // Port 0 lets the system choose a free port, which is read back below for the base URL.
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", exchange -> {
            Map<String, String> headers = new HashMap<>();
            // Only these five headers are recorded, and a header that is absent is stored as null.
            for (String name : new String[]{"X-User", "language", "Authorization", "channel", "device-type"}) {
                headers.put(name, exchange.getRequestHeaders().getFirst(name));
            }
            seen.put(exchange.getRequestURI().getPath(), headers);
            // A length of -1 sends no body, so each response completes at once.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        local.start();
        try {
            // X-User and the Bearer header are expected to carry this user's account id and token.
            UserModel user = new UserModel();
            user.setAccountId("ACC-9");
            user.setToken("tok-9");
            Global.Companion.share().setUser(user);
            // httpClient is a Kotlin lazy property whose backing field holds the Lazy, so
            // reflection reaches the same client APIClient uses.
            java.lang.reflect.Field field = APIClient.class.getDeclaredField("httpClient$delegate");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) ((Lazy<?>) field.get(APIClient.Companion.getShared())).getValue();
            String base = "http://127.0.0.1:" + local.getAddress().getPort();
            // Both requests run synchronously, so seen is filled before the assertions.
            client.newCall(new Request.Builder().url(base + "/api/v1/erp/cinemas").build()).execute().close();
            client.newCall(new Request.Builder().url(base + "/api/v1/erp/accounts/login-facebook").build()).execute().close();

            Map<String, String> plain = seen.get("/api/v1/erp/cinemas");
            assertEquals("ACC-9", plain.get("X-User"));
            assertEquals("vn", plain.get("language"));
            assertEquals("Bearer tok-9", plain.get("Authorization"));
            assertEquals("mobile", plain.get("channel"));
            assertEquals("android", plain.get("device-type"));
            Map<String, String> login = seen.get("/api/v1/erp/accounts/login-facebook");
            assertEquals("ACC-9", login.get("X-User"));
            // X-User is still sent on a login path, but the token is not.
            assertNull(login.get("Authorization"));
        } finally {
            // The user is cleared even when an assertion fails, since Global outlives the test.
            Global.Companion.share().setUser(null);
            local.stop(0);
        }
    }

    @Test
    public void loginThroughTheStandInChecksThePassword() {
        AccountAPI api = APIClient.Companion.getShared().getAccountAPI();
        // blockingFirst waits on this thread for the first answer.
        DDKCReponse<UserModel> wrong = api.login(new LoginModel("lan@veltania.test", "nope", "", "device")).blockingFirst();
        assertFalse(wrong.isSuccess());
        // A wrong password comes back as a failed answer with PASSWORD_INCORRECT, not as a stream
        // error.
        assertEquals("PASSWORD_INCORRECT", wrong.getMessage());

        DDKCReponse<UserModel> right = api.login(new LoginModel("lan@veltania.test", "secret1", "", "device")).blockingFirst();
        assertTrue(right.isSuccess());
        // StandIn's server is expected to hold account ACC-1 for this email, with password
        // secret1.
        assertEquals("ACC-1", right.getData().getUserId());
        assertEquals("Lan Nguyen", right.getData().getFullName());
    }
}
