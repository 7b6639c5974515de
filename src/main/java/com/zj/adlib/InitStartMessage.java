/*
 * Supplies the init-start text on demand: each get() asks AdapterProxy again, so no text is cached
 * here.
 */
package com.zj.adlib;

import com.velrilio.adscope.AdapterProxy;

import java.util.function.Supplier;

/**
 * The message that AdapterProxy logs when network init starts.
 */
public final class InitStartMessage implements Supplier<String> {

    @Override
    public String get() {
        return AdapterProxy.getInitStartMessage();
    }
}
