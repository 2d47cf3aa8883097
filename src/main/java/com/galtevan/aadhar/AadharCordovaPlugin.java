/*
 * Connects a Cordova call to a video KYC flow and then to a follow-up onboarding activity. execute
 * takes the client code, API key and salt from the JavaScript arguments and passes them to
 * startSdk. startSdk builds a per-call user ID, computes a SHA-256 hash over it and launches the
 * KYC init activity for a result. The callback context and the three credentials are kept in
 * fields because the answer arrives later in onActivityResult. That method replies to JavaScript,
 * shows a toast and, when a user ID comes back, opens the follow-up activity with the same
 * credentials.
 */
package com.galtevan.aadhar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.khoslalabs.facesdk.FaceSdkModuleFactory;
import com.khoslalabs.ocrsdk.OcrSdkModuleFactory;
import com.khoslalabs.videoidkyc.ui.init.VideoIdKycInitActivity;
import com.khoslalabs.videoidkyc.ui.init.VideoIdKycInitRequest;
import com.khoslalabs.vikycapi.TimeUtil;
import com.cylevex.onboarding.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AadharCordovaPlugin extends CordovaPlugin {

    /**
     * Set by execute, then answered later by startSdk on failure or by onActivityResult; a second
     * call before the first result replaces it, so only the newest call gets the reply.
     */
    CallbackContext callbackContext = null;
    // The values of the last start, handed on to the follow-up activity.
    private String clientCode;
    private String apiKey;
    private String salt;
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int VI_KYC_SDK_REQ_CODE = 7879;
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only this action is handled; for any other name, false is returned, which Cordova
        // reports to JavaScript as an invalid action. Arguments 0 to 2 must be present, or
        // getString throws JSONException out of execute.
        if (action.equals("coolMethod")) {
            this.callbackContext = callbackContext;
            String clientCode = args.getString(0);
            String apiKey = args.getString(1);
            String salt = args.getString(2);
            // The OTP contacts stay empty and the reference ID stays null, so every call builds
            // its request with these blanks.
            String otpMobile = "";
            String otpEmail = "";
            String otpAadhaar = "";
            String edrmfReferenceId = null;
            boolean imageBasedVideoConfirmation = true;
            boolean mediaRetakeApp = false;
            boolean kioskMode = false;
            boolean referrer = false;
            startSdk(clientCode, apiKey, salt, otpMobile, otpEmail, otpAadhaar, edrmfReferenceId, imageBasedVideoConfirmation, mediaRetakeApp, kioskMode, referrer);
            // Returning true tells Cordova the action was accepted; the real answer comes later
            // through the stored callback.
            return true;
        }
        return false;
    }


    private void coolMethod(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    public void startSdk(String clientCode, String apiKey, String salt, String otpMobile, String otpEmail, String otpAadhaar, String edrmfReferenceId, boolean videoPresent, boolean mediaRetakeApp, boolean kioskMode, boolean referrer) {
        // Saved before the launch so onActivityResult can forward the same credentials to the
        // follow-up activity.
        this.clientCode = clientCode;
        this.apiKey = apiKey;
        this.salt = salt;
        try {
            // Appending the current time in milliseconds gives each start its own user ID; for
            // example, client code ABC and a clock reading of 12345 give ABC-12345.
            String userID = clientCode + "-" + TimeUtil.getCurTimeMilisec();
            // Hashes clientCode|userID|apiKey|salt; the same userID and its hash both go into the
            // request builder below.
            String hash = calculateHash(clientCode, userID, apiKey, salt);
            if (hash != null) {
                Intent intent = new Intent(cordova.getActivity().getApplicationContext(), VideoIdKycInitActivity.class);
                VideoIdKycInitRequest.Builder builder = new VideoIdKycInitRequest.Builder(clientCode, apiKey,
                        "Testing Demo Application", userID, hash)
                        .otpType(otpAadhaar)
                        .plmaRequired("NO")
                        .email(otpEmail)
                        .mobile(otpMobile)
                        .screenTitle(edrmfReferenceId)
                        .salt(salt);
                builder.moduleFactory(OcrSdkModuleFactory.newInstance());
                Log.d("LOG_OCR","startSdk: "+builder.moduleFactory(OcrSdkModuleFactory.newInstance()));
                builder.moduleFactory(FaceSdkModuleFactory.newInstance());
                Log.d("LOG_FACE","startSdk: "+builder.moduleFactory(FaceSdkModuleFactory.newInstance()));
                VideoIdKycInitRequest videoIdKycInitRequest = builder.build();
                // The built request reaches the KYC activity as an intent extra under
                // KEY_INIT_REQUEST.
                intent.putExtra(ViKycConstants.KEY_INIT_REQUEST, videoIdKycInitRequest);
                // Registering this plugin before the launch makes Cordova route the launched
                // activity's result to onActivityResult here.
                cordova.setActivityResultCallback(this);
                cordova.getActivity().startActivityForResult(intent, VI_KYC_SDK_REQ_CODE);
                Log.d("LOG_REQUEST_BUILDER","startSdk: "+builder);
            } else
                throw new Exception("Hash cannot be generated.");
        } catch (Exception ex) {
            // Any failure, including a null hash, is logged and answered as an error.
            Log.e("SDK_START","startSdk: ",ex);
            callbackContext.error(ex.toString());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts RESULT_OK and also RESULT_FIRST_USER; every other result code of the KYC request
        // is an error.
        if (requestCode == VI_KYC_SDK_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
                if (data != null) {
                    String userId = data.getStringExtra(ViKycConstants.KEY_USER_ID);
                    Log.d("USERID","onActivityResult: "+userId);
                    // The reply goes out before the follow-up activity starts, so JavaScript
                    // already has the user ID when that activity opens.
                    callbackContext.success("UserId: "+userId);
                    showToast(userId);
                    if (userId != null) {
                        // A null user ID still counts as success above but opens nothing further.
                        startKycDataActivity(userId, clientCode, apiKey, salt);
                    }
                } else {
                    showToast("Video Id KYC was not completed!");
                    callbackContext.error("Video Id KYC was not completed!");
                }
            } else {
                if (data != null) {
                    // Reached for other result codes of the KYC request; the error code defaults
                    // to 333, and no toast appears without a message.
                    int errorCode = data.getIntExtra(ViKycConstants.KEY_ERROR_CODE, 333);
                    String errorMessage = data.getStringExtra(ViKycConstants.KEY_ERROR_MESSAGE);
                    if (errorMessage != null) {
                        showToast(errorCode + " : " + errorMessage);
                    }
                    // errorMessage may be null here, which gives text such as 333 : null in the
                    // error reply.
                    callbackContext.error(errorCode + " : " + errorMessage);
                } else {
                    showToast("Video Id KYC was not completed!");
                    callbackContext.error("Video Id KYC was not completed!");
                }
            }
        }
    }

    /**
     * Opens the follow-up activity with the user ID and the credentials under fixed extra keys; it
     * is started without a request code, so no result comes back to this plugin.
     */
    private void startKycDataActivity(String userId, String clientCode, String apiKey, String salt) {
        Context context = cordova.getActivity().getApplicationContext();
        Intent startIntent = new Intent(context, MainActivity.class);
        startIntent.putExtra("user_id", userId);
        startIntent.putExtra("client_code", clientCode);
        startIntent.putExtra("api_key", apiKey);
        startIntent.putExtra("salt", salt);
        cordova.getActivity().startActivity(startIntent);
        Log.d("LOG_DETAILS","startKycDataActivity: "+" userId->"+userId+"\nclientCode->"+clientCode);
    }

    private void showToast(String message) {
        // Concatenating with an empty string turns a null message into the text null before it
        // reaches makeText.
        Toast.makeText(cordova.getActivity(), "" + message,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Joins the four values with | before hashing, for example ABC|ABC-12345|key|salt. getBytes
     * uses the platform default charset, so for non-ASCII input the digest depends on that
     * charset. The 32-byte SHA-256 result comes back as 64 uppercase hex characters.
     */
    private String calculateHash(String clientCode, String userID, String apiKey, String salt) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        if (messageDigest != null) {
            byte[] hashBytes = messageDigest.digest((clientCode + "|" + userID + "|" + apiKey + "|" + salt).getBytes());
            Log.d("LOG_DIGEST","calculateHash: "+messageDigest);
            return bytesToHex(hashBytes);
        } else
            return null;
    }

    /**
     * Each byte becomes two characters, high nibble first. Masking with 0xFF turns a negative byte
     * such as -1 into 255, which gives FF. The byte 0xAF gives 175, split into 10 and 15, which
     * gives AF. An empty array yields an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        Log.d("LOG_BYTESTOHEX","bytesToHex: "+hexChars);
        return new String(hexChars);
    }

    /**
     * Keys for the intent extras exchanged with the KYC activity: the request going out, and the
     * user ID or the error code and message coming back.
     */
    public class ViKycConstants extends AadharCordovaPlugin {
        public static final String KEY_INIT_REQUEST = "init_request";
        public static final String KEY_USER_ID = "user_id";
        public static final String KEY_ERROR_CODE = "error_code";
        public static final String KEY_ERROR_MESSAGE = "error_message";

        public static final String EMPTY_CAPTCHA = "Captcha is mandatory.";
        public static final String CONFIRM_AADHAAR_ERROR = "Please make sure Aadhaar/VID number entered is same as above";
        public static final String MAX_RETRY_EXCEEDED = "You have exceeded the maximum number of retries . Please try again";
    }
}
