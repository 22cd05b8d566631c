package com.velvonex.usercenter.api;

import android.content.Intent;

/**
 * Hands activity results on to the callbacks registered for their request codes.
 */
public interface CallbackManager {

    /**
     * Returns true only when a callback is registered for the request code. That callback has then
     * been called with the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
