/*
 * Creates the game's single activity: onCreate starts each SDK helper in turn, and later lifecycle
 * events are handed to the save-game helper. SDKWrapper takes the context first, so helpers built
 * afterwards can read it from there.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jallerio.JsBridge;
import com.jallerio.ads.WhitedotAds;
import com.jallerio.bugly.BuglyAgent;
import com.jallerio.channel.ChannelManager;
import com.jallerio.gameanalytics.GameAnalyticsHelper;
import com.jallerio.gms.savegame.GoogleGameSaveHelper;

/**
 * The game's activity (the Cocos template's class, here without the engine). It starts every SDK
 * part the game's JS calls into.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);
        JsBridge.ac = this;
        ChannelManager.getInstance().init(this);
        GameAnalyticsHelper.init(this);
        // The channel id comes from ChannelManager, which is initialized two lines above.
        BuglyAgent.initSDK(this, "BUGLY_APP_ID_PLACEHOLDER", ChannelManager.getChannelId());
        WhitedotAds.getInstance().init(this);
        GoogleGameSaveHelper.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, on every return to the foreground, including the first one
        // after onCreate.
        GoogleGameSaveHelper.getInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on unchanged, whatever its request code.
        GoogleGameSaveHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
