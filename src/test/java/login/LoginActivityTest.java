/*
 * Drives the real sign-in screen under Robolectric against a LoginServer on a free local port.
 * Each test checks the text shown, the session preferences and UserSession. Before each test,
 * LoginManager's static instance is cleared and AppConfig.LOGIN_URL is pointed at a fresh server,
 * so no state carries over between tests. signIn waits for the answer by idling the main looper
 * until the result view fills.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.myerechclapp.R;
import com.myerechclapp.model.NoticeBean;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import hb.SessionStore;
import nb.AppConfig;
import od.UserSession;
import server.LoginServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The sign-in jobs, driven on the sign-in screen as a user drives it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        // Clearing the static instance makes getInstance build a new manager for this test instead
        // of reusing one from an earlier test.
        LoginManager.instance = null; // a new run of the app
        // The path is relative, so it resolves against the working directory the tests run from.
        server = new LoginServer(Paths.get("stubs/users.json"));
        // This must be set before signIn, because the screen reads the URL when the button is
        // tapped.
        AppConfig.LOGIN_URL = server.loginUrl();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the manifest's launcher, types the mobile and password, taps the button and waits for the answer. */
    private String signIn(String mobile, String password) throws Exception {
        // The launcher is looked up through the manifest rather than by naming LoginActivity, so
        // this also checks that LoginActivity is the declared launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        ((EditText) screen.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.sign_in).performClick();
        TextView result = screen.findViewById(R.id.result);
        // Loops until the result text is non-empty or 20 seconds pass. Idling runs callbacks
        // posted to the main thread, such as Volley's delivery of the answer, and the sleep gives
        // the network threads time to work. On timeout an empty string is returned, so the
        // caller's assertion fails.
        for (long end = System.currentTimeMillis() + 20000; result.length() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Sign-in screen shows: " + result.getText());
        return result.getText().toString();
    }

    private SharedPreferences session() {
        return context.getSharedPreferences(SessionStore.PREFS, Context.MODE_PRIVATE);
    }

    @Test
    public void signInKeepsTheWholeSession() throws Exception {
        assertEquals("Welcome Asha", signIn("9876543210", "secret123"));
        SharedPreferences session = session();
        assertEquals("login", session.getString("loginstatus", null));
        assertEquals("1520.50", session.getString("balance", null));
        // The default "0" makes a missing token fail this check too, as well as a token of "0".
        assertNotEquals("0", session.getString("token", "0"));
        assertEquals("199", session.getString("lastrechargeamt", null));
        assertEquals("kyc/asha-shop.jpg", session.getString("kycshoppicpath", null));
        assertEquals("0", session.getString("jiophonebookingamount", null));
        assertEquals("false", session.getString("createpin", null));
        assertEquals(2, UserSession.noticeList.size());
        assertEquals("alert", ((NoticeBean) UserSession.noticeList.get(1)).getType());
        // The notices must also be saved as a JSON array under "notices".
        assertEquals(2, new JSONArray(session.getString("notices", "[]")).length());
    }

    @Test
    public void signInThatNeedsAnOtpKeepsTheSessionLoggedOut() throws Exception {
        // An answer that asks for an OTP still saves the session, but as logged out, with token
        // "0"; the balance still comes from users.json.
        assertEquals("OTP sent to 9812345678", signIn("9812345678", "otp-pass"));
        assertEquals("logout", session().getString("loginstatus", null));
        assertEquals("0", session().getString("token", null));
        assertEquals("8800.00", session().getString("balance", null));
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndKeepsNoSession() throws Exception {
        assertEquals("Invalid password", signIn("9876543210", "wrong"));
        assertEquals("Mobile number 9000000000 is not registered", signIn("9000000000", "secret123"));
        // Neither refusal may save any session key.
        assertFalse(session().contains("loginstatus"));
    }

    @Test
    public void serverTroubleShowsItsMessage() throws Exception {
        // Any path other than /login gets 404 from LoginServer.
        AppConfig.LOGIN_URL = server.loginUrl().replace("/login", "/unknown");
        assertEquals(AppConfig.ERROR_NOT_FOUND, signIn("9876543210", "secret123"));

        // a tiny server that answers with the code that the path names and the body set here
        String[] body = {"trouble"};
        HttpServer trouble = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        trouble.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // The status code comes from the path, so /503 answers 503. A length of -1 tells
            // HttpServer to send no body, because 0 would mean a chunked body.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)),
                    bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        trouble.start();
        String base = "http://localhost:" + trouble.getAddress().getPort();
        try {
            // 502 has no message of its own and must map to ERROR_GENERIC.
            String[][] cases = {{"500", AppConfig.ERROR_SERVER}, {"503", AppConfig.ERROR_SERVICE_UNAVAILABLE},
                    {"504", AppConfig.ERROR_GATEWAY_TIMEOUT}, {"502", AppConfig.ERROR_GENERIC}};
            for (String[] answer : cases) {
                AppConfig.LOGIN_URL = base + "/" + answer[0];
                // The first argument names the status code in any failure message.
                assertEquals(answer[0], answer[1], signIn("9876543210", "secret123"));
            }
            // a SUCCESS answer that lacks a field: its token must not reach the crash reporter
            AppConfig.LOGIN_URL = base + "/200";
            // A SUCCESS answer that carries only statuscode, status and apiToken.
            body[0] = "{\"statuscode\":\"SUCCESS\",\"status\":\"Welcome\",\"apiToken\":\"tok-42\"}";
            assertEquals("Something wrong happening!!!", signIn("9876543210", "secret123"));
            // Six reports are expected by now; the last one, at index 5, is checked for the token.
            assertEquals(6, ShadowLog.getLogsForTag("CrashReporter").size());
            assertFalse(ShadowLog.getLogsForTag("CrashReporter").get(5).msg.contains("tok-42"));
            // An empty body makes the handler send no body at all.
            body[0] = "";
            assertEquals("Server not Responding!", signIn("9876543210", "secret123"));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            trouble.stop(0);
        }
        // no answer at all: the stopped server's port refuses the connection
        AppConfig.LOGIN_URL = base + "/200";
        // After stop(0) nothing listens on that port, so the connection is refused, and that must
        // also show ERROR_GENERIC.
        assertEquals(AppConfig.ERROR_GENERIC, signIn("9876543210", "secret123"));
    }
}
