/*
 * Holds the settings of one HTTP request: URL, method, content type, parameters, headers and a
 * JSON-body flag. The nested Builder collects them through chained calls, and build() hands the
 * builder to the constructor. Subclasses reuse the Builder and override build() to return their
 * own type.
 */
package com.galvano.platform.common.internal.net.http;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractRequest {
    private String url;
    private HttpContentType contentType;
    private HttpMethod method;
    private Map<String, Object> parameters;
    private boolean enableJsonBody;
    private Map<String, String> headers;

    /**
     * Assigns the builder's map references rather than copying them. Later addParameters or
     * addHeader calls on the same builder therefore also change a request already built from it.
     */
    protected AbstractRequest(Builder builder) {
        url = builder.url;
        method= builder.method;
        parameters = builder.parameters;
        enableJsonBody = builder.enableJsonBody;
        contentType = builder.contentType;
        headers = builder.headers;
    }

    public String getUrl() {
        return url;
    }

    public HttpContentType getContentType() {
        return contentType;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public boolean enableJsonBody() {
        return enableJsonBody;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private final String url;
        /**
         * Defaults used when no setter is called: form URL encoded content, GET, empty parameter
         * and header maps, and no JSON body.
         */
        private HttpContentType contentType = HttpContentType.FORM_URL_ENCODED;
        private HttpMethod method = HttpMethod.GET;
        private Map<String, Object> parameters = new HashMap<>();
        private boolean enableJsonBody = false;
        private Map<String, String> headers = new HashMap<>();

        public Builder(String url) {
            this.url = url;
        }

        public Builder contentType(HttpContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder addParameters(String name, Object value) {
            // Putting a name that is already present replaces its earlier value.
            this.parameters.put(name, value);
            return this;
        }

        public Builder addParameters(Map<String, Object> parameters) {
            // Merges into the current map. On a key clash the incoming value wins.
            this.parameters.putAll(parameters);
            return this;
        }

        public Builder addHeader(String name, String value) {
            this.headers.put(name, value);
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        /**
         * Unlike addParameters, this replaces the whole parameter map and drops anything added
         * before. If the conversion throws, the earlier map is kept unchanged.
         */
        public Builder params(JSONObject params) {
            try {
                this.parameters = JsonHelper.toMap(params);
            } catch (JSONException ignore) {
            }
            return this;
        }

        public Builder enableJsonBody(boolean enable) {
            this.enableJsonBody = enable;
            return this;
        }

        public AbstractRequest build() {
            return new AbstractRequest(this);
        }
    }
}
