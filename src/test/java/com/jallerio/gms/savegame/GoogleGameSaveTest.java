/*
 * Drives GoogleGameSaveHelper and SnapshotCoordinator under Robolectric and checks the script
 * strings that AppStart.js() records for the game. Each test either marks an account as signed in
 * before launch through signedInStart, or starts without one and later answers the sign-in screen
 * through signInResult. It then calls save or load and runs AppStart.idle() so queued callbacks
 * reach the recorded list before the asserts. Failure cases set openStatus or commitStatus on
 * SnapshotsClient after launch and before the call they should affect.
 */
package com.jallerio.gms.savegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.jallerio.bfg.AppStart;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameSaveTest {

    @Test
    public void signedInPlayerLoadsTheLatestSave() {
        // Two saves run one after the other, each idled to completion. The save-success event must
        // appear exactly twice, and the load must return the second payload, so the later write is
        // the one read back.
        signedInStart("saver@example.com");
        GoogleGameSaveHelper.save("{\"level\":1}");
        AppStart.idle();
        GoogleGameSaveHelper.save("{\"level\":2}");
        AppStart.idle();
        GoogleGameSaveHelper.load();
        AppStart.idle();
        assertEquals(2, AppStart.js().stream().filter("cc.systemEvent.emit('GoogleGameDataSaveSuccess','')"::equals).count());
        assertTrue(AppStart.js().contains("cc.systemEvent.emit('GoogleGameDataLoadSuccess','{\"level\":2}')"));
    }

    @Test
    public void saveWaitsForTheSignInResult() {
        AppActivity app = AppStart.start().get();
        // Save is called before any account exists, so the helper has to hold it until the sign-in
        // result arrives. Success is checked right after signInResult because that helper already
        // idles the looper.
        GoogleGameSaveHelper.save("it's saved");
        signInResult(app, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "new@example.com"));
        assertTrue(AppStart.js().contains("cc.systemEvent.emit('GoogleGameDataSaveSuccess','')"));

        GoogleGameSaveHelper.load();
        AppStart.idle();
        // The apostrophe in it's saved must come back as it\'s saved, escaped for the
        // single-quoted script argument.
        assertTrue(AppStart.js().contains("cc.systemEvent.emit('GoogleGameDataLoadSuccess','it\\'s saved')"));
    }

    @Test
    public void cancelledSignInFailsTheWaitingLoad() {
        AppActivity app = AppStart.start().get();
        GoogleGameSaveHelper.load();
        // A RESULT_CANCELED answer with no data intent must turn the waiting load into a load-fail
        // event with the text login fail.
        signInResult(app, Activity.RESULT_CANCELED, null);
        assertTrue(AppStart.js().contains("cc.systemEvent.emit('GoogleGameDataLoadFail','login fail')"));
    }

    @Test
    public void failedOpenFailsTheLoad() {
        signedInStart("offline@example.com");
        // The status is set after launch and before load, so it applies to the snapshot open, and
        // the load must then fail with a restart message.
        SnapshotsClient.openStatus = 26572;
        GoogleGameSaveHelper.load();
        AppStart.idle();
        assertTrue(AppStart.js().contains("cc.systemEvent.emit('GoogleGameDataLoadFail','please restart game')"));
    }

    @Test
    public void writeErrorIsReportedAsReadableText() {
        signedInStart("full@example.com");
        // A failing commit must reach the game as a save-fail event that carries readable text
        // rather than the status number.
        SnapshotsClient.commitStatus = 26575;
        GoogleGameSaveHelper.save("data");
        AppStart.idle();
        assertTrue(AppStart.js().contains("cc.systemEvent.emit('GoogleGameDataSaveFail','Error: Snapshot folder unavailable')"));
    }

    @Test
    public void openWaitsUntilTheSnapshotIsClosed() {
        AppActivity app = AppStart.start().get();
        SnapshotsClient client = Games.getSnapshotsClient(app, new GoogleSignInAccount("coordinator@example.com"));
        SnapshotCoordinator coordinator = SnapshotCoordinator.getInstance();

        // Opening GameData with creation allowed yields a snapshot. waitForClosed on that name
        // stays incomplete while the snapshot is open, and it completes only after commitAndClose
        // has been idled through.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> open = coordinator.open(client, "GameData", true, 3);
        AppStart.idle();
        Task<Void> closed = coordinator.waitForClosed("GameData");
        assertFalse(closed.isComplete());
        coordinator.commitAndClose(client, open.getResult().getData(), new SnapshotMetadataChange.Builder().build());
        AppStart.idle();
        assertTrue(closed.isComplete());

        // Opening a name that does not exist, with creation off, must still leave that name
        // closed, so waitForClosed completes at once.
        coordinator.open(client, "Missing", false, 3);
        AppStart.idle();
        assertTrue(coordinator.waitForClosed("Missing").isComplete());
    }

    @Test
    public void exceptionMessageUsesTheStringResource() throws Exception {
        AppStart.start();
        // handleException is private, so it is reached by reflection with a status-only
        // ApiException and the label Opening. The log must then hold one line that starts with the
        // label and the status, and another line with the message from the string resource.
        Method handleException = GoogleGameSaveHelper.class.getDeclaredMethod("handleException", Exception.class, String.class);
        handleException.setAccessible(true);
        handleException.invoke(GoogleGameSaveHelper.getInstance(), new ApiException(new Status(26570)), "Opening");

        assertTrue(ShadowLog.getLogsForTag("GoogleGameSaveHelper").stream()
                .anyMatch(log -> log.msg.startsWith("Opening (status 26570). ")));
        assertTrue(ShadowLog.getLogsForTag("GoogleGameSaveHelper").stream()
                .anyMatch(log -> log.msg.equals("Error: Snapshot not found")));
    }

    /**
     * Resets app state, sets the given account as the last signed-in one, then launches, so the
     * helpers start already signed in.
     */
    private static void signedInStart(String email) {
        AppStart.reset();
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(email);
        AppStart.launch();
    }

    /** The player leaves the sign-in screen with this result. */
    private static void signInResult(AppActivity app, int resultCode, Intent result) {
        // Other activities may be started for a result first, so this skips forward to the one
        // with request code 9001 and delivers the result to it; the idle afterwards lets the
        // resulting callbacks run before the caller asserts.
        ShadowActivity.IntentForResult signIn = shadowOf(app).getNextStartedActivityForResult();
        while (signIn.requestCode != 9001) {
            signIn = shadowOf(app).getNextStartedActivityForResult();
        }
        shadowOf(app).receiveResult(signIn.intent, resultCode, result);
        AppStart.idle();
    }
}
