package com.zj.adlib;

import kotlin.coroutines.Continuation;

/**
 * A Kotlin continuation that takes any result: getContext() and resumeWith(Object).
 */
public interface ResumeCallback extends Continuation<Object> {
}
