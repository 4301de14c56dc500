// Stand-in for the app's crash reporter, a hosted reporting service that is not rebuilt here:
// g.a() gives the reporter, and d(Throwable) writes the exception to the log instead of sending it.
package m8;

import android.util.Log;

public class g {
    private static final g reporter = new g();

    public static g a() {
        return reporter;
    }

    public void d(Throwable throwable) {
        Log.e("CrashReporter", "non-fatal: " + throwable.getMessage(), throwable);
    }
}
