/*
 * Keeps one shared model per name of the activities that can handle an intent, plus a bounded
 * history of which were chosen, and notifies observers on change. getInstance creates or reuses
 * the model and queues a history read. setIntent fills the activity list from the package manager.
 * createLaunchIntent and recordChoice append usage records through addRecord, which trims the
 * history, queues a write and passes both lists to the lists callback. listLock guards the lists
 * and flags, and one background thread runs every read and write in submission order.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Extends DataSetObservable so that observers registered on the model are told through
 * notifyChanged.
 */
class ItemModel extends DataSetObservable {
    static final String TAG = ItemModel.class.getSimpleName();
    private static final Object instancesLock = new Object();
    /**
     * Models keyed by the name given to getInstance and guarded by instancesLock, so callers using
     * the same name share one model.
     */
    private static final Map instances = new HashMap();
    /**
     * A single thread for all models, so a queued write never overtakes an earlier queued read.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private Intent intent;
    private StateCheck stateCheck;
    final Object listLock = new Object();
    private final List activities = new ArrayList();
    final List history = new ArrayList();
    private ListsCallback listsCallback = new WeightedSorter(this, (byte) 0);
    /**
     * Maximum number of history records; trimHistory drops the oldest beyond it.
     */
    private int historySize = 50;
    /**
     * writeAllowed and dirty together decide whether getInstance queues a read; readStarted must
     * be set before addRecord may queue a write.
     */
    private boolean writeAllowed = true;
    private boolean readStarted = false;
    boolean dirty = true;
    final Handler handler = new Handler();
    final Context context;
    final String fileName;

    private ItemModel(Context context, String str) {
        this.context = context.getApplicationContext();
        // An empty name is kept and nothing is read or written for it; other names get .xml added
        // once, e.g. history becomes history.xml and history.xml stays as is.
        if (TextUtils.isEmpty(str) || str.endsWith(".xml")) {
            this.fileName = str;
        } else {
            this.fileName = str + ".xml";
        }
    }

    public static ItemModel getInstance(Context context, String str) {
        ItemModel itemModel;
        synchronized (instancesLock) {
            itemModel = (ItemModel) instances.get(str);
            if (itemModel == null) {
                itemModel = new ItemModel(context, str);
                instances.put(str, itemModel);
            }
            synchronized (itemModel.listLock) {
                // Both flags start true, so the first lookup queues a read; clearing writeAllowed
                // stops later lookups from queuing another until addRecord sets it again.
                if (itemModel.writeAllowed && itemModel.dirty) {
                    itemModel.writeAllowed = false;
                    itemModel.readStarted = true;
                    if (!TextUtils.isEmpty(itemModel.fileName)) {
                        executor.execute(new HistoryReadRunnable(itemModel, (byte) 0));
                    }
                }
            }
        }
        return itemModel;
    }

    private boolean addRecord(ActivityUsageRecord activityUsageRecord) {
        boolean add;
        synchronized (this.listLock) {
            add = this.history.add(activityUsageRecord);
            if (add) {
                this.dirty = true;
                trimHistory();
                // Persist the updated history in the background
                synchronized (this.listLock) {
                    // Throws unless getInstance has already queued a history read for this model.
                    if (!this.readStarted) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // Each successful add queues one write of the history and reopens
                    // writeAllowed.
                    if (this.dirty) {
                        this.dirty = false;
                        this.writeAllowed = true;
                        if (!TextUtils.isEmpty(this.fileName)) {
                            executor.execute(new HistoryWriteRunnable(this, (byte) 0));
                        }
                    }
                }
                notifyListsChanged();
            }
        }
        return add;
    }

    final void notifyListsChanged() {
        synchronized (this.listLock) {
            if (this.listsCallback != null) {
                // With no activities loaded, neither the callback nor the observers hear of
                // history changes.
                if (!this.activities.isEmpty()) {
                    ListsCallback listsCallback = this.listsCallback;
                    Intent intent = this.intent;
                    List list = this.activities;
                    List list2 = this.history;
                    // The callback gets the live activity list and a read-only view of the
                    // history; registered observers are notified afterwards.
                    listsCallback.onListsReady(list, Collections.unmodifiableList(list2));
                    notifyChanged();
                }
            }
        }
    }

