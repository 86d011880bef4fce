/*
 * Holds one row of the share list: the resolved activity, its label, an optional subtitle, an
 * optional explicit intent, and an icon that ShareTargetAdapter loads on first display and then
 * reuses.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

final class ShareTarget {

    final ShareDialog outer;
    ResolveInfo info;
    CharSequence label;
    CharSequence summary;
    Drawable icon;
    Intent intent;

    ShareTarget(ShareDialog outer, ResolveInfo info, CharSequence label, CharSequence summary, Intent intent) {
	this.outer = outer;
	this.info = info;
        this.label = label;
        this.summary = summary;
	this.intent = intent; // null for targets resolved from the base intent
    }
}
