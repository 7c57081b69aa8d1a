/*
 * Keeps the three values of a PayTask result map and scans the result string, split on '&', for
 * result_code and auth_code. A null map leaves every field null, and a null result leaves both
 * parsed codes null.
 */
package com.pridanix.alipay;

import java.util.Map;

/**
 * The answer of Alipay's PayTask: resultStatus, result and memo, with result_code and
 * auth_code taken out of the result string.
 */
public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    public AlipayResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result == null) {
            return;
        }
        // Pairs without '=' are skipped, and a key that appears twice keeps its last value.
        for (String pair : result.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            // Only the first '=' splits a pair, so the value may itself contain '='.
            String value = pair.substring(equals + 1);
            // With removeBrackets, one pair of surrounding double quotes is cut: "abc" with its
            // quotes becomes abc, and a pair of quotes alone becomes empty. A single quote
            // character is kept as it is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, equals);
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
