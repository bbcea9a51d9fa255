/*
 * Collects name-value pairs in order and turns them into a url-encoded form body.
 */
package com.ralbelio.gameplus.upgradeutil.http;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.apache.http.NameValuePair;

/**
 * The form fields of a request, sent url-encoded.
 */
public class RequestParams {
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addBodyParameter(List<NameValuePair> params) {
		bodyParams.addAll(params);
	}

	public FormBody toFormBody() {
		FormBody.Builder builder = new FormBody.Builder();
		for (NameValuePair pair : bodyParams) {
			// A null value is sent as an empty field, and duplicate names become separate fields.
			builder.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
		}
		return builder.build();
	}
}
