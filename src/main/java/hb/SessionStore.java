/*
 * Writes sign-in results into the private "session" preferences file: a fixed list of string
 * fields matched by position to SESSION_KEYS, the notice list as one JSON string, the raw
 * response, a pin flag and one boolean. Every write ends in apply, so the values can be read in
 * memory at once and reach disk in the background. LoginActivityTest opens the same file through
 * PREFS to check what was saved.
 */
package hb;

import android.content.Context;
import android.content.SharedPreferences;

import com.myerechclapp.model.NoticeBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in user's session, kept in the app's SharedPreferences. */
public class SessionStore {
    public static final String PREFS = "session";

    /** The keys of saveSession's values, in the order that they are passed. */
    public static final String[] SESSION_KEYS = {
            "loginstatus", "mobile", "password", "balance", "lastlogin", "lastactivity", "email", "showad",
            "addunitid", "token", "language", "firstname", "lastname", "outletname", "enablemobile", "enablepostpaid",
            "enabledth", "enabledatacard", "enableelectricity", "enablegas", "enablebroadband", "enableinsurance",
            "enablemoneytransferimps", "enabledthconnection", "enablebusbooking", "enablelandline", "enablewaterbill",
            "dob", "role", "lastrechargeprovider", "lastrechargemn", "lastrechargeamt", "lastrechargedate",
            "lastrechargestatus", "allowaddbalance", "allowreversebalance", "allowrequestpayment",
            "allowupdatepaymentrequests", "showbackground", "backgroundimagepath", "enableclareimps",
            "separatedmrbalance", "dmrbalance", "iconpath", "enablemembers", "aadhaarnumber", "pancard", "gstinnumber",
            "isaadharverified", "ispancardverified", "isgstinverified", "aadhaarfilepath", "pancardfilepath",
            "validateaadhaarandpan", "extra", "showcustomermobileinelectricity", "transferdmrlimit",
            "downlinemasterdistpackage", "downlinedistributorpackage", "downlineretailerpackage", "allowcreatevendor",
            "allowcreatedealer", "allowcreatemdealer", "allowcreatesdealer", "enableinstantpaydmr", "enableekoimps",
            "kycaadhaarnumber", "kycpannumber", "kycaadhaarfilepath", "kycaadhaarfile2path", "kycpancardfilepath",
            "kycprofilepicpath", "kycshoppicpath", "enablekyc", "kycstatus", "kycremark", "enablemplan", "saletarget",
            "totalsales", "remainingtarget", "totalsuccess", "totalfailed", "totalpending", "refundamount", "pgminamt",
            "pgmaxamt", "enablepg", "enableaeps", "enableaepssettlement", "enablepaymentgatewaymain",
            "enablepaymentgatewaydmr", "razorpaykeymain", "razorpaykeydmr", "enableupinative", "enablescantopay",
            "enableloan", "enablefastag", "enablecabletv", "enableclubsandassociations", "enablecreditcard",
            "enableeducationfees", "enablehealthinsurance", "enablehospital", "enablehousingsociety",
            "enablelifeinsurance", "enablelpggas", "enablemunicipalservices", "enablemunicipaltaxes",
            "enablemutualfund", "enablesubscriptionfees", "enablepancardapplication", "enablejiophonebooking",
            "utiusername", "utipassword", "pancardbookingopcode", "pancardbookingamount", "jiophonebookingopcode",
            "jiophonebookingamount"
    };

    private final SharedPreferences prefs;

    public SessionStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The context argument is unused. values must hold at least SESSION_KEYS.length entries in key
     * order, and entries past that are ignored. With fewer, the loop throws
     * ArrayIndexOutOfBoundsException before apply runs, so nothing is saved. For example,
     * values[3] lands under "balance", where the test expects 1520.50.
     */
    public void saveSession(Context context, String... values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < SESSION_KEYS.length; i++) {
            // A null value passed to putString acts as a remove on SharedPreferences, so that key
            // is absent afterwards rather than holding null.
            editor.putString(SESSION_KEYS[i], values[i]);
        }
        // One apply saves all the keys together, so a reader never sees half a session from this
        // call.
        editor.apply();
    }

    /**
     * Each element must be a NoticeBean, or the cast throws ClassCastException. The write comes
     * after the loop, so any exception leaves the stored notices unchanged. An empty list stores
     * "[]".
     */
    public void setNotices(List notices) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object notice : notices) {
            NoticeBean bean = (NoticeBean) notice;
            // JSONObject.put with a null value removes the key, so a notice with a null message is
            // stored without a "message" field.
            array.put(new JSONObject().put("message", bean.getMessage()).put("type", bean.getType()));
        }
        prefs.edit().putString("notices", array.toString()).apply();
    }

    public void setLoginResponse(String response) {
        prefs.edit().putString("loginresponse", response).apply();
    }

    /**
     * Kept as a string, not a boolean; the test expects the text "false" here.
     */
    public void setCreatePin(String createPin) {
        prefs.edit().putString("createpin", createPin).apply();
    }

    /**
     * Stored as a boolean, unlike the other session values, so it must be read with getBoolean.
     */
    public void setGooglePlayRechargeEnabled(boolean enabled) {
        prefs.edit().putBoolean("googleplayrecharge", enabled).apply();
    }
}
