/*
 * Binding, unbinding and sharing are run through the bridge as the game's scripts would run them.
 * Each test answers any screen the activity starts with a chosen result, then reads the printed
 * answers that reached the game and the printed calls to the Google and Facebook libraries. The
 * tests rely on GameTest clearing the singletons and the captured output before each test.
 */
package com.cylatra.IdealCity.gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends GameTest {

    /** Binds on the platform and answers the screen it opens as Android does, with data. */
    private int bind(String platform, int resultCode, Intent data) {
        // The returned request code lets a test check which manager started the screen. If the
        // message starts no screen, screen is null and this helper fails.
        send("{\"eventName\":\"Binding\",\"platform\":\"" + platform + "\"}");
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        // idle runs the main-looper work queued by the result, so the answer is printed before the
        // test reads it.
        idle();
        return screen.requestCode;
    }

    @Test
    public void googleBindingAnswersTheAccountOrTheCancel() throws Exception {
        start();
        int requestCode = bind("google", Activity.RESULT_OK, new Intent().putExtra("email", "amir@example.org")
                .putExtra("displayName", "Amir").putExtra("id", "g-1"));
        // The Google screen is expected under request code 9001.
        assertEquals(9001, requestCode);
        JSONObject bound = toGame("BindingResult").get(0);
        assertEquals("google", bound.getString("platform"));
        assertEquals(1, bound.getInt("result"));
        assertEquals("amir@example.org", bound.getString("userId"));

        // A cancel with no data must still answer, as the second BindingResult, with result 0,
        // errorCode 140 and the text asserted below.
        bind("google", Activity.RESULT_CANCELED, null);
        JSONObject cancelled = toGame("BindingResult").get(1);
        assertEquals(0, cancelled.getInt("result"));
        assertEquals(140, cancelled.getInt("errorCode"));
        assertEquals("Login failed: 12501: sign-in cancelled", cancelled.getString("errorMsg"));
        // No Facebook line may appear, which shows the result went only to the Google side.
        assertEquals(0, printed("Facebook login result").size());
    }

    @Test
    public void facebookBindingAnswersTheUserOrTheCancelOrTheError() throws Exception {
        start();
        bind("facebook", Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-9"));
        bind("facebook", Activity.RESULT_CANCELED, null);
        // An OK result that carries an error extra must count as a failure, not a success, and it
        // becomes the third BindingResult.
        bind("facebook", Activity.RESULT_OK, new Intent().putExtra("error", "network"));

        JSONObject bound = toGame("BindingResult").get(0);
        assertEquals("facebook", bound.getString("platform"));
        assertEquals(1, bound.getInt("result"));
        assertEquals("fb-9", bound.getString("userId"));
        assertEquals("Login canceled", toGame("BindingResult").get(1).getString("errorMsg"));
        JSONObject failed = toGame("BindingResult").get(2);
        assertEquals(0, failed.getInt("result"));
        assertEquals(140, failed.getInt("errorCode"));
        assertEquals("Login failed: network", failed.getString("errorMsg"));
        // The mirror check: no Facebook result may reach the Google sign-in side.
        assertEquals(0, printed("GoogleSignIn getSignedInAccountFromIntent").size());
    }

    @Test
    public void unbindSignsOutAndAnswers() throws Exception {
        start();
        send("{\"eventName\":\"Unbind\",\"platform\":\"google\"}");
        send("{\"eventName\":\"Unbind\",\"platform\":\"facebook\"}");
        // Only the Facebook unbind prints a logOut. Both platforms still answer UnbindResult, in
        // the order the messages were sent.
        assertEquals(1, printed("Facebook logOut").size());
        assertEquals("google", toGame("UnbindResult").get(0).getString("platform"));
        assertEquals("facebook", toGame("UnbindResult").get(1).getString("platform"));
        assertEquals(1, toGame("UnbindResult").get(1).getInt("result"));
    }

    @Test
    public void sharedShowsTheFacebookShareDialogOnly() {
        start();
        send("{\"eventName\":\"Shared\",\"platform\":\"facebook\",\"link\":\"https://example.org/city\"}");
        send("{\"eventName\":\"Shared\",\"platform\":\"twitter\",\"link\":\"https://example.org/x\"}");
        assertEquals("Facebook ShareDialog show https://example.org/city", printed("Facebook ShareDialog").get(0));
        // The twitter message must show nothing, so exactly one dialog line is printed.
        assertEquals(1, printed("Facebook ShareDialog").size());
    }

    @Test
    public void otherPlatformsAndOtherRequestCodesAreLeftAlone() throws Exception {
        start();
        // Answers are counted after start, so answers made while starting are not mistaken for
        // answers to the messages below.
        int answers = toGame().size();
        send("{\"eventName\":\"Binding\",\"platform\":\"line\"}");
        send("{\"eventName\":\"Unbind\"}");
        // A null next screen means neither the unknown platform nor an Unbind without a platform
        // started a screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        // A result under a request code that no manager uses must add no answer.
        shadowOf(activity).callOnActivityResult(4242, Activity.RESULT_OK, new Intent().putExtra("user_id", "x"));
        idle();
        assertEquals(answers, toGame().size());
    }
}
