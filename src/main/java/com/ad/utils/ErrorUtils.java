package com.ad.utils;

import com.huawei.hms.ads.AdParam;

public class ErrorUtils {

    /**
     * A readable text for an AdParam.ErrorCode; any other code is named in the text.
     */
    public static String getErrorDescription(int errorCode) {
        // Codes 0 to 3 get their own text; any other code, for example 7, gives "Unknown error
        // code 7". Request reports carry this text as their error.
        switch (errorCode) {
            case AdParam.ErrorCode.INNER:
                return "Internal error";
            case AdParam.ErrorCode.INVALID_REQUEST:
                return "Invalid ad request";
            case AdParam.ErrorCode.NETWORK_ERROR:
                return "Network error";
            case AdParam.ErrorCode.NO_AD:
                return "No ad available";
            default:
                return "Unknown error code " + errorCode;
        }
    }
}
