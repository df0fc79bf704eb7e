/*
 * Stand-in for the outside crash-report SDK: a reentrant lock whose acquire hands back a
 * LockGuard; closing the guard releases the lock, so callers hold it with use {}.
 */
package com.tencent.bugly.proguard

import java.io.Closeable
import java.util.concurrent.locks.ReentrantLock

class ScopedLock {
    private val lock = ReentrantLock()

    fun acquire(): LockGuard {
        lock.lock()
        return LockGuard(lock)
    }
}

class LockGuard(private val lock: ReentrantLock) : Closeable {
    override fun close() = lock.unlock()
}
