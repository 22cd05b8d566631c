// Stand-in for React Native's com.facebook.react.bridge.ReactContext (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * No JS runs here: getJSModule gives an event emitter that keeps every emitted event, in order,
 * for whoever plays the JS side (getEmittedEvents).
 */
public class ReactContext extends ContextWrapper {

    /**
     * One event sent to JS through RCTDeviceEventEmitter.emit.
     */
    public static class EmittedEvent {
        public final String name;
        public final Object data;

        EmittedEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + "=" + data;
        }
    }

    private final List<EmittedEvent> mEmittedEvents = Collections.synchronizedList(new ArrayList<EmittedEvent>());
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, @Nullable Object data) {
                    mEmittedEvents.add(new EmittedEvent(eventName, data));
                }
            };
    private WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Only the event emitter is known; the real context hands out any registered JS module.
        if (!jsInterface.isInstance(mEventEmitter)) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(mEventEmitter);
    }

    /**
     * The events emitted so far, oldest first.
     */
    public List<EmittedEvent> getEmittedEvents() {
        synchronized (mEmittedEvents) {
            return new ArrayList<>(mEmittedEvents);
        }
    }

    public void setCurrentActivity(@Nullable Activity activity) {
        mCurrentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }
}
