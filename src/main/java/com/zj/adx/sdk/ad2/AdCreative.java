/*
 * Carries the pick weight of one bid, read through getWeight or the public field.
 */
package com.zj.adx.sdk.ad2;

/**
 * One bid of a slot.
 */
public class AdCreative {

    /**
     * Share of the slot's picks; 0 is never picked.
     */
    public int weight;

    public int getWeight() {
        return weight;
    }
}
