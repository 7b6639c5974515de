/*
 * Collects named float samples into per-name Counter objects, but only while enabled is true. It
 * also keeps a set of views and a comparator that ranks name/value pairs by value, largest first.
 */
package com.zj.adlib;

import androidx.collection.ArraySet;
import androidx.core.util.Pair;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MetricsTracker {
    public boolean enabled = false;
    public final Set views = new ArraySet();
    public final Map<String, Counter> counters = new HashMap();
    // Orders pairs by their value, largest first
    public final Comparator<Pair<String, Float>> valueOrdering = new Comparator<Pair<String, Float>>() {
        // Example: (a, 2.0) against (b, 5.0) returns 1, so b sorts before a; equal values return 0
        // and keep their relative order in a stable sort.
        public int comparePairs(Pair<String, Float> left, Pair<String, Float> right) {
            float leftValue = left.second;
            float rightValue = right.second;
            if (rightValue > leftValue) {
                return 1;
            }
            if (leftValue > rightValue) {
                return -1;
            }
            return 0;
        }

        @Override
        public int compare(Pair<String, Float> o1, Pair<String, Float> o2) {
            return comparePairs(o1, o2);
        }
    };

    public MetricsTracker() {
    }

    /**
     * While disabled, samples are dropped entirely; the first sample for a name creates its
     * Counter lazily, and later samples add to it.
     */
    public void record(String name, float value) {
        if (this.enabled) {
            Counter counter = this.counters.get(name);
            if (counter == null) {
                counter = new Counter();
                this.counters.put(name, counter);
            }

            counter.add(value);
            if (name.equals("__container")) {
                Iterator iterator = this.views.iterator();
                if (iterator.hasNext()) {
                    ViewHelper.attach(iterator.next());
                    throw null;
                }
            }
        }

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
