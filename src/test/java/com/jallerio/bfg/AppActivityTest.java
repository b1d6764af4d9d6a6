package com.jallerio.bfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(ManifestProvidersTestRunner.class)
/**
 * The app's start as a device runs it (manifest providers too): AppActivity created, started and
 * resumed, then the main looper run. It prints what the game's JS heard.
 */
public class AppActivityTest {

    @Test
    public void startsWithTheManifestAndResources() {
        ActivityController<AppActivity> app = AppStart.start();
        AppStart.js().forEach(script -> System.out.println("JS: " + script));

        assertTrue(app.get().isResumed());
        assertEquals("com.jallerio.bfg", app.get().getPackageName());
        assertTrue(app.get().getString(R.string.status_exception_error, "Open", 4, "e").startsWith("Open (status 4)"));
        assertTrue(AppStart.js().contains("cc.systemEvent.emit('WhitedotAdsCallback','VIDEO_EVENT_LOAD_SUCCESS','1')"));
    }
}
