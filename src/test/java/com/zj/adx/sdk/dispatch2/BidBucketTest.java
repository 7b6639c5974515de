/*
 * Checks that BidBucket sums the weight of the AdCreative bids it gathers and maps direction codes
 * to priorities.
 */
package com.zj.adx.sdk.dispatch2;

import static org.junit.Assert.assertEquals;

import com.zj.adx.sdk.ad2.AdCreative;

import org.junit.Test;

import java.util.Map;

public class BidBucketTest {

    /**
     * Builds a bare AdCreative that carries only a weight.
     */
    static AdCreative bid(int weight) {
        AdCreative creative = new AdCreative();
        creative.weight = weight;
        return creative;
    }

    @Test
    public void addedBidsSumTheirWeightsAndUnknownDirectionsHavePriorityZero() {
        // The priority map holds only direction 1 → 5, so direction 2 is absent and gets priority
        // 0.
        BidBucket bucket = new BidBucket(true, Map.of(1, 5));
        bucket.addBid(bid(2));
        bucket.addBid(bid(3));
        assertEquals(5, bucket.getTotalWeight());
        assertEquals(2, bucket.getBids().size());
        assertEquals(5, bucket.getPriority(1));
        assertEquals(0, bucket.getPriority(2));
    }
}
