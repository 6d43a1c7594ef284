package com.fenvato.vo;

import org.json.JSONObject;

/**
 * A successful server reply handed to a screen's updateUI: the request's message code and the
 * reply's ret_data object (or the whole reply when ret_data is not an object).
 */
public class JsonMsg {
    /**
     * The message code of the request this reply answers.
     */
    public int what;
    public JSONObject jsonData;
}
