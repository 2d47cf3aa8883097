/*
 * Runs AadharCordovaPlugin inside a Robolectric-built MainActivity, both through Cordova's plugin
 * manager as JavaScript would and by calling execute and onActivityResult directly. The setup
 * reaches Cordova's private web view and message queue by reflection. Each test then checks three
 * things: what the plugin sent back to JavaScript, as the queue's encoded text; which activities
 * were started; and which toasts were shown. A failure reads like "F09 cb1 s...": F for failure, 0
 * for no kept callback, status ERROR (9), the callback id, then "s" and the string payload.
 */
package com.galtevan.aadhar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.cylevex.onboarding.MainActivity;
import com.khoslalabs.videoidkyc.ui.init.VideoIdKycInitActivity;
import com.khoslalabs.videoidkyc.ui.init.VideoIdKycInitRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class AadharCordovaPluginTest {
    private MainActivity activity;
    private CordovaWebView appView;
    private AadharCordovaPlugin plugin;
    private NativeToJsMessageQueue queue;

    @Before
    public void startApp() throws Exception {
        // setup() takes the activity through onCreate and resume, so the web view and its plugin
        // manager exist before the fields are read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // appView and nativeToJsMessageQueue are private in Cordova, so setup fails with
        // NoSuchFieldException if a Cordova release renames them.
        appView = (CordovaWebView) field(CordovaActivity.class, "appView").get(activity);
        plugin = (AadharCordovaPlugin) appView.getPluginManager().getPlugin("AadharCordovaPlugin");
        queue = (NativeToJsMessageQueue) field(CordovaWebViewImpl.class, "nativeToJsMessageQueue").get(appView);
        queue.setBridgeMode(0); // what cordova.js asks for when it starts: it polls for results
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void kycRunsFromJavaScriptExecToCallbackAndRestart() throws Exception {
        // Taken before exec so that the millisecond part of the generated user id can be bounded
        // on both sides.
        long before = System.currentTimeMillis();
        // The arguments are client code, API key and salt, in the order the restart extras below
        // confirm.
        appView.getPluginManager().exec("AadharCordovaPlugin", "coolMethod", "cb7", "[\"CODE\",\"KEY\",\"SALT\"]");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoIdKycInitActivity.class.getName(), started.intent.getComponent().getClassName());
        VideoIdKycInitRequest request = (VideoIdKycInitRequest) started.intent.getSerializableExtra("init_request");
        String userId = request.getUserId();
        // The user id is "CODE-" followed by the current milliseconds, e.g. "CODE-123456";
        // anything else after the dash makes parseLong fail the test.
        long millis = Long.parseLong(userId.substring("CODE-".length()));
        assertTrue(userId.startsWith("CODE-") && millis >= before && millis <= System.currentTimeMillis());
        // The hash input joins client code, user id, API key and salt with "|", e.g.
        // "CODE|CODE-123456|KEY|SALT".
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(("CODE|" + userId + "|KEY|SALT").getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as unsigned, and %064X pads it to 64 uppercase hex digits, the
        // exact form the plugin must send.
        assertEquals(String.format("%064X", new java.math.BigInteger(1, digest)), request.getHash());

        // Building the KYC activity with the started intent runs it to its result, which is then
        // handed to MainActivity's onActivityResult.
        Activity kyc = Robolectric.buildActivity(VideoIdKycInitActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(kyc).getResultCode(), shadowOf(kyc).getResultIntent());

        assertTrue(queue.popAndEncode(false).contains("cb7 sUserId: " + userId));
        assertEquals(userId, ShadowToast.getTextOfLatestToast());
        // A successful KYC restarts MainActivity with the user id and all three arguments as
        // extras.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(userId, restart.getStringExtra("user_id"));
        assertEquals("CODE", restart.getStringExtra("client_code"));
        assertEquals("KEY", restart.getStringExtra("api_key"));
        assertEquals("SALT", restart.getStringExtra("salt"));
    }

    @Test
    public void executeAnswersOnlyCoolMethodWithThreeArgumentsAndReportsAFailedStart() throws JSONException {
        CallbackContext callback = new CallbackContext("cb1", appView);
        // Only two arguments, so execute throws before any activity starts.
        assertThrows(JSONException.class, () -> plugin.execute("coolMethod", new JSONArray("[\"CODE\",\"KEY\"]"), callback));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Any other action gives false, which Cordova's plugin manager reports to JavaScript as an
        // invalid action.
        assertFalse(plugin.execute("otherMethod", new JSONArray("[\"CODE\",\"KEY\",\"SALT\"]"), callback));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an
        // unresolvable intent, and the removal makes the KYC activity one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, VideoIdKycInitActivity.class));
        // The failed start does not escape: execute still returns true and sends the exception's
        // text as an error.
        assertTrue(plugin.execute("coolMethod", new JSONArray("[\"CODE\",\"KEY\",\"SALT\"]"), callback));
        assertTrue(queue.popAndEncode(false).contains("F09 cb1 sandroid.content.ActivityNotFoundException"));
    }

    private String answerTo(int requestCode, int resultCode, Intent data) {
        // Set directly because these tests skip execute; cb2 tags the messages popped below.
        plugin.callbackContext = new CallbackContext("cb2", appView);
        plugin.onActivityResult(requestCode, resultCode, data);
        // In polling mode this returns null when nothing was queued, which the request code 42
        // case relies on.
        return queue.popAndEncode(false);
    }

    @Test
    public void failedKycResultsAnswerAnErrorAndShowIt() {
        // 7879 is the KYC request code; RESULT_OK without data fails just like a cancel.
        assertTrue(answerTo(7879, Activity.RESULT_OK, null).contains("F09 cb2 sVideo Id KYC was not completed!"));
        assertTrue(answerTo(7879, Activity.RESULT_CANCELED, null).contains("F09 cb2 sVideo Id KYC was not completed!"));
        assertEquals("Video Id KYC was not completed!", ShadowToast.getTextOfLatestToast());

        // Without an error_code extra the text is "333 : Face not matched", code and message
        // joined by " : ".
        assertTrue(answerTo(7879, 2, new Intent().putExtra("error_message", "Face not matched")).contains("F09 cb2 s333 : Face not matched"));
        assertEquals("333 : Face not matched", ShadowToast.getTextOfLatestToast());
        assertTrue(answerTo(7879, Activity.RESULT_CANCELED, new Intent().putExtra("error_code", 5)).contains("F09 cb2 s5 : null"));

        // An unrelated request code sends nothing back to JavaScript.
        assertNull(answerTo(42, Activity.RESULT_OK, new Intent().putExtra("error_message", "Bad OTP")));
        // Five results in all showed only three toasts, and no failure restarts MainActivity.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
