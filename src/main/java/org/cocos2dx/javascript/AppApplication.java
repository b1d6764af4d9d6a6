package org.cocos2dx.javascript;

import android.app.Application;

import com.jallerio.ads.AppOpenManager;

/**
 * The game's Application (named in the manifest). It makes the one AppOpenManager of the process,
 * which registers itself here, so a relaunched AppActivity does not add another.
 */
public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new AppOpenManager(this);
    }
}
