package com.zenvetec.jetscan;

import android.content.pm.ResolveInfo;

/**
 * A share target with the weight its share history gives it; the natural order puts the heaviest
 * first.
 */
public final class WeightedResolveInfo implements Comparable<WeightedResolveInfo> {
    public final ResolveInfo resolveInfo;
    public float weight;

    public WeightedResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(WeightedResolveInfo another) {
        return Float.compare(another.weight, weight);
    }
}
