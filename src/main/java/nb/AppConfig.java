/*
 * Global settings read by the sign-in code: a debug flag, the server URL, a common parameter pair,
 * and the messages shown for HTTP failures.
 */
package nb;

public class AppConfig {
    public static final boolean DEBUG = true;

    /** The sign-in server's address: this machine by default; runs and tests point it at their server. */
    public static String LOGIN_URL = "http://localhost:8080/login";

    public static final String COMMON_PARAM_KEY = "source";
    public static final String COMMON_PARAM_VALUE = "android";

    /**
     * The test expects these exact strings for 404, 500, 503 and 504 answers, and ERROR_GENERIC
     * for any other code or a refused connection.
     */
    public static final String ERROR_NOT_FOUND = "Server not found (404). Please try again later.";
    public static final String ERROR_SERVER = "Internal server error (500). Please try again later.";
    public static final String ERROR_SERVICE_UNAVAILABLE = "Service unavailable (503). Please try again later.";
    public static final String ERROR_GATEWAY_TIMEOUT = "Gateway timeout (504). Please try again later.";
    public static final String ERROR_GENERIC = "Something went wrong. Please try again later.";
}
