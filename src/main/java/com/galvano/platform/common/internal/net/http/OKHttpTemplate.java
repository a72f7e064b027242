/*
 * Base for HTTP calls made with OkHttp. Each instance owns a client set up with a TLS socket
 * factory, plus a URL, a parameter map, headers and a body type. Subclasses implement getResponse.
 * execute applies the stored headers to a request builder, sends the call synchronously and
 * returns the body text. Headers, parameters or the body type set after a call is sent affect only
 * later calls.
 */
package com.galvano.platform.common.internal.net.http;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public abstract class OKHttpTemplate {
	enum BodyType {
		NORMAL,
		JSON
	}

	static final String BASE_CONTENT_TYPE = "application/x-www-form-urlencoded";
	protected String contentType = BASE_CONTENT_TYPE;
	/**
	 * Stays NORMAL until enableJsonBody switches it to JSON. Nothing here switches it back.
	 */
	protected BodyType bodyType = BodyType.NORMAL;
	protected OkHttpClient client;
	protected Map<String, Object> parameters;
	protected Map<String, String> headers = new HashMap<>();
	protected String url;

	OKHttpTemplate() {
		client = new OkHttpClient();
		parameters = new HashMap<>();

		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// Null key managers, trust managers and random source make the context use the
			// platform's defaults.
			sslContext.init(null, null, null);
		}
		catch (GeneralSecurityException e) {
			throw new AssertionError(); // The system has no TLS. Just give up.
		}

		client.setSslSocketFactory(sslContext.getSocketFactory());
	}

	OKHttpTemplate(String url) {
		this.client = new OkHttpClient();
		this.parameters = new HashMap<>();
		this.url = url;

		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
		}
		catch (GeneralSecurityException e) {
			throw new AssertionError(); // The system has no TLS. Just give up.
		}

		client.setSslSocketFactory(sslContext.getSocketFactory());
	}

	/**
	 * Keeps the caller's map itself, so addParameter writes into that same map.
	 */
	OKHttpTemplate(String url, Map<String, Object> parameters) {
		this.client = new OkHttpClient();
		this.url = url;
		this.parameters = parameters;

		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
		}
		catch (GeneralSecurityException e) {
			throw new AssertionError(); // The system has no TLS. Just give up.
		}

		client.setSslSocketFactory(sslContext.getSocketFactory());
	}

	void setContentType(String type) {
		contentType = type;
	}

	void addParameter(String key, Object value) {
		parameters.put(key, value);
	}

	void addHeader(String key, String value) {
		headers.put(key, value);
	}

	abstract String getResponse() throws IOException;

	/**
	 * Sends the request with the headers and returns the body whatever the HTTP status.
	 */
	String execute(Request.Builder builder) throws IOException {
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			builder.header(entry.getKey(), entry.getValue());
		}
		// Blocks the calling thread and reads the whole body into memory. header() replaces any
		// value already set under the same name on the builder.
		return client.newCall(builder.build()).execute().body().string();
	}

	void enableJsonBody() {
		bodyType = BodyType.JSON;
	}
}
