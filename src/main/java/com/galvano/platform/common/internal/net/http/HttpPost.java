package com.galvano.platform.common.internal.net.http;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * POST with the parameters form-urlencoded, or as one JSON object when the JSON body is enabled;
 * the body is returned whatever the HTTP status.
 */
class HttpPost extends OKHttpTemplate {

	HttpPost(String url) {
		super(url);
	}

	@Override
	String getResponse() throws IOException {
		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null) {
			throw new IOException("Invalid url: " + url);
		}

		RequestBody body;
		if (bodyType == BodyType.JSON) {
			body = RequestBody.create(MediaType.parse(contentType), new JSONObject(parameters).toString());
		} else {
			FormEncodingBuilder form = new FormEncodingBuilder();
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				form.add(entry.getKey(), String.valueOf(entry.getValue()));
			}
			body = form.build();
		}

		return execute(new Request.Builder().url(httpUrl).post(body));
	}
}
