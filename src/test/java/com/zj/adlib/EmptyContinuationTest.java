/*
 * Starts a coroutine with EmptyContinuation.INSTANCE as its completion and checks that the block
 * runs in EmptyCoroutineContext, which is therefore the context that completion supplies.
 */
package com.zj.adlib;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

public class EmptyContinuationTest {

    @Test
    public void completesACoroutineRunInTheEmptyContext() {
        AtomicReference<CoroutineContext> seen = new AtomicReference<>();
        // The block returns at once without suspending and records the context it was given.
        Function1<Continuation<? super Object>, Object> block = continuation -> {
            seen.set(continuation.getContext());
            return "done";
        };
        // Kotlin hands the block's result to the completion's resumeWith, which takes it quietly.
        ContinuationKt.startCoroutine(block, EmptyContinuation.INSTANCE);
        assertSame(EmptyCoroutineContext.INSTANCE, seen.get());
    }
}
