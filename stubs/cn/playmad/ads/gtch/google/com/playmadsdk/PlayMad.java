// Stand-in for the PlayMad analytics partner SDK: keeps the calls made.
package cn.playmad.ads.gtch.google.com.playmadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayMad {

    /**
     * Each call made, in order, e.g. "init", "sendOpenEvent", "sendSignupEvent(register,1)".
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static final PlayMad sInstance = new PlayMad();

    private PlayMad() {
    }

    public static PlayMad getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        CALLS.add("init");
    }

    public void sendOpenEvent() {
        CALLS.add("sendOpenEvent");
    }

    public void sendSignupEvent(String label, int value) {
        CALLS.add("sendSignupEvent(" + label + "," + value + ")");
    }
}
