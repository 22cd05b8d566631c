// Stand-in for Tencent GDT's com.qq.e.track.GDTTracker (ad conversion tracker): keeps the calls made.
package com.qq.e.track;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTTracker {

    /**
     * Each call made, in order, e.g. "init(ANDROID)", "activateApp".
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String channel) {
        CALLS.add("init(" + channel + ")");
    }

    public static void activateApp(Context context) {
        CALLS.add("activateApp");
    }
}
