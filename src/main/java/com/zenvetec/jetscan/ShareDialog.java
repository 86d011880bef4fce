/*
 * Shows an alert-dialog list of apps that can receive an ACTION_SEND of one file, and launches the
 * chosen one with the file as a stream plus a subject. The constructor queries matching
 * activities, shows nothing when none exist outside this app, and builds a ShareTargetAdapter
 * whose rows feed ShareClickListener. That listener calls onTargetChosen, which reads the row's
 * ResolveInfo and explicit intent back from the adapter. When rememberBox exists and is checked,
 * the choice is also saved as a preferred activity before the launch.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PatternMatcher;
import android.widget.CheckBox;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShareDialog {
    Activity activity;
    File file;
    String mimeType;
    String subject;
    private ShareTargetAdapter adapter;
    PackageManager packageManager;
    /**
     * A non-null rememberBox also makes the adapter request resolved filters, which the remember
     * path in onTargetChosen reads from ResolveInfo.filter.
     */
    CheckBox rememberBox = null;
    public ShareDialog(String path, String type, Activity activity, String title, String subject) {
	this.activity = activity;
	this.file = new File(path);
	this.mimeType = type;
	this.subject = subject;
	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType(type);

	packageManager = this.activity.getPackageManager();
	List<ResolveInfo> acts = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	// No dialog appears when nothing handles this MIME type, and adapter then stays null.
	if (acts.size() == 0) {
	    return;
	}

	int n = 0;
	// Counts handlers outside this app, comparing package names without case; if every handler is
	// this app's own, no dialog is shown.
	for(int i=0; i < acts.size(); i++) {
	    if (acts.get(i).activityInfo.packageName.equalsIgnoreCase(this.activity.getPackageName()))
		continue;
	    n++;		
	}
	if (n == 0)
	    return;
	
	CharSequence labels[] = new CharSequence[n];
	String names[] = new String[n];
	String packages[] = new String[n];
	int j = 0;
	for(int i=0; i < acts.size(); i++) {
	    ResolveInfo ri = acts.get(i);
	    if (ri.activityInfo.packageName.equalsIgnoreCase(this.activity.getPackageName()))
		continue;
	    labels[j] = packageManager.getApplicationLabel(ri.activityInfo.applicationInfo);
	    names[j] = ri.activityInfo.name;
	    packages[j] = ri.activityInfo.packageName;
	    j++;
	}
	
	// The adapter runs its own package manager query on the same intent and builds its own target
	// list from it.
	adapter = new ShareTargetAdapter(this, this.activity, intent, null);
		
	AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
	builder.setTitle(title);
	builder.setAdapter(adapter, new ShareClickListener(this, this));
	builder.show();
    }

    public void onTargetChosen(DialogInterface dialog, int i) {
	ResolveInfo ri = adapter.getResolveInfo(i);
	Intent targetIntent = adapter.getIntent(i);

	if (rememberBox != null && rememberBox.isChecked()) {
	    IntentFilter filter = new IntentFilter();
	    
            if (targetIntent.getAction() != null) {
                filter.addAction(targetIntent.getAction());
            }
            Set<String> categories = targetIntent.getCategories();
            if (categories != null) {
                Iterator<String> it = categories.iterator();
                while (it.hasNext()) {
                    filter.addCategory(it.next());
                }
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Only the category bits of the match are kept; when the target matched on MIME type,
            // the type resolved from the intent is added, and a malformed type sets filter to null
            // so no preferred activity is saved.
            int cat = ri.match&IntentFilter.MATCH_CATEGORY_MASK;
            Uri data = targetIntent.getData();
            if (cat == IntentFilter.MATCH_CATEGORY_TYPE) {
                String mimeType = targetIntent.resolveType(activity);
                if (mimeType != null) {
                    try {
                        filter.addDataType(mimeType);
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        filter = null;
                    }
                }
            }
            if (data != null && data.getScheme() != null) {
                // We need the data specification if there was no type,
                // OR if the scheme is not one of our magical "file:"
                // or "content:" schemes.
                if (cat != IntentFilter.MATCH_CATEGORY_TYPE
                        || (!"file".equals(data.getScheme())
                                && !"content".equals(data.getScheme()))) {
                    filter.addDataScheme(data.getScheme());

                    // Copies the first authority, then the first path pattern, from the target's
                    // resolved filter that matches the data; a port of -1 becomes a null port,
                    // while 8080 becomes "8080".
                    Iterator<IntentFilter.AuthorityEntry> aIt = ri.filter.authoritiesIterator();
                    if (aIt != null) {
                        while (aIt.hasNext()) {
                            IntentFilter.AuthorityEntry a = aIt.next();
                            if (a.match(data) >= 0) {
                                int port = a.getPort();
                                filter.addDataAuthority(a.getHost(),
                                        port >= 0 ? Integer.toString(port) : null);
                                break;
                            }
                        }
                    }
                    Iterator<PatternMatcher> pIt = ri.filter.pathsIterator();
                    if (pIt != null) {
                        String path = data.getPath();
                        while (path != null && pIt.hasNext()) {
                            PatternMatcher p = pIt.next();
                            if (p.match(path)) {
                                filter.addDataPath(p.getPath(), p.getType());
                                break;
                            }
                        }
                    }
                }
            }

            if (filter != null) {
                // Every listed target goes into the set the preference chooses among, bestMatch
                // ends as the highest match value among them, and the chosen component is
                // registered as preferred.
                final int N = adapter.targets.size();
                ComponentName[] set = new ComponentName[N];
                int bestMatch = 0;
                for (int j=0; j<N; j++) {
                    ResolveInfo r = ((ShareTarget) adapter.targets.get(j)).info;
                    set[j] = new ComponentName(r.activityInfo.packageName,
                            r.activityInfo.name);
                    if (r.match > bestMatch) bestMatch = r.match;
                }
                activity.getPackageManager().addPreferredActivity(filter, bestMatch, set,
                        targetIntent.getComponent());
            }
	}
	
	if (targetIntent != null) {
	    ComponentName cn = targetIntent.getComponent();
	    String subj = this.subject;
	    if (cn != null) {
		String packageName = cn.getPackageName();
		cn.getShortClassName();
		// For one exact package name, compared without case, the subject gets an extension from
		// the MIME type: subject scan with application/pdf becomes scan.pdf; other types or
		// packages leave it unchanged.
		if (packageName.equalsIgnoreCase("com.google.android.apps.docs")) {
		    if (this.mimeType.equalsIgnoreCase("image/jpeg")){
			subj += ".jpg";
		    }
		    if (this.mimeType.equalsIgnoreCase("application/pdf")){
			subj += ".pdf";
		    }
		    if (this.mimeType.equalsIgnoreCase("application/zip")){
			subj += ".zip";
		    }
		}
	    }
	    // The file goes as a file URI in EXTRA_STREAM, with the dialog's MIME type and subject, to
	    // the explicit component the adapter set.
	    targetIntent.setType(this.mimeType);
	    targetIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
	    targetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.file));	    
	    activity.startActivity(targetIntent);
	}
    }

}
