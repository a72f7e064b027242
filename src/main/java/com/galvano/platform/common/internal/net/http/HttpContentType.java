/*
 * Two body encodings: form fields, or one JSON object.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpContentType {
    FORM_URL_ENCODED,
    JSON
}
