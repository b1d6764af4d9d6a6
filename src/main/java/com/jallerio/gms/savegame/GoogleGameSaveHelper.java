/*
 * Keeps one game save in a Google Play Games snapshot and reports the outcomes to the Cocos
 * JavaScript side as cc.systemEvent events. save and load run at once when a SnapshotsClient
 * exists. Otherwise they record the pending action in doAfterConnected (1 for save, 2 for load)
 * and start the interactive sign-in. Its result comes back through onActivityResult into
 * onConnected or onDisconnected, which run or fail that action and reset it to 0. init must come
 * before any sign-in, and the host activity has to forward onResume and onActivityResult. Opens,
 * commits and discards go through SnapshotCoordinator.
 */
package com.jallerio.gms.savegame;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.jallerio.bfg.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GoogleGameSaveHelper {

    /**
     * Request code that ties the sign-in activity's result to onActivityResult; any other code is
     * ignored there.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = "GoogleGameSaveHelper";

    // Name of the snapshot used for the save data.
    private static final String SAVE_NAME = "GameData";

    /**
     * Created on the first getInstance call. The static save and load entry points always reach
     * the object through getInstance.
     */
    private static GoogleGameSaveHelper mHelper = null;
    /**
     * The pending action: 0 for none, 1 for save, 2 for load. It holds only the latest request, so
     * a load called while a save waits for sign-in replaces the save.
     */
    private static int doAfterConnected = 0;

    /**
     * Set by init and used for strings, the snapshots client and starting the sign-in activity.
     */
    private Activity activity;

    // Client used to sign in with Google APIs
    private GoogleSignInClient mGoogleSignInClient = null;

    // Client used to interact with Google Snapshots.
    private SnapshotsClient mSnapshotsClient = null;
    /**
     * Holds the UTF-8 bytes from the last save or the bytes last read by a load. writeSnapshot
     * writes whatever is here.
     */
    private byte[] saveData = null;
    /**
     * Compared by reference in onConnected to decide whether to rebuild the snapshots client.
     */
    GoogleSignInAccount mSignedInAccount = null;

    public static GoogleGameSaveHelper getInstance() {
        if (mHelper == null) {
            mHelper = new GoogleGameSaveHelper();
        }
        return mHelper;
    }

    /**
     * Logs the failure with the API status code if the exception is an ApiException, and with
     * status 0 otherwise. Three known status codes get an extra log line. Nothing is sent to the
     * game.
     */
    private void handleException(Exception e, String details) {

        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }
        // The format arguments are details, status and the exception, and their order must match
        // the status_exception_error resource.
        String message = activity.getString(R.string.status_exception_error, details, status, e);

        Log.i(TAG, message);

         if (status == 26570) {
            Log.i(TAG, "Error: Snapshot not found");
        } else if (status == 26572) {
            Log.i(TAG, "Error: Snapshot contents unavailable");

        } else if (status == 26575) {
            Log.i(TAG, "Error: Snapshot folder unavailable");
        }
    }

    /**
     * Sign-in is judged only by the snapshots client, which onAccountChanged sets and
     * onDisconnected clears.
     */
    private boolean isSignedIn() {
        return (mSnapshotsClient != null);
    }

    /**
     * On failure, the client is cleared and any pending save or load is reported to the game as
     * failed.
     */
    private void onSilentSignInComplete(Task<GoogleSignInAccount> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "signInSilently(): success");
            onConnected(task.getResult());
        } else {
            Log.d(TAG, "signInSilently(): failure", task.getException());
            onDisconnected();
        }
    }

    /**
     * Static entry point for the game. Without a client, the load waits for the sign-in result
     * instead of running.
     */
    public static void load(){
        Log.d(TAG, "call load");
        if(getInstance().isSignedIn()){
            getInstance().loadFromSnapshot();
        }else{
            doAfterConnected = 2;
            getInstance().startSignInIntent();
        }
    }

    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
        mSnapshotsClient = Games.getSnapshotsClient(activity, googleSignInAccount);
        Log.d(TAG, "Sign-in successful!");
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // Reference comparison: the same account object skips rebuilding the client, while any
        // other object rebuilds it.
        if (mSignedInAccount != googleSignInAccount) {

            mSignedInAccount = googleSignInAccount;

            // update the clients
            onAccountChanged(googleSignInAccount);

        }
        // run the save or load that was waiting for the sign-in
        if(doAfterConnected == 1){
            saveSnapshot();
        }else if(doAfterConnected == 2){
            loadFromSnapshot();
        }
        // Reset after running, so a later reconnect doesn't repeat the action.
        doAfterConnected = 0 ;
    }

    private void onDisconnected() {

        Log.d(TAG, "onDisconnected()");

        // Clearing the client makes isSignedIn false, so the next save or load starts sign-in
        // again.
        mSnapshotsClient = null;

        if(doAfterConnected == 1){
            sendSystemEvent("GoogleGameDataSaveFail","login fail");

        }else if(doAfterConnected == 2){
            sendSystemEvent("GoogleGameDataLoadFail","login fail");

        }
        doAfterConnected = 0 ;
    }

    /**
     * Stores the string as UTF-8 bytes for the next write.
     */
    private void readSave(String dataStr){
        saveData = dataStr.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The data is stored before the sign-in check. A save deferred to sign-in writes this string
     * once connected, unless a later save replaces it first.
     */
    public static void save(String dataStr){
        Log.d(TAG, "call save data="+dataStr);
        getInstance().readSave(dataStr);
        if(getInstance().isSignedIn()){
            getInstance().saveSnapshot();
        }else{
            doAfterConnected = 1;
            getInstance().startSignInIntent();
        }
    }

    private void sendSystemEvent(String eventName, String arg1){
        // escape the argument so it stays inside the single-quoted JS string
        String eventArgs = arg1.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // eventName is inserted unescaped, and every caller passes a fixed literal. For example,
        // arg1 "it's" gives cc.systemEvent.emit('GoogleGameDataLoadFail','it\'s').
        String script = "cc.systemEvent.emit('" + eventName + "','" + eventArgs + "')";
        Log.d(TAG, "callback: " + script);
        // The script is evaluated on the Cocos GL thread rather than on the main thread, where
        // task listeners and activity callbacks run.
        Cocos2dxHelper.runOnGLThread(()-> Cocos2dxJavascriptJavaBridge.evalString(script));
    }


    /**
     * A failed wait is only logged. continueWithTask runs the open whatever the wait's outcome, so
     * the returned task reflects the open alone.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen() {
        // wait for any open/write snapshot operation to complete, then open.
        return SnapshotCoordinator.getInstance()
                .waitForClosed(SAVE_NAME)
                .addOnFailureListener(exception -> handleException(exception, "There was a problem waiting for the file to close!"))
                .continueWithTask(task -> SnapshotCoordinator.getInstance()
                        .open(mSnapshotsClient, SAVE_NAME, true, 3)
                        .addOnFailureListener(exception -> handleException(exception, activity.getString(R.string.error_opening_filename))));
    }

    /**
     * writeBytes replaces the snapshot contents with the whole saveData array, so a save
     * overwrites rather than merges. The description records the time of the write.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {

        String desc = "Modified data at: " + Calendar.getInstance().getTime();

        // Set the data payload for the snapshot.
        snapshot.getSnapshotContents().writeBytes(saveData);

        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription(desc)
                .build();

        // Commit the operation and automatically close contents.
        return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
    }

    public GoogleGameSaveHelper() {
    }

    /**
     * Must run before onResume, save or load, which use the activity and the sign-in client set
     * here. The app-folder Drive scope is requested on top of games sign-in because saved games
     * need it.
     */
    public void init(Activity activity) {
        this.activity = activity;
        // Create Google Sign In client with Drive Save support.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);

    }

    /**
     * Call onResume() in activity
     * */
    public void onResume() {
        // Each resume retries silent sign-in, which restores the snapshots client if an earlier
        // sign-in is still valid.
        signInSilently();
    }

    /** Begin loading of a snapshot.
     */
    void loadFromSnapshot() {
        // A failed open goes to the last listener, which tells the game to restart. The success
        // listener handles both a snapshot and a conflict.
        waitForClosedAndOpen()
                .addOnSuccessListener(result -> {

                    // getData is null when the open returned a conflict instead of a snapshot.
                    Snapshot snapshot = result.getData();

                    // if there is a conflict then resolve it, otherwise process snapshot.
                    if (snapshot == null) {
                        // No load event is sent on this branch, so the game gets neither success
                        // nor failure.
                        Log.w(TAG, "Conflict was not resolved automatically, waiting for user to resolve.");

                    } else {
                        try {

                            saveData = snapshot.getSnapshotContents().readFully();
                            Log.i(TAG, "Snapshot loaded.");
                            String loadSaveStr = new String(saveData);

                            sendSystemEvent("GoogleGameDataLoadSuccess",loadSaveStr);
                        } catch (IOException e) {
                            sendSystemEvent("GoogleGameDataLoadFail","Error while reading snapshot contents: " + e.getMessage());
                        }
                    }

                    // The snapshot is discarded rather than committed, because loading changes
                    // nothing.
                    SnapshotCoordinator.getInstance()
                            .discardAndClose(mSnapshotsClient, snapshot)
                            .addOnFailureListener(e -> handleException(e, "There was a problem discarding the snapshot!"));
                })
                .addOnFailureListener(e -> sendSystemEvent("GoogleGameDataLoadFail","please restart game"));
    }

    /**
     * Only the sign-in request code is handled. A successful result goes through onConnected and
     * runs any pending action. An ApiException logs its message, or the signin_other_error text
     * when the message is null or empty, then fails the pending action through onDisconnected.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                if (message == null || message.isEmpty()) {
                    message = activity.getString(R.string.signin_other_error);
                }
                Log.d(TAG, message);
                onDisconnected();
            }
        }
    }

    /**
     * Writes the current save data to the snapshot.
     */
    void saveSnapshot() {
        // A complete listener is used so that a failed open, a null result and a conflict each
        // send GoogleGameDataSaveFail with their own reason and stop before writing.
        waitForClosedAndOpen().addOnCompleteListener(task -> {
            SnapshotsClient.DataOrConflict<Snapshot> result = null;
            try {
                // getResult throws when the open task failed, which lands in the catch.
                result = task.getResult();
            }catch (Exception e){
                sendSystemEvent("GoogleGameDataSaveFail","please restart game");
                return;
            }
            
            if(result == null){
                sendSystemEvent("GoogleGameDataSaveFail","result null");
                return;
            }

            Snapshot snapshot = result.getData();

            if (snapshot == null) {
                sendSystemEvent("GoogleGameDataSaveFail","No snapshot available yet");
                return;
            }

            Log.d(TAG, "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());

            writeSnapshot(snapshot)
                .addOnCompleteListener(task2 -> {
                    if (task2.isSuccessful()) {
                        Log.i(TAG, "Snapshot saved!");
                        // The success event carries an empty argument.
                        sendSystemEvent("GoogleGameDataSaveSuccess","");

                    } else {

                        int status = 0;
                        String error = "error";
                        Exception e = task2.getException();
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            status = apiException.getStatusCode();
                        }

                         // The same three status codes as in handleException, here turned into the
                         // failure text sent to the game. Any other status keeps "error".
                         if (status == 26570) {
                            error = "Error: Snapshot not found";
                        } else if (status == 26572) {
                            error = "Error: Snapshot contents unavailable";

                        } else if (status == 26575) {
                            error = "Error: Snapshot folder unavailable";
                        }
                        sendSystemEvent("GoogleGameDataSaveFail",error);
                    }
                });
        });
    }

    /** Try to sign in without displaying dialogs to the user.
     * If the user has already signed in previously, it
     * will not show a dialog.
     * 
     */
    public void signInSilently() {
        Log.d(TAG, "signInSilently()");
        // The listener is bound to the activity, so it is removed if the activity stops before the
        // task completes.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                task -> onSilentSignInComplete(task));
    }

    /** Start a sign in activity.  To properly handle the result, call
     * onActivityResult from your Activity's onActivityResult function
     * 
     */
    public void startSignInIntent() {
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }
}
