/*
 * Sends a login request through the shared Volley queue and turns the JSON reply into a stored
 * session plus one callback result. A caller gets the shared instance from getInstance and then
 * calls login. login records the callback, credentials and a masked request description in fields,
 * then queues a LoginRequest built with this object as both its success and its error listener.
 * The reply reaches handleResponse, which parses the fields, writes them through the static
 * sessionStore and reports statuscode and status to the callback. Errors reach onErrorResponse,
 * which maps HTTP codes to AppConfig messages. All of this state lives on one shared instance, so
 * each login call replaces what the next reply will read.
 */
package login;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.myerechclapp.model.NoticeBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ec.ResultCallback;
import fc.LoginRequest;
import fc.VolleySingleton;
import hb.SessionStore;
import nb.AppConfig;
import od.UserSession;

/**
 * Implements both Volley listener interfaces so that one object can be handed to LoginRequest for
 * success and for failure. That object is the same one holding the callback and credentials the
 * handlers need.
 */
public class LoginManager implements Response.Listener<String>, Response.ErrorListener {
    /**
     * Tag for the Log.e calls, which only run when AppConfig.DEBUG is set.
     */
    public static final String TAG = "z";
    /**
     * Set by login and read by both handlers. login must run before any reply is handled, or the
     * handlers have no callback to report to.
     */
    public ResultCallback callback;
    /**
     * Taken from VolleySingleton in the constructor, so every request this class makes shares that
     * queue.
     */
    public RequestQueue requestQueue;
    public Context context;
    /**
     * Created once by getInstance and reused for the life of the process.
     */
    public static LoginManager instance;
    /**
     * Only getInstance creates this store, together with the instance. An object built directly
     * through the constructor leaves it unset, yet handleResponse writes to it on the SUCCESS and
     * LOGINOTP paths.
     */
    public static SessionStore sessionStore;
    /**
     * loginStatus is derived from the isloggedin flag in login ("login" or "logout") and becomes
     * the first argument to saveSession on the SUCCESS path. mobile and password are kept here so
     * the asynchronous reply handler can store them.
     */
    public String loginStatus = "logout", mobile, password;
    public boolean loggedIn = false;
    /**
     * Raw list of NoticeBean objects. handleResponse replaces it with a new empty list at the
     * start of every reply, before it knows whether the reply succeeds.
     */
    public List notices;
    /**
     * Text description of the current request, with the password value masked. It stays "blank"
     * until the first login call. Both error paths add it to the Exception passed to m8.g.a().d.
     */
    public String requestLog = "blank";


    /**
     * Only stores the context and looks up the shared request queue. It does not create
     * sessionStore, which is why getInstance is the intended entry point.
     */
    public LoginManager(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(this.context).getRequestQueue();
    }

