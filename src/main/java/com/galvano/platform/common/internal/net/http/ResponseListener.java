package com.galvano.platform.common.internal.net.http;

/**
 * Receives the parsed answer of a request, or the transport/parse failure.
 */
public interface ResponseListener<T> {
    void onComplete(T response);

    void onException(OkHttpException e);
}
