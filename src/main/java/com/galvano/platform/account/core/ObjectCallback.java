package com.galvano.platform.account.core;

import com.galvano.platform.account.net.Response;

/**
 * Hears an account request whose result is read into an object (JoypleAccountAPI.getAbstractRequest),
 * on the main thread.
 */
public abstract class ObjectCallback<T> {

    public abstract void onComplete(T object, Response response);

    public abstract void onError(Response response);
}
