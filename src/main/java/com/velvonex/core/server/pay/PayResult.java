/*
 * Splits a raw result string of the form resultStatus={...};result={...};memo={...} into three
 * fields and removes the outer braces. Fields absent from the string stay null, and all of them
 * stay null for an empty input.
 */
package com.velvonex.core.server.pay;

import android.text.TextUtils;

/**
 * 解析支付宝同步返回的结果：resultStatus={...};result={...};memo={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // 只在下一个字段名前切分，result里的JSON可以含有分号
        for (String part : rawResult.split(";(?=(resultStatus|result|memo)=)")) {
            // Parts that start with no known key are ignored. "resultStatus=" does not match
            // "result=" because their seventh characters differ.
            if (part.startsWith("resultStatus=")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result=")) {
                result = getValue(part, "result");
            } else if (part.startsWith("memo=")) {
                memo = getValue(part, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        // Skips the key and the "=". Example: "memo={m}" gives "{m}", which then becomes "m".
        String value = content.substring(key.length() + 1);
        // Braces are removed only when both are present; a bare value is returned unchanged.
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
