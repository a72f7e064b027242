/*
 * The two HTTP verbs a request builder can be given.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpMethod {
    GET,
    POST
}
