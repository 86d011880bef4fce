/*
 * An immutable value that pairs a component name with a time and a float weight. It compares and
 * hashes by all three fields, so equal instances collapse in sets and maps.
 */
package com.zenvetec.jetscan;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
    public final ComponentName activity;
    public final long time;
    public final float weight;
    public ComponentTimeWeight(ComponentName pActivity, long pTime, float pWeight) {
        this.activity = pActivity;
        this.time = pTime;
        this.weight = pWeight;
    }

    /**
     * Parses the flattened package/class form; an unparsable string yields a null activity, which
     * equals and hashCode allow.
     */
    public ComponentTimeWeight(String compStr, long pTime, float pWeight){
        this(ComponentName.unflattenFromString(compStr), pTime, pWeight);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        final ComponentTimeWeight other = (ComponentTimeWeight) o;
        if (activity == null) {
            if (other.activity != null)
                return false;
        } else if (!activity.equals(other.activity))
            return false;
        if (time != other.time)
            return false;
        // Comparing bit patterns makes NaN equal to itself and 0.0f differ from -0.0f, matching
        // hashCode.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((activity == null) ? 0 : activity.hashCode());
        // Folds the 64-bit time into 32 bits by XORing its halves.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("; activity:").append(activity);
        sb.append("; time:").append(time);
        // BigDecimal prints the exact binary value, e.g. 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(weight));
        sb.append("]");
        return sb.toString();
    }
}
