package com.zenvetec.jetscan;

import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link IntentListCallback} that ranks resolved share targets.
 */
final class ShareTargetRanker implements IntentListCallback {
    final ShareHistory activityInfo;
    /** Cache of packageName -> WeightedResolveInfo for fast access when weighting. */
    private final Map rankCache;

    /**
     * Ranks resolved share targets by weight from share history. The cache is reused and cleared
     * on each call.
     */
    ShareTargetRanker(ShareHistory activityInfo_) {
        this.activityInfo = activityInfo_;
        this.rankCache = new HashMap();
    }

    @Override
    public void deliverResult(Intent share, List resolved, List history) {
        Map packageNameMap = this.rankCache;
        packageNameMap.clear();

        int arraySize = resolved.size();
        // Every weight is reset to 0 so packages absent from history sort by weight 0.
        for (int i = 0; i < arraySize; ++i) {
            WeightedResolveInfo weightedInfo = (WeightedResolveInfo) resolved.get(i);
            weightedInfo.weight = 0.0f;
            // Keyed by package name. Several activities from one package collapse to the last one
            // seen.
            packageNameMap.put(weightedInfo.resolveInfo.activityInfo.packageName, weightedInfo);
        }

        float curWeight = 1.0f;

        // Go through the history in backwards order (to make sure more recent have more weight)
        for (int i = history.size() - 1; i >= 0; --i) {
            ComponentTimeWeight item = (ComponentTimeWeight) history.get(i);

            // Get the ResolveInfo corresponding to this package.
            WeightedResolveInfo info = (WeightedResolveInfo) packageNameMap.get(item.activity.getPackageName());
            if (info != null) {
                // And increase its weight.
                info.weight += curWeight * item.weight;
                // More recent items should count much more than less recent ones.
                curWeight *= 0.95f;
            }
        }

        // Relies on WeightedResolveInfo's natural ordering, and sorts the caller's list in place.
        Collections.sort(resolved);
    }
}
