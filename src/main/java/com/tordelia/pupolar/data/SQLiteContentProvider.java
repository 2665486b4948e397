/*
 * Wraps a subclass's table code in transactions and change notification. A subclass supplies the
 * open helper and the do* methods. The public insert, update and delete each run one of them
 * inside a write transaction, record in a shared flag whether rows changed, and after the
 * transaction call notifyUriChanged once through onEndTransaction. applyBatch marks the thread as
 * batching, so the operations it applies reach insert, update or delete, which then skip their own
 * transaction and only set the flag. The single notification then comes when the batch's
 * transaction ends.
 */
package com.tordelia.pupolar.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Base of a content provider over one SQLite database. Each insert, update and delete runs in a
 * transaction through the subclass's do* method; a batch (applyBatch or bulkInsert) runs in one
 * transaction. After a change is committed, notifyUriChanged is called once.
 */
public abstract class SQLiteContentProvider extends ContentProvider {

    private SQLiteOpenHelper openHelper;
    /**
     * Set by any write that changed rows and cleared by onEndTransaction just before notifying, so
     * several changes in one transaction cause one notification.
     */
    private volatile boolean notifyChange;
    /**
     * Per thread, so a batch on one thread does not make another thread's plain insert skip its
     * transaction.
     */
    private final ThreadLocal<Boolean> applyingBatch = new ThreadLocal<>();

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database is opened by getWritableDatabase on the first
        // write.
        openHelper = createOpenHelper(getContext());
        return true;
    }

    protected abstract SQLiteOpenHelper createOpenHelper(Context context);

    public SQLiteOpenHelper getDatabaseHelper() {
        return openHelper;
    }

    protected abstract Uri doInsert(Uri uri, ContentValues values);

    protected abstract int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    protected abstract int doDelete(Uri uri, String selection, String[] selectionArgs);

    protected abstract void notifyUriChanged();

    private boolean inBatch() {
        // Null, meaning never set on this thread, counts as not batching.
        return Boolean.TRUE.equals(applyingBatch.get());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inside applyBatch the batch's transaction is already open, so this only records the
        // change and leaves notifying to the batch.
        if (inBatch()) {
            Uri result = doInsert(uri, values);
            if (result != null) {
                notifyChange = true;
            }
            return result;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Uri result;
        db.beginTransaction();
        try {
            result = doInsert(uri, values);
            if (result != null) {
                notifyChange = true;
            }
            // Without this mark endTransaction rolls the insert back; if doInsert throws, the mark
            // is skipped and the finally still ends the transaction.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs after endTransaction, so observers hear of the change only once it is committed.
        onEndTransaction();
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Does not check inBatch; every row goes into one transaction, so a row that throws rolls
        // back all of them.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (doInsert(uri, v) != null) {
                    notifyChange = true;
                }
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (inBatch()) {
            int count = doUpdate(uri, values, selection, selectionArgs);
            if (count > 0) {
                notifyChange = true;
            }
            return count;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            count = doUpdate(uri, values, selection, selectionArgs);
            if (count > 0) {
                notifyChange = true;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (inBatch()) {
            int count = doDelete(uri, selection, selectionArgs);
            if (count > 0) {
                notifyChange = true;
            }
            return count;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            count = doDelete(uri, selection, selectionArgs);
            if (count > 0) {
                notifyChange = true;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction();
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Set before the transaction begins so each operation's call back into insert, update or
        // delete sees the batch.
        applyingBatch.set(true);
        db.beginTransaction();
        try {
            ContentProviderResult[] results = new ContentProviderResult[operations.size()];
            for (int i = 0; i < operations.size(); i++) {
                // apply receives the earlier results so an operation can refer back to rows
                // inserted before it.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Cleared in finally so a failed batch does not leave this thread marked as batching.
            applyingBatch.set(false);
            db.endTransaction();
            onEndTransaction();
        }
    }

    private void onEndTransaction() {
        if (notifyChange) {
            notifyChange = false;
            notifyUriChanged();
        }
    }
}