    /**
     * Lazily builds the singleton and the static SessionStore together on the first call. Later
     * calls return the same object and ignore their context argument, so the first context passed
     * is the one kept for sessionStore and for saveSession.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // networkResponse is absent when no HTTP reply arrived at all, so there is no status
            // code to map. That case goes straight to the generic message below.
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    if (error.networkResponse.statusCode == 404) {
                        callback.onResult("ERROR", AppConfig.ERROR_NOT_FOUND);
                    } else if (error.networkResponse.statusCode == 500) {
                        callback.onResult("ERROR", AppConfig.ERROR_SERVER);
                    } else if (error.networkResponse.statusCode == 503) {
                        callback.onResult("ERROR", AppConfig.ERROR_SERVICE_UNAVAILABLE);
                    } else if (error.networkResponse.statusCode == 504) {
                        callback.onResult("ERROR", AppConfig.ERROR_GATEWAY_TIMEOUT);
                    } else {
                        callback.onResult("ERROR", AppConfig.ERROR_GENERIC);
                    }
                    // Logged only in debug builds, and only after a status code was mapped.
                    if (AppConfig.DEBUG)
                        Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onResult("ERROR", AppConfig.ERROR_GENERIC);
            }
        } catch (Exception e) {
            // Any exception thrown while reading the network response still produces a generic
            // error result, so the caller is not left waiting.
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.ERROR_GENERIC);
        }
        // Runs after every branch above, including the catch. It passes the masked request
        // description and Volley's error text together to m8.g.a().d.
        m8.g.a().d(new Exception(requestLog + " " + error.toString()));

    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    /**
     * Handles the reply in three stages: reject placeholder bodies, parse statuscode and status,
     * then branch on statuscode. Only SUCCESS and LOGINOTP parse the full profile. FAILED and
     * unknown codes report straight back to the callback. Every exception inside, from a missing
     * key to a bad type, is caught below and reported as ERROR.
     */
    public void handleResponse(String response) {
        JSONObject jsonObject;
        String statuscode, status;
        try {
            // Reset before any check, so notices from an earlier reply never mix with this one,
            // even when this reply is rejected.
            notices = new ArrayList();
            // The literal bodies "null", "" and "[]" are treated as no reply and reported with the
            // "ELSE" code. A null response throws here instead and is reported by the catch as
            // ERROR.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", "Server not Responding!");
            } else {
                // A body that is not a JSON object, such as a non-empty array or HTML, throws here
                // and ends in the catch below.
                jsonObject = new JSONObject(response);
                // Both keys are required. If either is missing, getString throws and the callback
                // receives "Something wrong happening!!!" instead of a server message.
                statuscode = jsonObject.getString("statuscode");
                status = jsonObject.getString("status");
                // Full login: parses the profile, flags and totals, then stores them only if
                // otpstatus is "false".
                if (statuscode.equals("SUCCESS")) {

                    // Every value is kept as a String, including balances and totals, and is
                    // passed to saveSession unparsed.
                    String balance, email, dob, firstname, lastname, outletname, lastlogin, lastactivity, iconPath, enableMobile, enableInsurance,
                            enablePostpaid, enableLandline, enableDth, enableDataCard, enableElectricity, enableMoneyTransferImps, enableDthConnection,
                            enableGas, enableWaterBill, enableBroadband, enableBusBooking, role,
                            showad, addunitid, allowAddBalance, allowReverseBalance, allowRequestPayment,
                            allowUpdatePaymentRequests, allowCreateVendor, allowCreateDealer, allowCreateSDealer, allowCreateMDealer, apiToken, otpStatus,
                            showbackground, backgroundImagePath, enableClareImps, separateDmrBalance, dmrBalance,
                            enablemembers, aadhaarnumber, pancard, isaadharverified, ispancardverified, isgstinverified, gstinnumber, validateAadhaarAndPan,
                            aadhaarFilePath, showCustomerMobileInElectricity, transferDmrLimit, downlineMasterDistPackage, downlineDistributorPackage, downlineRetailerPackage,
                            pancardFilePath, enableEkoImps, kycAadhaarNumber, kycPanNumber, kycAadhaarFilePath, kycAadhaarFile2Path, kycPanCardFilePath, kycProfilePicPath, kycShopPicPath, enableKyc, kycStatus, kycRemark,
                            enableinstantpaydmr, enablemplan, saleTarget, totalSales, remainingTarget, totalSuccess, totalFailed, totalPending,
                            refundAmount, pgminamt, pgmaxamt, enablepg, enableaeps, enableaepssettlement, enablePaymentGatewayMain, enablePaymentGatewayDmr, razorpayKeyMain, razorpayKeyDmr, enableUpiNative, enableScanToPay,
                            enableloan, enablefastag, enablecabletv, enableclubsandassociations, enablecreditcard, enableeducationfees,
                            enablehealthinsurance, enablehospital, enablehousingsociety, enablelifeinsurance, enablelpggas, enablemunicipalservices,
                            enablemunicipaltaxes, enablemutualfund, enablesubscriptionfees, enablepancardapplication, enablejiophonebooking, utiusername, utipassword,
                            pancardbookingopcode, pancardbookingamount, jiophonebookingopcode, jiophonebookingamount;
                    // Each getString here needs its key to be present; one missing key aborts the
                    // whole branch before anything is saved. org.json turns non-string values into
                    // text, so a JSON number 120.5 gives "120.5" and a JSON null gives "null".
                    balance = jsonObject.getString("balance");
                    dmrBalance = jsonObject.getString("dmrbalance");
                    lastlogin = jsonObject.getString("lastlogin");
                    lastactivity = jsonObject.getString("lastactivity");
                    email = jsonObject.getString("email");
                    showad = jsonObject.getString("showad");
                    addunitid = jsonObject.getString("addunitid");
                    enableMobile = jsonObject.getString("enablemobile");
                    enableDth = jsonObject.getString("enabledth");
                    enableDataCard = jsonObject.getString("enabledatacard");
                    enablePostpaid = jsonObject.getString("enablepostpaid");
                    enableElectricity = jsonObject.getString("enableelectricity");
                    enableGas = jsonObject.getString("enablegas");
                    enableBroadband = jsonObject.getString("enablebroadband");
                    enableInsurance = jsonObject.getString("enableinsurance");
                    enableMoneyTransferImps = jsonObject.getString("enablemoneytransferimps");
                    enableDthConnection = jsonObject.getString("enabledthconnection");
                    enableBusBooking = jsonObject.getString("enablebusbooking");
                    enableLandline = jsonObject.getString("enablelandline");
                    enableWaterBill = jsonObject.getString("enablewaterbill");
                    enablepancardapplication = jsonObject.getString("enablepancardapplication");
                    enablejiophonebooking = jsonObject.getString("enablejiophonebooking");
                    enableloan = jsonObject.getString("enableloan");
                    enablefastag = jsonObject.getString("enablefastag");
                    enablecabletv = jsonObject.getString("enablecabletv");
                    enableclubsandassociations = jsonObject.getString("enableclubsandassociations");
                    enablecreditcard = jsonObject.getString("enablecreditcard");
                    enableeducationfees = jsonObject.getString("enableeducationfees");
                    enablehealthinsurance = jsonObject.getString("enablehealthinsurance");
                    enablehospital = jsonObject.getString("enablehospital");
                    enablehousingsociety = jsonObject.getString("enablehousingsociety");
                    enablelifeinsurance = jsonObject.getString("enablelifeinsurance");
                    enablelpggas = jsonObject.getString("enablelpggas");
                    enablemunicipalservices = jsonObject.getString("enablemunicipalservices");
                    enablemunicipaltaxes = jsonObject.getString("enablemunicipaltaxes");
                    enablemutualfund = jsonObject.getString("enablemutualfund");
                    enablesubscriptionfees = jsonObject.getString("enablesubscriptionfees");
                    firstname = jsonObject.getString("firstname");
                    lastname = jsonObject.getString("lastname");
                    outletname = jsonObject.getString("outletname");
                    dob = jsonObject.getString("dob");
                    role = jsonObject.getString("role");
                    allowAddBalance = jsonObject.getString("allowaddbalance");
                    allowReverseBalance = jsonObject.getString("allowreversebalance");
                    allowRequestPayment = jsonObject.getString("allowrequestpayment");
                    allowUpdatePaymentRequests = jsonObject.getString("allowupdatepaymentrequests");
                    otpStatus = jsonObject.getString("otpstatus");
                    // The token is read only on this path. The LOGINOTP path stores "0" in its
                    // place.
                    apiToken = jsonObject.getString("apiToken");
                    showbackground = jsonObject.getString("showbackground");
                    backgroundImagePath = jsonObject.getString("backgroundimagepath");
                    enableClareImps = jsonObject.getString("enableclareimps");
                    separateDmrBalance = jsonObject.getString("separatedmrbalance");
                    iconPath = jsonObject.getString("iconpath");
                    enablemembers = jsonObject.getString("enablemembers");
                    aadhaarnumber = jsonObject.getString("aadhaarnumber");
                    pancard = jsonObject.getString("pancard");
                    gstinnumber = jsonObject.getString("gstin");
                    isaadharverified = jsonObject.getString("isaadharverified");
                    ispancardverified = jsonObject.getString("ispancardverified");
                    isgstinverified = jsonObject.getString("isgstinverified");
                    aadhaarFilePath = jsonObject.getString("aadhaarfilepath");
                    pancardFilePath = jsonObject.getString("pancardfilepath");
                    validateAadhaarAndPan = jsonObject.getString("validateaadharandpan");
                    showCustomerMobileInElectricity = jsonObject.getString("showcustomermobileinelectricity");
                    // The field name and the JSON key differ here ("enabletranservedmr"), so a
                    // rename must keep the key as the server sends it.
                    transferDmrLimit = jsonObject.getString("enabletranservedmr");
                    downlineMasterDistPackage = jsonObject.getString("downlinemasterdistpackage");
                    downlineDistributorPackage = jsonObject.getString("downlinedistributorpackage");
                    downlineRetailerPackage = jsonObject.getString("downlineretailerpackage");
                    enableEkoImps = jsonObject.getString("enableekoimps");
                    allowCreateVendor = jsonObject.getString("allowcreatevendor");
                    allowCreateDealer = jsonObject.getString("allowcreatedealer");
                    allowCreateMDealer = jsonObject.getString("allowcreatemdealer");
                    allowCreateSDealer = jsonObject.getString("allowcreatesdealer");
                    saleTarget = jsonObject.getString("saletarget");
                    totalSales = jsonObject.getString("totalsales");
                    remainingTarget = jsonObject.getString("remainingtarget");
                    totalSuccess = jsonObject.getString("totalsuccess");
                    totalFailed = jsonObject.getString("totalfailed");
                    totalPending = jsonObject.getString("totalpending");
                    refundAmount = jsonObject.getString("totalrefund");
                    enableinstantpaydmr = jsonObject.getString("enableinstantpaydmr");
                    enablemplan = jsonObject.getString("enablemplan");
                    enablepg = jsonObject.getString("enablepg");
                    pgminamt = jsonObject.getString("pgminamt");
                    pgmaxamt = jsonObject.getString("pgmaxamt");
                    enablePaymentGatewayMain = jsonObject.getString("enablepgmain");
                    enablePaymentGatewayDmr = jsonObject.getString("enablepgdmr");
                    razorpayKeyMain = jsonObject.getString("razorpay_key");
                    razorpayKeyDmr = jsonObject.getString("razorpay_key_dmr");
                    enableaeps = jsonObject.getString("enableaeps");
                    enableaepssettlement = jsonObject.getString("enableaepssettlement");
                    enableUpiNative = jsonObject.getString("enableupinative");
                    enableScanToPay = jsonObject.getString("enablescantopay");
                    utiusername = jsonObject.getString("utiusername");
                    utipassword = jsonObject.getString("utipassword");
                    pancardbookingopcode = jsonObject.getString("pancardbookingopcode");
                    pancardbookingamount = jsonObject.getString("pancardbookingamount");
                    jiophonebookingopcode = jsonObject.getString("jiophonebookingopcode");
                    jiophonebookingamount = jsonObject.getString("jiophonebookingamount");
                    // These two keys are optional and default to "false" and false. They are
                    // written to sessionStore at once, before the otpstatus check, so they are
                    // updated even when the session itself is not saved.
                    if (jsonObject.has("createpin"))
                        sessionStore.setCreatePin(jsonObject.getString("createpin"));
                    else
                        sessionStore.setCreatePin("false");
                    // org.json getBoolean accepts a JSON boolean or the strings "true" or "false"
                    // in any case. Any other value throws and the reply ends as ERROR.
                    if (jsonObject.has("enablegoogleplayrecharge"))
                        sessionStore.setGooglePlayRechargeEnabled(jsonObject.getBoolean("enablegoogleplayrecharge"));
                    else
                        sessionStore.setGooglePlayRechargeEnabled(false);

                    // The three top-level KYC keys are required, unlike the nested kyc object
                    // below.
                    enableKyc = jsonObject.getString("enablekyc");
                    kycStatus = jsonObject.getString("kycstatus");
                    kycRemark = jsonObject.getString("kycremark");
                    // Three outcomes are possible for kyc: the key is absent, it holds JSON null
                    // (read as the text "null"), or it holds an object. The first two leave all
                    // seven KYC values empty. Any other value makes getJSONObject throw.
                    if (jsonObject.has("kyc")) {
                        if (!jsonObject.getString("kyc").equals("null")) {
                            // Inside the object, all seven keys are required.
                            JSONObject kycObject = jsonObject.getJSONObject("kyc");
                            kycAadhaarNumber = kycObject.getString("aadhaarnumber");
                            kycPanNumber = kycObject.getString("pancard");
                            kycAadhaarFilePath = kycObject.getString("aadhaarfilepath");
                            kycAadhaarFile2Path = kycObject.getString("aadhaarfile2path");
                            kycPanCardFilePath = kycObject.getString("pancardfilepath");
                            kycProfilePicPath = kycObject.getString("profilepicturepath");
                            kycShopPicPath = kycObject.getString("shoppicturepath");
                        } else {
                            kycAadhaarNumber = "";
                            kycPanNumber = "";
                            kycAadhaarFilePath = "";
                            kycAadhaarFile2Path = "";
                            kycPanCardFilePath = "";
                            kycProfilePicPath = "";
                            kycShopPicPath = "";
                        }
                    } else {
                        kycAadhaarNumber = "";
                        kycPanNumber = "";
                        kycAadhaarFilePath = "";
                        kycAadhaarFile2Path = "";
                        kycPanCardFilePath = "";
                        kycProfilePicPath = "";
                        kycShopPicPath = "";
                    }
                    // notices must be present and must be an array; an empty array gives an empty
                    // list. Each entry needs both message and type, and entries are appended in
                    // server order to the field reset at the start of this method.
                    JSONArray array = jsonObject.getJSONArray("notices");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        NoticeBean bean = new NoticeBean();
                        bean.setMessage(obj.getString("message"));
                        bean.setType(obj.getString("type"));
                        notices.add(bean);
                    }

                    String lastrechargeDate, lastRechargeProvider, lastRechargeMn, lastRechargeAmt, lastRechargeStatus;
                    // lastrecharge is required but may be JSON null. In that case the stored
                    // defaults are an empty provider, number and status, an amount of "0.0" and a
                    // date holding the text "null".
                    if (!jsonObject.getString("lastrecharge").equals("null")) {
                        JSONObject lastRecharge = jsonObject.getJSONObject("lastrecharge");
                        lastRechargeProvider = lastRecharge.getString("providername");
                        lastRechargeMn = lastRecharge.getString("mn");
                        lastRechargeAmt = lastRecharge.getString("amt");
                        lastrechargeDate = lastRecharge.getString("timestamp");
                        lastRechargeStatus = lastRecharge.getString("status");
                    } else {
                        lastRechargeProvider = "";
                        lastRechargeMn = "";
                        lastRechargeAmt = "0.0";
                        lastrechargeDate = "null";
                        lastRechargeStatus = "";
                    }
                    // The session is stored only when otpstatus is "false"
                    if (otpStatus.equals("false")) {
                        // saveSession takes well over a hundred positional String arguments, so
                        // their order must match its parameter list exactly. A new field has to be
                        // added at the same position here, in the LOGINOTP call and in
                        // SessionStore. The literals "hi" and "" are passed as they stand.
                        sessionStore.saveSession(context, loginStatus, mobile, password, balance,
                                lastlogin, lastactivity, email, showad, addunitid, apiToken, "hi", firstname, lastname, outletname, enableMobile, enablePostpaid, enableDth, enableDataCard, enableElectricity, enableGas,
                                enableBroadband, enableInsurance, enableMoneyTransferImps, enableDthConnection, enableBusBooking, enableLandline, enableWaterBill, dob, role, lastRechargeProvider, lastRechargeMn,
                                lastRechargeAmt, lastrechargeDate, lastRechargeStatus, allowAddBalance, allowReverseBalance, allowRequestPayment,
                                allowUpdatePaymentRequests, showbackground, backgroundImagePath, enableClareImps, separateDmrBalance, dmrBalance, iconPath, enablemembers, aadhaarnumber,
                                pancard, gstinnumber, isaadharverified, ispancardverified, isgstinverified, aadhaarFilePath, pancardFilePath, validateAadhaarAndPan, "",
                                showCustomerMobileInElectricity, transferDmrLimit, downlineMasterDistPackage, downlineDistributorPackage, downlineRetailerPackage, allowCreateVendor, allowCreateDealer, allowCreateMDealer, allowCreateSDealer,
                                enableinstantpaydmr, enableEkoImps, kycAadhaarNumber, kycPanNumber, kycAadhaarFilePath, kycAadhaarFile2Path, kycPanCardFilePath, kycProfilePicPath, kycShopPicPath
                                , enableKyc, kycStatus, kycRemark, enablemplan, saleTarget, totalSales, remainingTarget, totalSuccess, totalFailed, totalPending, refundAmount,
                                pgminamt, pgmaxamt, enablepg, enableaeps, enableaepssettlement, enablePaymentGatewayMain, enablePaymentGatewayDmr, razorpayKeyMain, razorpayKeyDmr, enableUpiNative, enableScanToPay, enableloan,
                                enablefastag, enablecabletv,
                                enableclubsandassociations, enablecreditcard, enableeducationfees, enablehealthinsurance, enablehospital, enablehousingsociety, enablelifeinsurance,
                                enablelpggas, enablemunicipalservices, enablemunicipaltaxes, enablemutualfund, enablesubscriptionfees, enablepancardapplication,
                                enablejiophonebooking, utiusername, utipassword, pancardbookingopcode, pancardbookingamount, jiophonebookingopcode, jiophonebookingamount);

                        // The same list object is shared with UserSession and then persisted. The
                        // raw reply text is stored too.
                        UserSession.noticeList = notices;
                        sessionStore.setNotices(UserSession.noticeList);
                        sessionStore.setLoginResponse(response);
                        // The callback fires only after the session and notices are written, so a
                        // listener that reads sessionStore sees the new values.
                        callback.onResult(statuscode, status);
                    }
                } else if (statuscode.equals("LOGINOTP")) {
                    // Same local set as the SUCCESS branch except apiToken, which this path never
                    // reads.
                    String balance, email, dob, firstname, lastname, outletname, lastlogin, lastactivity, iconPath, enableMobile, enableInsurance,
                            enablePostpaid, enableLandline, enableDth, enableDataCard, enableElectricity, enableMoneyTransferImps, enableDthConnection,
                            enableGas, enableWaterBill, enableBroadband, enableBusBooking, role, otpStatus, showbackground, backgroundImagePath, enableClareImps, separateDmrBalance, dmrBalance,
                            showad, addunitid, allowAddBalance, allowReverseBalance, allowRequestPayment, allowUpdatePaymentRequests, enablemembers, aadhaarnumber,
                            pancard, isaadharverified, ispancardverified, isgstinverified, gstinnumber, validateAadhaarAndPan, aadhaarFilePath, showCustomerMobileInElectricity,
                            transferDmrLimit, downlineMasterDistPackage, downlineDistributorPackage, downlineRetailerPackage,
                            allowCreateVendor, allowCreateDealer, allowCreateSDealer, allowCreateMDealer, pancardFilePath, enableEkoImps,
                            kycAadhaarNumber, kycPanNumber, kycAadhaarFilePath, kycAadhaarFile2Path, kycPanCardFilePath, kycProfilePicPath, kycShopPicPath, enableKyc,
                            kycStatus, kycRemark, enableinstantpaydmr, enablemplan, saleTarget, totalSales, remainingTarget, totalSuccess, totalFailed, totalPending, refundAmount,
                            pgminamt, pgmaxamt, enablepg, enableaeps, enableaepssettlement, enablePaymentGatewayMain, enablePaymentGatewayDmr, razorpayKeyMain, razorpayKeyDmr,
                            enableUpiNative, enableScanToPay, enableloan, enablefastag, enablecabletv,
                            enableclubsandassociations, enablecreditcard, enableeducationfees, enablehealthinsurance, enablehospital, enablehousingsociety, enablelifeinsurance,
                            enablelpggas, enablemunicipalservices, enablemunicipaltaxes, enablemutualfund, enablesubscriptionfees, enablepancardapplication, enablejiophonebooking,
                            utiusername, utipassword, pancardbookingopcode, pancardbookingamount, jiophonebookingopcode, jiophonebookingamount;
                    // Mirrors the SUCCESS parsing key for key. A key added to or removed from one
                    // branch must be changed in the other, or one path starts throwing on replies
                    // that the other accepts.
                    balance = jsonObject.getString("balance");
                    dmrBalance = jsonObject.getString("dmrbalance");
                    lastlogin = jsonObject.getString("lastlogin");
                    lastactivity = jsonObject.getString("lastactivity");
                    email = jsonObject.getString("email");
                    showad = jsonObject.getString("showad");
                    addunitid = jsonObject.getString("addunitid");
                    enableMobile = jsonObject.getString("enablemobile");
                    enableDth = jsonObject.getString("enabledth");
                    enableDataCard = jsonObject.getString("enabledatacard");
                    enablePostpaid = jsonObject.getString("enablepostpaid");
                    enableElectricity = jsonObject.getString("enableelectricity");
                    enableGas = jsonObject.getString("enablegas");
                    enableBroadband = jsonObject.getString("enablebroadband");
                    enableInsurance = jsonObject.getString("enableinsurance");
                    enableMoneyTransferImps = jsonObject.getString("enablemoneytransferimps");
                    enableDthConnection = jsonObject.getString("enabledthconnection");
                    enableBusBooking = jsonObject.getString("enablebusbooking");
                    enableLandline = jsonObject.getString("enablelandline");
                    enableWaterBill = jsonObject.getString("enablewaterbill");
                    enablepancardapplication = jsonObject.getString("enablepancardapplication");
                    enablejiophonebooking = jsonObject.getString("enablejiophonebooking");
                    enableloan = jsonObject.getString("enableloan");
                    enablefastag = jsonObject.getString("enablefastag");
                    enablecabletv = jsonObject.getString("enablecabletv");
                    enableclubsandassociations = jsonObject.getString("enableclubsandassociations");
                    enablecreditcard = jsonObject.getString("enablecreditcard");
                    enableeducationfees = jsonObject.getString("enableeducationfees");
                    enablehealthinsurance = jsonObject.getString("enablehealthinsurance");
                    enablehospital = jsonObject.getString("enablehospital");
                    enablehousingsociety = jsonObject.getString("enablehousingsociety");
                    enablelifeinsurance = jsonObject.getString("enablelifeinsurance");
                    enablelpggas = jsonObject.getString("enablelpggas");
                    enablemunicipalservices = jsonObject.getString("enablemunicipalservices");
                    enablemunicipaltaxes = jsonObject.getString("enablemunicipaltaxes");
                    enablemutualfund = jsonObject.getString("enablemutualfund");
                    enablesubscriptionfees = jsonObject.getString("enablesubscriptionfees");
                    firstname = jsonObject.getString("firstname");
                    lastname = jsonObject.getString("lastname");
                    outletname = jsonObject.getString("outletname");
                    dob = jsonObject.getString("dob");
                    role = jsonObject.getString("role");
                    allowAddBalance = jsonObject.getString("allowaddbalance");
                    allowReverseBalance = jsonObject.getString("allowreversebalance");
                    allowRequestPayment = jsonObject.getString("allowrequestpayment");
                    allowUpdatePaymentRequests = jsonObject.getString("allowupdatepaymentrequests");
                    otpStatus = jsonObject.getString("otpstatus");
                    showbackground = jsonObject.getString("showbackground");
                    backgroundImagePath = jsonObject.getString("backgroundimagepath");
                    enableClareImps = jsonObject.getString("enableclareimps");
                    separateDmrBalance = jsonObject.getString("separatedmrbalance");
                    iconPath = jsonObject.getString("iconpath");
                    enablemembers = jsonObject.getString("enablemembers");
                    aadhaarnumber = jsonObject.getString("aadhaarnumber");
                    pancard = jsonObject.getString("pancard");
                    gstinnumber = jsonObject.getString("gstin");
                    isaadharverified = jsonObject.getString("isaadharverified");
                    ispancardverified = jsonObject.getString("ispancardverified");
                    isgstinverified = jsonObject.getString("isgstinverified");
                    aadhaarFilePath = jsonObject.getString("aadhaarfilepath");
                    pancardFilePath = jsonObject.getString("pancardfilepath");
                    validateAadhaarAndPan = jsonObject.getString("validateaadharandpan");
                    showCustomerMobileInElectricity = jsonObject.getString("showcustomermobileinelectricity");
                    transferDmrLimit = jsonObject.getString("enabletranservedmr");
                    downlineMasterDistPackage = jsonObject.getString("downlinemasterdistpackage");
                    downlineDistributorPackage = jsonObject.getString("downlinedistributorpackage");
                    downlineRetailerPackage = jsonObject.getString("downlineretailerpackage");
                    enableEkoImps = jsonObject.getString("enableekoimps");
                    allowCreateVendor = jsonObject.getString("allowcreatevendor");
                    allowCreateDealer = jsonObject.getString("allowcreatedealer");
                    allowCreateMDealer = jsonObject.getString("allowcreatemdealer");
                    allowCreateSDealer = jsonObject.getString("allowcreatesdealer");
                    saleTarget = jsonObject.getString("saletarget");
                    totalSales = jsonObject.getString("totalsales");
                    remainingTarget = jsonObject.getString("remainingtarget");
                    totalSuccess = jsonObject.getString("totalsuccess");
                    totalFailed = jsonObject.getString("totalfailed");
                    totalPending = jsonObject.getString("totalpending");
                    refundAmount = jsonObject.getString("totalrefund");
                    enableinstantpaydmr = jsonObject.getString("enableinstantpaydmr");
                    enablemplan = jsonObject.getString("enablemplan");
                    enablepg = jsonObject.getString("enablepg");
                    pgminamt = jsonObject.getString("pgminamt");
                    pgmaxamt = jsonObject.getString("pgmaxamt");
                    enablePaymentGatewayMain = jsonObject.getString("enablepgmain");
                    enablePaymentGatewayDmr = jsonObject.getString("enablepgdmr");
                    razorpayKeyMain = jsonObject.getString("razorpay_key");
                    razorpayKeyDmr = jsonObject.getString("razorpay_key_dmr");
                    enableaeps = jsonObject.getString("enableaeps");
                    enableaepssettlement = jsonObject.getString("enableaepssettlement");
                    enableUpiNative = jsonObject.getString("enableupinative");
                    enableScanToPay = jsonObject.getString("enablescantopay");
                    utiusername = jsonObject.getString("utiusername");
                    utipassword = jsonObject.getString("utipassword");
                    pancardbookingopcode = jsonObject.getString("pancardbookingopcode");
                    pancardbookingamount = jsonObject.getString("pancardbookingamount");
                    jiophonebookingopcode = jsonObject.getString("jiophonebookingopcode");
                    jiophonebookingamount = jsonObject.getString("jiophonebookingamount");
                    // Same optional defaults as the SUCCESS branch. They are also written before
                    // the otpstatus check.
                    if (jsonObject.has("createpin"))
                        sessionStore.setCreatePin(jsonObject.getString("createpin"));
                    else
                        sessionStore.setCreatePin("false");

                    // The same getBoolean rules apply: a non-boolean value throws and the reply
                    // becomes ERROR.
                    if (jsonObject.has("enablegoogleplayrecharge"))
                        sessionStore.setGooglePlayRechargeEnabled(jsonObject.getBoolean("enablegoogleplayrecharge"));
                    else
                        sessionStore.setGooglePlayRechargeEnabled(false);

                    // Required, as in the SUCCESS branch.
                    enableKyc = jsonObject.getString("enablekyc");
                    kycStatus = jsonObject.getString("kycstatus");
                    kycRemark = jsonObject.getString("kycremark");
                    // Same three-way handling of kyc as above: absent, JSON null and an object
                    // each lead to the same results as there.
                    if (jsonObject.has("kyc")) {
                        if (!jsonObject.getString("kyc").equals("null")) {
                            JSONObject kycObject = jsonObject.getJSONObject("kyc");
                            kycAadhaarNumber = kycObject.getString("aadhaarnumber");
                            kycPanNumber = kycObject.getString("pancard");
                            kycAadhaarFilePath = kycObject.getString("aadhaarfilepath");
                            kycAadhaarFile2Path = kycObject.getString("aadhaarfile2path");
                            kycPanCardFilePath = kycObject.getString("pancardfilepath");
                            kycProfilePicPath = kycObject.getString("profilepicturepath");
                            kycShopPicPath = kycObject.getString("shoppicturepath");
                        } else {
                            kycAadhaarNumber = "";
                            kycPanNumber = "";
                            kycAadhaarFilePath = "";
                            kycAadhaarFile2Path = "";
                            kycPanCardFilePath = "";
                            kycProfilePicPath = "";
                            kycShopPicPath = "";
                        }
                    } else {
                        kycAadhaarNumber = "";
                        kycPanNumber = "";
                        kycAadhaarFilePath = "";
                        kycAadhaarFile2Path = "";
                        kycPanCardFilePath = "";
                        kycProfilePicPath = "";
                        kycShopPicPath = "";
                    }
                    // Fills the same notices list, which is then shared with UserSession below.
                    JSONArray array = jsonObject.getJSONArray("notices");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        NoticeBean bean = new NoticeBean();
                        bean.setMessage(obj.getString("message"));
                        bean.setType(obj.getString("type"));
                        notices.add(bean);
                    }

                    String lastrechargeDate, lastRechargeProvider, lastRechargeMn, lastRechargeAmt, lastRechargeStatus;
                    // Same required-but-nullable handling of lastrecharge, with the same defaults.
                    if (!jsonObject.getString("lastrecharge").equals("null")) {
                        JSONObject lastRecharge = jsonObject.getJSONObject("lastrecharge");
                        lastRechargeProvider = lastRecharge.getString("providername");
                        lastRechargeMn = lastRecharge.getString("mn");
                        lastRechargeAmt = lastRecharge.getString("amt");
                        lastrechargeDate = lastRecharge.getString("timestamp");
                        lastRechargeStatus = lastRecharge.getString("status");
                    } else {
                        lastRechargeProvider = "";
                        lastRechargeMn = "";
                        lastRechargeAmt = "0.0";
                        lastrechargeDate = "null";
                        lastRechargeStatus = "";
                    }
                    // The session is stored, logged out, only when otpstatus is "true"
                    if (otpStatus.equals("true")) {
                        // Unlike the SUCCESS call, the login status is fixed to "logout" whatever
                        // isloggedin was, and the token argument is fixed to "0". The remaining
                        // arguments keep the same order.
                        sessionStore.saveSession(context, "logout", mobile, password, balance,
                                lastlogin, lastactivity, email, showad, addunitid, "0", "hi", firstname, lastname, outletname, enableMobile, enablePostpaid, enableDth, enableDataCard, enableElectricity, enableGas,
                                enableBroadband, enableInsurance, enableMoneyTransferImps, enableDthConnection, enableBusBooking, enableLandline, enableWaterBill, dob, role, lastRechargeProvider, lastRechargeMn,
                                lastRechargeAmt, lastrechargeDate, lastRechargeStatus, allowAddBalance, allowReverseBalance, allowRequestPayment,
                                allowUpdatePaymentRequests, showbackground, backgroundImagePath, enableClareImps, separateDmrBalance, dmrBalance, iconPath, enablemembers, aadhaarnumber,
                                pancard, gstinnumber, isaadharverified, ispancardverified, isgstinverified, aadhaarFilePath, pancardFilePath, validateAadhaarAndPan, "",
                                showCustomerMobileInElectricity, transferDmrLimit, downlineMasterDistPackage, downlineDistributorPackage, downlineRetailerPackage, allowCreateVendor, allowCreateDealer, allowCreateMDealer, allowCreateSDealer,
                                enableinstantpaydmr, enableEkoImps, kycAadhaarNumber, kycPanNumber, kycAadhaarFilePath, kycAadhaarFile2Path, kycPanCardFilePath, kycProfilePicPath, kycShopPicPath
                                , enableKyc, kycStatus, kycRemark, enablemplan, saleTarget, totalSales, remainingTarget, totalSuccess, totalFailed, totalPending, refundAmount,
                                pgminamt, pgmaxamt, enablepg, enableaeps, enableaepssettlement, enablePaymentGatewayMain, enablePaymentGatewayDmr, razorpayKeyMain, razorpayKeyDmr,enableUpiNative, enableScanToPay, enableloan, enablefastag, enablecabletv,
                                enableclubsandassociations, enablecreditcard, enableeducationfees, enablehealthinsurance, enablehospital, enablehousingsociety, enablelifeinsurance,
                                enablelpggas, enablemunicipalservices, enablemunicipaltaxes, enablemutualfund, enablesubscriptionfees, enablepancardapplication, enablejiophonebooking,
                                utiusername, utipassword, pancardbookingopcode, pancardbookingamount, jiophonebookingopcode, jiophonebookingamount);

                        // Notices and the raw reply are stored just as on the SUCCESS path.
                        UserSession.noticeList = notices;
                        sessionStore.setNotices(UserSession.noticeList);
                        sessionStore.setLoginResponse(response);
                        // Passes "LOGINOTP" through unchanged, so the caller can tell this outcome
                        // apart from SUCCESS.
                        callback.onResult(statuscode, status);
                    }

                } else if (statuscode.equals("FAILED")) {

                    // The server's own code and message are passed through unchanged.
                    callback.onResult(statuscode, status);
                } else {
                    // Any other statuscode is reported as "ERROR", but the server's status text is
                    // kept as the message.
                    callback.onResult("ERROR", status);
                }
            }
        } catch (Exception e) {
            // Covers JSON errors, missing or mistyped keys, a null body and exceptions from
            // sessionStore. The caller only sees this fixed message, and the masked request plus
            // the exception text go to m8.g.a().d.
            callback.onResult("ERROR", "Something wrong happening!!!");
            m8.g.a().d(new Exception(requestLog + " " + e));
            if (AppConfig.DEBUG)
                Log.e(TAG, e.toString());
        }
        // Runs on every path, including after the catch, so debug builds log each raw reply.
        if (AppConfig.DEBUG)
            Log.e(TAG, "Response  :: " + response);
    }

    /**
     * Starts one asynchronous login. It adds the common parameter to the caller's map, so that map
     * must be mutable, and the added entry stays in it afterwards. It stores callback, credentials
     * and login status in fields, builds the masked request description and queues the request.
     * The result arrives later through onResponse or onErrorResponse.
     */
    public void login(ResultCallback callback, String mobile, String password, boolean isloggedin, final String url, Map param) {
        // Added before masking, so the common parameter appears in requestLog and in the debug
        // log.
        param.put(AppConfig.COMMON_PARAM_KEY, AppConfig.COMMON_PARAM_VALUE);
        requestLog = maskParams(param, password);
        // The instance is shared, so a second login call before the first reply arrives replaces
        // the callback and credentials that the first reply will use.
        this.callback = callback;
        this.mobile = mobile;
        this.password = password;
        this.loggedIn = isloggedin;
        // isloggedin only selects the status string later passed to saveSession on the SUCCESS
        // path.
        if (this.loggedIn) {
            this.loginStatus = "login";
        } else {
            this.loginStatus = "logout";
        }
        // This object is passed twice, once as the success listener and once as the error
        // listener.
        Request request = new LoginRequest(url, param, this, this);
        if (AppConfig.DEBUG)
            Log.e(TAG, url.toString() + maskParams(param, password));
        // Combines the URL with the masked map text. For example, URL U with params {m=5,
        // p=secret} and password "secret" gives "U{m=5, p=****}".
        requestLog = url.toString() + maskParams(param, password);
        // 300000 ms is a 300 second first timeout with one retry. With Volley's default backoff
        // multiplier of 1, the retry waits 300000 + 300000 × 1 = 600000 ms, so a request can take
        // up to 900 seconds before onErrorResponse runs.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queuing returns at once, and the reply is handled later by the listeners passed above.
        requestQueue.add(request);
    }

    /**
     * Builds a printable copy of the parameters with the password hidden. The copy keeps the
     * caller's map unchanged and follows its iteration order. Matching is by value, not by key, so
     * any parameter whose value equals the password is also shown as "****". A null password masks
     * nothing.
     */
    private static String maskParams(Map param, String password) {
        Map<Object, Object> copy = new LinkedHashMap<Object, Object>(param);
        for (Map.Entry<Object, Object> entry : copy.entrySet()) {
            if (password != null && password.equals(entry.getValue())) {
                // Writing through the entry of the copy is allowed while iterating, because it
                // changes a value and never the map's structure.
                entry.setValue("****");
            }
        }
        // Uses the map's standard text form, such as "{m=5, p=****}", which is why requestLog has
        // braces after the URL.
        return copy.toString();
    }

}
