package com.cylatra.IdealCity.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.widget.TextView;

import com.cylatra.City.of.Desire.gp.R;
import com.cylatra.inapppurchase.PayloadSource;

import app.bridge2.GameSdkBridge;
import app.bridge2.NativeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTest {

    @Test
    public void startJoinsTheAdapterToTheBridgeAndSetsUpTheServices() throws Exception {
        // Before start the bridge answers with an empty SDK name, and a result with a null Intent
        // and onDestroy must not throw.
        assertEquals("", GameSdkBridge.getInstance().getSdkInfo());
        GameSdkBridge.getInstance().onActivityResult(9001, 0, null);
        GameSdkBridge.getInstance().onDestroy();

        // Called ahead of start, as in every test here that counts Billing lines; each size of 1
        // below shows that setup ran exactly once.
        installStoreAndPlayServices();
        start();

        assertEquals("TornadoArabicSDKAdapter", GameSdkBridge.getInstance().getSdkInfo());
        assertEquals(1, printed("GoogleSignIn getClient").size());
        assertEquals(1, printed("AIHelp init").size());
        assertEquals("Adjust trackEvent nriqex {}", printed("Adjust").get(0));
        assertEquals(1, printed("Billing startConnection").size());
        assertEquals(1, printed("Billing queryPurchasesAsync").size());
        // Start alone sends the game one push token message, without any event from the game.
        assertEquals(1, toGame("PushDeviceTokenCallback").size());
    }

    @Test
    public void copyToBoardPutsTheParamOnTheClipboard() {
        start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // The param field goes on the clipboard as is; the second send shows a message with no
        // param leaves empty text, not the earlier "code-42".
        send("{\"eventName\":\"CopyToBoard\",\"param\":\"code-42\"}");
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        send("{\"eventName\":\"CopyToBoard\"}");
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void giveALikeViewsTheUrlOrElseTheStorePage() {
        start();
        // A non-empty url is opened with ACTION_VIEW; an empty one falls back to the Play Store
        // page of this package.
        send("{\"eventName\":\"GiveALike\",\"url\":\"https://example.org/like\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/like", view.getDataString());

        send("{\"eventName\":\"GiveALike\",\"url\":\"\"}");
        assertEquals("https://play.google.com/store/apps/details?id=com.cylatra.City.of.Desire.gp",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitDialogCancelOnlyDismissesAndOkFinishes() {
        start();
        // Cancel must only dismiss the dialog and leave the activity running, while OK dismisses
        // it and finishes the activity.
        send("{\"eventName\":\"OnBackPressed\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to leave the game?", ((TextView) dialog.findViewById(R.id.content)).getText());
        TextView cancel = dialog.findViewById(R.id.cancel);
        assertEquals("Cancel", cancel.getText());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        send("{\"eventName\":\"OnBackPressed\"}");
        // Fetched again so the clicks go to whichever dialog the second back press shows.
        dialog = ShadowDialog.getLatestDialog();
        TextView ok = dialog.findViewById(R.id.submit);
        assertEquals("OK", ok.getText());
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeUtilsGiveFreeStorageAndResourceStrings() {
        start();
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Free space is free blocks times block size of the data directory, as a decimal string:
        // 1000 free blocks of 4096 bytes give "4096000".
        assertEquals(String.valueOf(statFs.getFreeBlocksLong() * statFs.getBlockSizeLong()),
                NativeUtils.getFreeStorage());
        assertEquals("OK", NativeUtils.getString2(activity, R.string.IC_OK));
    }

    @Test
    public void destroyClosesTheBillingConnection() {
        installStoreAndPlayServices();
        start();
        // Pause, stop and destroy run in the order Android uses, and destroying must close the
        // billing connection once.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(1, printed("Billing endConnection").size());
    }

    @Test
    public void ignoredEventsAndBadMessagesDoNothing() throws Exception {
        start();
        // Counted first, so only answers caused by the sends below are compared.
        int answers = toGame().size();
        // Known events that must not answer the game, plus a name no handler knows.
        for (String name : new String[] {"GetPushInfo", "SetTags", "Login", "PlatformLogin", "SetPushTag",
                "Switch", "SwitchAccount", "NewGame", "translate", "BIEvent", "BIEventWithRole",
                "newbieGuideFinished", "GenerateTakeOverCode", "UpdateTakeOverCodePassWord",
                "SearchTakeOverCode", "showAccountManager", "NoSuchEvent"}) {
            send("{\"eventName\":\"" + name + "\"}");
        }
        // Broken JSON and a message with no eventName must neither throw nor answer nor finish the
        // activity.
        send("{not json");
        send("{\"param\":\"no eventName\"}");
        assertEquals(answers, toGame().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void payloadSourceGivesSixCharactersOfItsAlphabet() {
        String text = new PayloadSource().getText();
        // Six characters from letters, digits, underscore and dash; the text is the assertion
        // message, so a failure shows it.
        assertTrue(text, text.matches("[A-Za-z0-9_-]{6}"));
    }
}
