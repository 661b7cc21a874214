package com.miravio.ifpomarket.rest;

import org.json.JSONArray;

/**
 * Posts the first JSON object of a list to the send-OTP endpoint and returns the body text, or
 * "Error".
 */
public class RESTSendOtp {

    public static String execute(String url, JSONArray postDataParams) {
        return RESTSignInTask.post(url + "/resources/SendOTPClientFreeApp", postDataParams, "RESTSendOtp");
    }
}
