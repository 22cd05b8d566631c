/*
 * Implements the analytics partner contract with the PlayMad tracker. On app open it initialises
 * the shared PlayMad instance with the context before sending the open event. On registration it
 * sends a sign-up event.
 */
package com.velvonex.core.common.analysis;

import android.content.Context;

import cn.playmad.ads.gtch.google.com.playmadsdk.PlayMad;

import com.velvonex.core.utils.LogUtil;

public class GooglePartners implements IAnalysisPartners {

    @Override
    public void active(Context context) {
        PlayMad playMad = PlayMad.getInstance();
        playMad.init(context);
        playMad.sendOpenEvent();
        LogUtil.d("GooglePartners:active");
    }

    @Override
    public void register() {
        PlayMad.getInstance().sendSignupEvent("register", 1);
        LogUtil.d("GooglePartners:register");
    }
}
