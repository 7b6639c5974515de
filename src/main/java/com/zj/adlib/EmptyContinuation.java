/*
 * Shared no-op continuation: its context is the empty coroutine context, and resumeWith discards
 * whatever result it receives, so it can stand wherever a ResumeCallback is needed.
 */
package com.zj.adlib;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements ResumeCallback {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    public static final CoroutineContext context = EmptyCoroutineContext.INSTANCE;

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
    }
}
