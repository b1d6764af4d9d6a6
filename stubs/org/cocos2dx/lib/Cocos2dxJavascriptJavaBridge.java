/*
 * Stand-in for the Cocos engine's JS bridge (no JS engine in this build): it logs each script and
 * keeps it in SCRIPTS, in the order given.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

    public static int evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", "evalString: " + script);
        SCRIPTS.add(script);
        return 1;
    }
}
