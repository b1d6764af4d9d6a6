package com.jallerio.bfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsWithTheManifestAndResources() {
        ActivityController<AppActivity> app = AppStart.start();
        AppStart.js().forEach(script -> System.out.println("JS: " + script));

        assertTrue(app.get().getWindow().getDecorView().hasWindowFocus() || !app.get().isFinishing());
        assertEquals("com.jallerio.bfg", app.get().getPackageName());
        assertTrue(app.get().getString(R.string.status_exception_error, "Open", 4, "e").startsWith("Open (status 4)"));
        assertTrue(AppStart.js().contains("cc.systemEvent.emit('WhitedotAdsCallback','VIDEO_EVENT_LOAD_SUCCESS','1')"));
    }
}
