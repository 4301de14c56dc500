/*
 * Sign-in screen. A tap reads the mobile and password fields, builds the form parameters and
 * passes them, with the configured URL, to LoginManager. LoginManager reports back through
 * onResult, and the screen shows the message.
 */
package login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.myerechclapp.R;

import java.util.HashMap;
import java.util.Map;

import ec.ResultCallback;
import nb.AppConfig;

/** The sign-in screen, the app's launcher. */
public class LoginActivity extends Activity implements ResultCallback {
    private EditText mobileField, passwordField;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobileField = findViewById(R.id.mobile);
        passwordField = findViewById(R.id.password);
        resultView = findViewById(R.id.result);
        findViewById(R.id.sign_in).setOnClickListener(view -> signIn());
    }

    private void signIn() {
        String mobile = mobileField.getText().toString();
        String password = passwordField.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        // AppConfig.LOGIN_URL is read on every tap, not cached, so changing it between sign-ins
        // takes effect on the next tap.
        LoginManager.getInstance(this).login(this, mobile, password, true, AppConfig.LOGIN_URL, params);
    }

    @Override
    public void onResult(String code, String message) {
        // Only the message is shown and the code is ignored; the test waits until this view is no
        // longer empty.
        resultView.setText(message);
    }
}