    final void trimHistory() {
        List list = this.history;
        // Callers must hold listLock. Example: with historySize 50 and 53 records, size is 3 and
        // the three oldest records at the front are removed.
        int size = list.size() - this.historySize;
        if (size > 0) {
            this.dirty = true;
            for (int i = 0; i < size; i++) {
                list.remove(0);
            }
        }
    }

    public final int getCount() {
        int size;
        synchronized (this.listLock) {
            size = this.activities.size();
        }
        return size;
    }

    /**
     * Matches by reference rather than equals and reads the list without listLock; returns -1 when
     * the info is absent.
     */
    public final int indexOf(ResolveInfo resolveInfo) {
        List list = this.activities;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (((WeightedResolveInfo) list.get(i)).resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getResolveInfo(int i) {
        ResolveInfo resolveInfo;
        synchronized (this.listLock) {
            resolveInfo = ((WeightedResolveInfo) this.activities.get(i)).resolveInfo;
        }
        return resolveInfo;
    }

    public final void setIntent(Intent intent) {
        synchronized (this.listLock) {
            // Passing the same Intent instance again does nothing, so activities are not queried
            // again.
            if (this.intent != intent) {
                this.intent = intent;
                this.activities.clear();
                if (this.intent != null) {
                    // Flag 0 asks for no extra match flags; each result is wrapped in query order.
                    List<ResolveInfo> queryIntentActivities = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
                    int size = queryIntentActivities.size();
                    for (int i = 0; i < size; i++) {
                        ResolveInfo resolveInfo = queryIntentActivities.get(i);
                        this.activities.add(new WeightedResolveInfo(this, resolveInfo));
                    }
                    notifyListsChanged();
                } else {
                    // A null intent leaves the list empty; observers are told, but the callback is
                    // not, since notifyListsChanged skips an empty list.
                    notifyChanged();
                }
            }
        }
    }

    public final void setStateCheck(StateCheck stateCheck) {
        this.stateCheck = stateCheck;
    }

    /**
     * Builds a copy of the current intent aimed at entry i and records a use with weight 1.0; if a
     * state check is set and reports available, null is returned and nothing is recorded.
     */
    public final Intent createLaunchIntent(int i) {
        WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) this.activities.get(i);
        ComponentName componentName = new ComponentName(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo.resolveInfo.activityInfo.name);
        Intent intent = new Intent(this.intent);
        intent.setComponent(componentName);
        if (this.stateCheck != null) {
            new Intent(intent);
            if (this.stateCheck.isAvailable()) {
                return null;
            }
        }
        addRecord(new ActivityUsageRecord(componentName, System.currentTimeMillis(), 1.0f));
        return intent;
    }

    /**
     * The first entry in list order, or null when no activities are loaded.
     */
    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveInfo;
        synchronized (this.listLock) {
            if (!this.activities.isEmpty()) {
                resolveInfo = ((WeightedResolveInfo) this.activities.get(0)).resolveInfo;
            } else {
                resolveInfo = null;
            }
        }
        return resolveInfo;
    }

    public final void recordChoice(int i) {
        WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) this.activities.get(i);
        WeightedResolveInfo weightedResolveInfo2 = (WeightedResolveInfo) this.activities.get(0);
        // The record weight is the first entry's weight minus the chosen one's plus 5, e.g. 3.0
        // and 1.0 give 7.0, and picking the first entry itself gives 5.0; the list must not be
        // empty.
        float f = weightedResolveInfo2 != null ? weightedResolveInfo2.weight - weightedResolveInfo.weight + 5.0f : 1.0f;
        ComponentName componentName = new ComponentName(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo.resolveInfo.activityInfo.name);
        addRecord(new ActivityUsageRecord(componentName, System.currentTimeMillis(), f));
    }
}
