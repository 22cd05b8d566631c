// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its values in a plain list.
 */
public class WritableNativeArray implements WritableArray {

    private final List<ReadableMap> mList = new ArrayList<>();

    @Override
    public void pushMap(WritableMap map) {
        mList.add(map);
    }

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return mList.get(index);
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}
