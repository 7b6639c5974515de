/*
 * Gathers bids into one group with a running weight total, a concurrency flag and a map from
 * direction to priority. addBid adds each bid's weight to totalWeight as it appends the bid.
 */
package com.zj.adx.sdk.dispatch2;

import com.zj.adx.sdk.ad2.AdCreative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BidBucket {

    public List<AdCreative> bids;
    public Map<Integer, Integer> priorities;
    public int totalWeight = 0;
    public boolean concurrent;

    /**
     * A direction that is not in the map has priority 0.
     */
    public int getPriority(int direction) {
        Integer priority = priorities.get(direction);
        if (priority == null) {
            return 0;
        }
        return priority;
    }

    public int getTotalWeight() {
        return this.totalWeight;
    }

    public boolean isConcurrent() {
        return this.concurrent;
    }

    public boolean isEmpty() {
        return bids.isEmpty();
    }

    public BidBucket(boolean concurrent, Map<Integer, Integer> priorities) {
        this.concurrent = concurrent;
        this.priorities = priorities;
        bids = new ArrayList<>();
    }

    public BidBucket() {
        // Not concurrent, and with an empty map, so every direction has priority 0.
        this(false, Collections.emptyMap());
    }

    public List<AdCreative> getBids() {
        return bids;
    }

    public void addBid(AdCreative bid) {
        totalWeight += bid.getWeight();
        bids.add(bid);
    }
}
