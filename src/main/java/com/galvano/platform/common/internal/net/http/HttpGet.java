package com.galvano.platform.common.internal.net.http;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Map;

/**
 * GET with the parameters appended to the url's query string; the body is returned whatever the
 * HTTP status.
 */
class HttpGet extends OKHttpTemplate {

	HttpGet(String url) {
		super(url);
	}

	@Override
	String getResponse() throws IOException {
		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null) {
			throw new IOException("Invalid url: " + url);
		}

		HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
		}

		return execute(new Request.Builder().url(urlBuilder.build()).get());
	}
}
