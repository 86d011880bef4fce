/*
 * Builds the rows of the share dialog from the package manager's matches for a send intent and
 * binds them to list items. The constructor trims the matches to the top priority group, sorts
 * them by display name, puts any explicit intents first, then groups entries with equal labels so
 * duplicates get a subtitle; entries from this app are left out throughout. ShareDialog reads rows
 * back by position through getResolveInfo and getIntent. When the query returns nothing, targets
 * stays null, getCount returns 0 and both lookups return null.
 */
package com.zenvetec.jetscan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter used to bind a list of {@link android.content.pm.ResolveInfo} into a
 * view.
 *
 */
final class ShareTargetAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    final ShareDialog outer;
    /**
     * Raw list of ShareTarget rows in display order, also read directly by ShareDialog when it
     * saves a preferred activity.
     */
    List targets;
    private final Intent baseIntent;

    public ShareTargetAdapter(ShareDialog outer, Context context, Intent intent, Intent [] specifics) {
	this.outer = outer;

        // A copy with its component cleared is the template for rows with no intent of their own;
        // getIntent copies it again and sets the chosen component.
        baseIntent = new Intent(intent);
        baseIntent.setComponent(null);
	
	inflater = (LayoutInflater) context.getSystemService(
	    Context.LAYOUT_INFLATER_SERVICE);
	
        final PackageManager pm = outer.packageManager;
        // Resolved filters are requested only when ShareDialog has a remember box, since only its
        // remember path reads them.
        List<ResolveInfo> rList = pm.queryIntentActivities(intent,
                (outer.rememberBox != null ? PackageManager.GET_RESOLVED_FILTER : 0)
                | PackageManager.MATCH_DEFAULT_ONLY);

        if (rList != null) {
            int N = rList.size();
            if (N > 0) {
                // Once an entry differs from the first one in priority or default
                // flag, drop it and everything after it.
                final ResolveInfo first = rList.get(0);
                for (int i = 1; i < N; i++) {
                    final ResolveInfo other = rList.get(i);
                    if (first.priority != other.priority || first.isDefault != other.isDefault) {
                        // Removing at index i until N shrinks to i drops the rest of the list and
                        // also ends the outer loop; with priorities 5, 5, 0, 5 only the first two
                        // entries remain.
                        while (i < N) {
                            rList.remove(i);
                            N--;
                        }
                    }
                }

                if (N > 1) {
                    // Sorting by display name puts entries with equal labels next to each other
                    // for the grouping below.
                    Collections.sort(rList, new ResolveInfo.DisplayNameComparator(pm));
		}

                // First put the initial items at the top.
		targets = new ArrayList<ShareTarget>();

                if (specifics != null) {
                    for(int i=0; i<specifics.length; i++) {
                        Intent sin = specifics[i];
                        if (sin != null) {
                            // Each explicit intent is resolved on its own; one that resolves to no
                            // activity is logged and skipped, and a LabeledIntent's label and icon
                            // resources replace the activity's.
                            ActivityInfo ai = sin.resolveActivityInfo(outer.activity.getPackageManager(), 0);
                            if (ai == null) {
                                Log.w("ResolverActivity", "No activity found for " + sin);
                                continue;
                            }
                            ResolveInfo ri = new ResolveInfo();
                            ri.activityInfo = ai;
			    if (sin instanceof LabeledIntent) {
				LabeledIntent li = (LabeledIntent)sin;
				ri.resolvePackageName = li.getSourcePackage();
				ri.labelRes = li.getLabelResource();
				ri.nonLocalizedLabel = li.getNonLocalizedLabel();
				ri.icon = li.getIconResource();
			    }
			    // Explicit rows land at the top of targets, before any grouped entry, unless they
			    // belong to this app.
			    if (!ri.activityInfo.packageName.equalsIgnoreCase(outer.activity.getPackageName()))
				targets.add(new ShareTarget(outer, ri, ri.loadLabel(outer.activity.getPackageManager()), null, sin));
			}
		    }
		}

                // Check for applications with same name and use application name or
                // package name if necessary
                ResolveInfo r0 = rList.get(0);
                int start = 0;
                CharSequence r0Label =  r0.loadLabel(outer.packageManager);
                for (int i = 1; i < N; i++) {
                    if (r0Label == null) {
                        r0Label = r0.activityInfo.packageName;
		    }
                    ResolveInfo ri = rList.get(i);
                    CharSequence riLabel = ri.loadLabel(outer.packageManager);
                    if (riLabel == null) {
                        riLabel = ri.activityInfo.packageName;
		    }
                    // Runs of equal labels form one group; on a new label the finished run, start
                    // through i-1, is passed on. Labels A, B, B, C yield groups 0-0, 1-2 and 3-3,
                    // the last one added after the loop.
                    if (riLabel.equals(r0Label)) {
                        continue;
		    }
                    addLabelGroup(rList, start, i-1, r0, r0Label);
                    r0 = ri;
                    r0Label = riLabel;
                    start = i;
                }
		
                addLabelGroup(rList, start, N-1, r0, r0Label);
            }
        }
    }


    private final void bindView(View view, ShareTarget target) {
        final TextView text = (TextView)view.findViewById(R.id.text1);
        final TextView text2 = (TextView)view.findViewById(R.id.text2);
        final ImageView icon = (ImageView)view.findViewById(R.id.icon);

        text.setText(target.label);

        // A row with no subtitle hides the second text line, so a recycled view does not show a
        // previous row's summary.
        if (target.summary != null) {
            text2.setVisibility(View.VISIBLE); 
            text2.setText(target.summary);
        } else {
            text2.setVisibility(View.GONE);
        }

        // The icon is loaded once and cached on the target, so later rebinds skip the package
        // manager.
        if (target.icon == null) {
            target.icon = target.info.loadIcon(outer.packageManager);
        }
        icon.setImageDrawable(target.icon);
    }

    /**
     * Adds the rows for entries start through end of rList, which all share one label; ri is the
     * first of them. A single entry gets the label alone, with no subtitle.
     */
    private void addLabelGroup(List rList, int start, int end, ResolveInfo ri, CharSequence label) {
        int num = end-start+1;
        if (num == 1) {
            // Only one target for this label. Label it by label.
	    if (!ri.activityInfo.packageName.equalsIgnoreCase(outer.activity.getPackageName()))
		targets.add(new ShareTarget(outer, ri, label, null, null));

        } else {
            // More than one target, add a group for them.
            // Use the package name as subtitle when application names are missing or repeated.
            boolean usePackageName = false;
            CharSequence appName =  ri.activityInfo.applicationInfo.loadLabel(outer.packageManager);
            if (appName == null) {
                usePackageName = true;
            }
            // Subtitles are application names only if every entry in the group has one and no two
            // match; a null or repeated name switches all of them to package names. Two Send
            // entries from apps Mail and Notes get those subtitles, two from Mail get package
            // names.
            if (!usePackageName) {
                HashSet<CharSequence> appNames = new HashSet<CharSequence>();
                appNames.add(appName);
                for (int i=start+1; i<=end; i++) {
                    ResolveInfo r = (ResolveInfo) rList.get(i);
                    appName =  r.activityInfo.applicationInfo.loadLabel(outer.packageManager);
                    if (appName == null || appNames.contains(appName)) {
                        usePackageName = true;
                        break;
                    }
                    appNames.add(appName);
                }
                appNames.clear();
            }
            
            for (int i=start; i<=end; i++) {
                ri = (ResolveInfo) rList.get(i);
                if (usePackageName) {
		    if (!ri.activityInfo.packageName.equalsIgnoreCase(outer.activity.getPackageName()))
			targets.add(new ShareTarget(outer, ri, label, ri.activityInfo.packageName, null));
                } else {
		    if (!ri.activityInfo.packageName.equalsIgnoreCase(outer.activity.getPackageName()))
			targets.add(new ShareTarget(outer, ri, label, ri.activityInfo.applicationInfo.loadLabel(outer.packageManager), null));
                }
            }
        }
    }

    public ResolveInfo getResolveInfo(int i) {
	return targets == null ? null : ((ShareTarget)targets.get(i)).info;
    }

    public Intent getIntent(int i) {
	if (targets == null) {
	    return null;
        }
        ShareTarget target = (ShareTarget)targets.get(i);
        // Copies either the row's own intent or the base intent, so neither stored intent is
        // changed, then points the copy at the row's activity by package and class name.
        Intent intent = new Intent(target.intent != null ? target.intent : baseIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                |Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        ActivityInfo ai = target.info.activityInfo;
        intent.setComponent(new ComponentName(
		    ai.applicationInfo.packageName, ai.name));
	return intent;
    }

    @Override
    public int getCount() {
	return targets != null ? targets.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the ShareTarget.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view when given one, otherwise inflates the senditem layout without
        // attaching it to the parent.
        final View view = convertView != null ? convertView
		: inflater.inflate(R.layout.senditem, parent, false);
	bindView(view, (ShareTarget)targets.get(position));
        return view;
    }
}
