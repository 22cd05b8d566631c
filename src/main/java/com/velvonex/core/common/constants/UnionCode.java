/*
 * Holds shared constants: one-shot statistics flags and a broadcast action name derived from the
 * app's package.
 */
package com.velvonex.core.common.constants;

import android.content.Context;

public class UnionCode {

    /**
     * 进程内只上报一次的统计事件的标记，上报后置为 true。
     */
    public static class VariableCode {
        /**
         * Static and non-final, so the flags return to false only when the process restarts.
         */
        public static boolean sIsFirstOpenLogin = false;
        public static boolean sIsFirstSecondOpenLogin = false;
        public static boolean sIsFirstOpenAccountRegister = false;
        public static boolean sIsFirstSecondOpenAccountRegister = false;
    }

    public static class IntentParam {
        /**
         * 用户中心刷新的广播 action
         */
        public static String getUserCenterUpdate(Context context) {
            // For example, package com.example.game gives com.example.game.usercenter.update.
            return context.getPackageName() + ".usercenter.update";
        }
    }
}
