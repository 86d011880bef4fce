/*
 * Holds the targets that can receive the current intent and ranks them with ShareTargetRanker
 * against the stored picks. get hands out one shared model per history file name. setIntent
 * resolves and ranks the targets. chooseActivity and setDefaultActivity each add a record; the
 * history is then trimmed to the newest records, rewritten to the file and ranked again. Every
 * ranking ends with notifyChanged, so observers registered on this DataSetObservable redraw after
 * each change.
 */
package com.zenvetec.jetscan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share targets for one intent, ranked by how often and how lately each was picked. The picks
 * are kept in an XML file in the app's private files (for example share_history.xml), one model
 * per file.
 */
public class ShareHistory extends DataSetObservable {

    /**
     * At 51 records addRecord removes index 0, the oldest, until 50 remain.
     */
    private static final int MAX_HISTORY_SIZE = 50;
    private static final String TAG_RECORDS = "historical-records";
    private static final String TAG_RECORD = "historical-record";
    private static final String ATTR_ACTIVITY = "activity";
    private static final String ATTR_TIME = "time";
    private static final String ATTR_WEIGHT = "weight";

    /**
     * Keyed by history file name; get synchronizes on this map for every lookup and insert.
     */
    private static final Map<String, ShareHistory> models = new HashMap<String, ShareHistory>();

    private final Context context;
    private final String historyFileName;
    private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();
    private final List<ComponentTimeWeight> history = new ArrayList<ComponentTimeWeight>();
    private final IntentListCallback ranker = new ShareTargetRanker(this);
    private Intent intent;
    private IntentListener listener;

    public static ShareHistory get(Context context, String historyFileName) {
        synchronized (models) {
            ShareHistory model = models.get(historyFileName);
            // A cached model tied to a different application context is replaced by a new one that
            // reads the file again.
            if (model == null || model.context != context.getApplicationContext()) {
                model = new ShareHistory(context.getApplicationContext(), historyFileName);
                models.put(historyFileName, model);
            }
            return model;
        }
    }

    /**
     * Private, so models come only from get; the history file is read once, here.
     */
    private ShareHistory(Context context, String historyFileName) {
        this.context = context;
        this.historyFileName = historyFileName;
        readHistory();
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
        // The target list is rebuilt for each intent. A null intent leaves it empty and makes
        // isActive false.
        activities.clear();
        if (intent != null) {
            List<ResolveInfo> resolved = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : resolved) {
                activities.add(new WeightedResolveInfo(info));
            }
        }
        rank();
    }

    public void setOnChooseActivityListener(IntentListener listener) {
        this.listener = listener;
    }

    public int getActivityCount() {
        return activities.size();
    }

    public ResolveInfo getActivity(int index) {
        return activities.get(index).resolveInfo;
    }

    public int getActivityIndex(ResolveInfo activity) {
        for (int i = 0; i < activities.size(); i++) {
            // Matching is by identity, so an equal ResolveInfo that getActivity did not hand out
            // gives -1.
            if (activities.get(i).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The top-ranked target, or null when there is none.
     */
    public ResolveInfo getDefaultActivity() {
        return activities.isEmpty() ? null : activities.get(0).resolveInfo;
    }

    public int getHistorySize() {
        return history.size();
    }

    public boolean isActive() {
        return intent != null;
    }

    /**
     * Builds the intent for the target at index and records the pick. The listener is told first;
     * when it handles the intent itself, null is returned and nothing is recorded.
     */
    public Intent chooseActivity(int index) {
        // No intent or an index out of range returns null, the same result as a pick the listener
        // handled itself.
        if (intent == null || index < 0 || index >= activities.size()) {
            return null;
        }
        ResolveInfo chosen = activities.get(index).resolveInfo;
        ComponentName component = new ComponentName(chosen.activityInfo.packageName, chosen.activityInfo.name);
        // The listener gets its own copy of the intent, so its changes do not reach the returned
        // intent.
        Intent choice = new Intent(intent);
        choice.setComponent(component);
        if (listener != null && listener.handleResult(this, new Intent(choice))) {
            return null;
        }
        addRecord(new ComponentTimeWeight(component, System.currentTimeMillis(), 1.0f));
        return choice;
    }

    /**
     * Makes the target at index the default by recording it with a weight above the current one.
     */
    public void setDefaultActivity(int index) {
        if (index < 0 || index >= activities.size()) {
            return;
        }
        WeightedResolveInfo chosen = activities.get(index);
        WeightedResolveInfo top = activities.get(0);
        // Example: top weight 3.0 and chosen weight 1.0 give a record of 3.0 - 1.0 + 5.0 = 7.0.
        // When the chosen target is already the top one, the record weighs 1.0.
        float weight = top != chosen ? top.weight - chosen.weight + 5.0f : 1.0f;
        ComponentName component = new ComponentName(chosen.resolveInfo.activityInfo.packageName,
                chosen.resolveInfo.activityInfo.name);
        addRecord(new ComponentTimeWeight(component, System.currentTimeMillis(), weight));
    }

    private void addRecord(ComponentTimeWeight record) {
        history.add(record);
        // This is a loop because a file with more than 50 records loads in full, so history can
        // start over the limit.
        while (history.size() > MAX_HISTORY_SIZE) {
            history.remove(0);
        }
        // Each new record rewrites the whole file before the ranking runs.
        writeHistory();
        rank();
    }

    @SuppressWarnings("unchecked")
    private void rank() {
        // With no targets the ranker is skipped, but observers are still notified of the empty
        // list.
        if (!activities.isEmpty()) {
            ranker.deliverResult(intent, (List) activities, (List) history);
        }
        notifyChanged();
    }

    private void readHistory() {
        try {
            FileInputStream input = context.openFileInput(historyFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(input, "UTF-8");
                int type;
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG && TAG_RECORD.equals(parser.getName())) {
                        // If the time or weight attribute is missing, parsing throws and the read
                        // stops; records added before that one stay in history.
                        history.add(new ComponentTimeWeight(parser.getAttributeValue(null, ATTR_ACTIVITY),
                                Long.parseLong(parser.getAttributeValue(null, ATTR_TIME)),
                                Float.parseFloat(parser.getAttributeValue(null, ATTR_WEIGHT))));
                    }
                }
            } finally {
                input.close();
            }
        } catch (Exception e) {
            // no history yet, or an unreadable file: start empty
        }
    }

    private void writeHistory() {
        try {
            // MODE_PRIVATE replaces the file's contents, which is why the full list is written
            // each time.
            FileOutputStream output = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(output, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, TAG_RECORDS);
                for (ComponentTimeWeight record : history) {
                    serializer.startTag(null, TAG_RECORD);
                    // flattenToString produces the string that readHistory later passes back to
                    // ComponentTimeWeight.
                    serializer.attribute(null, ATTR_ACTIVITY, record.activity.flattenToString());
                    serializer.attribute(null, ATTR_TIME, Long.toString(record.time));
                    serializer.attribute(null, ATTR_WEIGHT, Float.toString(record.weight));
                    serializer.endTag(null, TAG_RECORD);
                }
                serializer.endTag(null, TAG_RECORDS);
                serializer.endDocument();
            } finally {
                output.close();
            }
        } catch (Exception e) {
            // the pick still counts for this run
        }
    }
}
