/*
 * Decides from the semicolon-separated string returned by the pay call whether payment succeeded:
 * resultStatus must be {9000}, the success pair inside the result value must be true, and the RSA
 * signature over that value must verify against the shared public key. Each helper parses the
 * string again, and parse errors give null or 0, which count as failure.
 */
package com.dangdang.pay.ali;

import org.json.JSONObject;

public class ResultChecker {
    private String payResult;

    public ResultChecker(String payResult) {
        this.payResult = payResult;
    }

    private String getSuccessFlag() {
        try {
            String result = BaseHelper.parseKeyValues(this.payResult, ";").getString("result");
            // Drops the first and last character wrapped around the result value before splitting
            // it on '&'.
            int end = result.length() - 1;
            String newResult = result.substring(1, end);
            JSONObject object = BaseHelper.parseKeyValues(newResult, "&");
            String success = object.getString("success").replace("\"", "");
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final boolean isPaySuccess() {
        String success = getSuccessFlag();
        String status = getResultStatus();
        if (( success != null)
                && ( status != null)
                && ( success.equalsIgnoreCase("true"))
                && ( verifySign() == 2)
                && ( status.equalsIgnoreCase("{9000}"))) {
            return true;
        }
        return false;
    }

    // 0: result could not be parsed, 1: RSA signature mismatch or unsupported sign type, 2: signature accepted
    private int verifySign() {
        try {
            String strResult = BaseHelper.parseKeyValues(this.payResult, ";").getString("result");
            int len = strResult.length() - 1;
            String newStrResult = strResult.substring(1, len);
            // The signed text is everything before "&sign_type="; without that marker indexOf
            // returns -1, substring throws and the method returns 0.
            strResult = newStrResult.substring(0, newStrResult.indexOf("&sign_type="));
            JSONObject object = BaseHelper.parseKeyValues(newStrResult, "&");

            String signType = object.getString("sign_type").replace("\"", "");
            String sign = object.getString("sign").replace("\"", "");
            PartnerConfig pc = PartnerConfig.getInstance();
            if (signType.equalsIgnoreCase("RSA")) {
                Rsa.verify(strResult, sign, pc.getPublicKey());
                if (!Rsa.verify(strResult, sign, pc.getPublicKey())) {
                    return 1;
                }
                return 2;
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String getResultStatus() {
        try {
            // The null fallback makes a missing resultStatus come back as null, which isPaySuccess
            // treats as failure.
            String str = BaseHelper.parseKeyValues(this.payResult, ";").optString("resultStatus", null);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
