/*
 * Callback that receives one JoypleResult carrying a value of type T.
 */
package com.galvano.platform.common.core;

public interface IJoypleResultCallback<T> {
    public void onResult(JoypleResult<T> result);
}
