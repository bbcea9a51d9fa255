/*
 * Parses the answer once, in the constructor, and keeps the raw text together with the code and
 * msg values read from it.
 */
package com.welbetec.gaeagame.lib.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer: its text, and its "code" and "msg" fields.
 */
public class GaeaResponse {
    private final String responseString;
    private final int code;
    private final String messageCN;

    /**
     * @throws JSONException when the answer is not a JSON object
     */
    public GaeaResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        responseString = response;
        // optInt and optString do not throw on missing fields: a missing code becomes 0, and a
        // missing msg gets optString's default.
        code = json.optInt("code");
        messageCN = json.optString("msg");
    }

    public String getResponseString() {
        return responseString;
    }

    public int getCode() {
        return code;
    }

    public String getMessageCN() {
        return messageCN;
    }
}
