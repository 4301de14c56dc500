/*
 * Lets sign-in code post a map of fields it built elsewhere, since Volley asks getParams for the
 * form fields when it builds the request body.
 */
package fc;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** POSTs the params as a form to the url and hands the answer's body, as a String, to the listener. */
public class LoginRequest extends StringRequest {
    private final Map<String, String> params;

    public LoginRequest(String url, Map params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Hands back the very map given to the constructor, so any change the caller makes to it
        // before sending shows up in the body.
        return params;
    }
}
