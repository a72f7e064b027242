package com.galvano.platform.common.core;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pools of the SDK, one per thread type. A pool is made on first use and made again
 * when used after shutdown. Its threads are daemons, so they never keep the host process alive.
 */
public class JoypleThreadManager {

    public enum EThreadType {
        DEFAULT
    }

    private static final class JoypleThreadManagerHolder {
        static final JoypleThreadManager INSTANCE = new JoypleThreadManager();
    }

    public static JoypleThreadManager GetInstance() {
        return JoypleThreadManagerHolder.INSTANCE;
    }

    private final Map<EThreadType, ExecutorService> mPools = new EnumMap<>(EThreadType.class);

    public synchronized void execute(final EThreadType type, Runnable runnable) {
        ExecutorService pool = mPools.get(type);
        if (pool == null) {
            pool = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "Joyple-" + type.name());
                thread.setDaemon(true);
                return thread;
            });
            mPools.put(type, pool);
        }
        pool.execute(runnable);
    }

    /**
     * Tasks already handed over still run; the pools are dropped.
     */
    public synchronized void shutdown() {
        for (ExecutorService pool : mPools.values()) {
            pool.shutdown();
        }
        mPools.clear();
    }
}
