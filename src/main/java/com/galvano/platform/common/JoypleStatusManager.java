/*
 * Passes each status to every registered callback, in the order the callbacks were added, on the
 * thread that calls notityStatus. The list is copy-on-write, so callbacks may be added while a
 * notification is running.
 */
package com.galvano.platform.common;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every SDK status change to all registered callbacks, in the order they were added.
 */
public class JoypleStatusManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleStatusManager.class);

    /**
     * Only one status exists so far.
     */
    public enum Status {
        BILLING_GOOGLE_PENDING_SUCCESS
    }

    public interface IStatusCallback {
        void notityStatus(Status status);
    }

    private static final class JoypleStatusManagerHolder {
        static final JoypleStatusManager INSTANCE = new JoypleStatusManager();
    }

    public static JoypleStatusManager GetInstance() {
        return JoypleStatusManagerHolder.INSTANCE;
    }

    /**
     * Iteration walks a snapshot of the list, so a callback added during notityStatus causes no
     * ConcurrentModificationException and is called only from the next notification on.
     */
    private final List<IStatusCallback> mStatusCallbacks = new CopyOnWriteArrayList<>();

    /**
     * There is no duplicate check, so a callback added twice is called twice.
     */
    public void addStatusCallback(IStatusCallback callback) {
        mStatusCallbacks.add(callback);
    }

    public void notityStatus(Status status) {
        JoypleLogger.d(TAG + "notityStatus : %s", status);
        for (IStatusCallback callback : mStatusCallbacks) {
            callback.notityStatus(status);
        }
    }
}
