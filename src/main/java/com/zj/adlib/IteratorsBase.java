package com.zj.adlib;

/**
 * Base of the static iterator helpers.
 */
public abstract class IteratorsBase {
}
