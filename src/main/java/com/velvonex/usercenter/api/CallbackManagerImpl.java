/*
 * Keeps one callback per request code and routes each activity result to the callback registered
 * for its code.
 */
package com.velvonex.usercenter.api;

import android.content.Intent;

import com.velvonex.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    private Map<Integer, Callback> mCallbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        // Registering again under the same code replaces the earlier callback.
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            // Unknown codes return false so the caller can pass the result on elsewhere.
            return false;
        }
        LogUtil.d("CallbackManagerImpl onActivityResult requestCode = " + requestCode);
        callback.onActivityResult(resultCode, data);
        return true;
    }

    public enum RequestCodeOffset {
        Logout;

        private static final int OFFSET = 0xface;

        public int toRequestCode() {
            // Logout has ordinal 0, so its code is 0xface; a constant added after it would get
            // 0xface + 1.
            return OFFSET + ordinal();
        }
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }
}
