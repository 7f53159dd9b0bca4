/*
 * Stores events as JSON strings in a one-column SQLite table and hands them back in size-bounded
 * batches for sync. open must run before add, nextBatch, removeBatch or deleteAll, and close
 * releases the database. Inserts run on one background thread through a compiled statement. Reads,
 * inserts and deletes synchronize on the store, so they do not interleave. The row ids of a batch
 * are passed back to removeBatch to delete what was sent.
 */
package com.dalnotix.android.analytics;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.dalnotix.api.DateHelper;
import com.dalnotix.s9object.Event;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import com.google.gson.Gson;

public class SqliteEventStore implements EventSyncReceiver.EventBatchProvider {
	
	private final File mFile;
	private SQLiteDatabase mDatabase;
	private SQLiteStatement mInsertStatement;
	/**
	 * A single-thread executor runs inserts one at a time, in the order they were submitted.
	 */
	private final Executor mInsertExecutor;
		
	public SqliteEventStore(File file) {
		mFile = file;
		
		mInsertExecutor = Executors.newSingleThreadExecutor();
	}
	
	public void add(final Event event) {
		add(event, false);
	}
	
	public void close() {
		if (mDatabase == null) {
			throw new AssertionError("Database never opened or already closed");
		}
		
		mDatabase.close();
		mDatabase = null;
	}
	
	public synchronized void deleteAll() {
		mDatabase.execSQL("DELETE FROM events");
	}
	
	synchronized void insertEvent(final Event event) {
		Gson s = new Gson();
		String json = s.toJson(event);

		// Index 1 is the single placeholder in the compiled INSERT statement built by open.
		mInsertStatement.bindString(1, json);
		mInsertStatement.executeInsert();
	}
	
	@Override
	public synchronized EventSyncReceiver.EventBatch nextBatch(int maxKb) {
		EventSyncReceiver.EventBatch nextBatch = new EventSyncReceiver.EventBatch();

		Cursor cursor;
		int sizeAccumulator = 0;

		// A batch holds at most 512 rows, in whatever order SQLite returns them.
		String query = "SELECT rowid, value FROM events LIMIT 512";
		cursor = mDatabase.rawQuery(query, null);

		Gson jsonSerializer = new Gson();

		while (cursor.moveToNext()) {
			final Long rowId = cursor.getLong(0);
			final String eventJson = cursor.getString(1);
			final Event event = jsonSerializer.fromJson(eventJson, Event.class);
			// The send time is stamped only on the deserialized copy; the stored JSON is
			// unchanged.
			event.clientSendDatetime = DateHelper.currentDateIsoString();

			nextBatch.events.add(event);
			nextBatch.eventIndices.add(rowId);
			// Counts JSON characters against maxKb directly, and the event that crosses the limit
			// is kept. With maxKb 1000 and 400-character events, the loop stops after the third
			// event at 1200.
			sizeAccumulator += eventJson.length();

			if (sizeAccumulator >= maxKb) {
				break;
			}
		}
		cursor.close();
		
		return nextBatch;
	}

	public void open() {
		if (mDatabase != null) {
			throw new AssertionError("Database already opened");
		}
		
		if (mFile.exists()) {
			if (mFile.isDirectory()) {
				throw new AssertionError("Database file cannot be a directory");
			}
			
			try {
				mDatabase = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {
				throw new AssertionError(e);
			}
		} else {
			try {
				mDatabase = SQLiteDatabase.openDatabase(
						mFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE
						| SQLiteDatabase.CREATE_IF_NECESSARY);
				// A newly created file gets the events table with a single untyped value column;
				// rows are addressed by the implicit rowid.
				mDatabase.execSQL("CREATE TABLE events (value)");
			} catch (SQLiteException e) {
				throw new AssertionError(e);
			}
		}

		// Make sure the database can be read; if it is corrupt, recreate it.
		try {
			// Probes the table with a one-row read; an SQLException here sends the code down the
			// recreate path.
			final Cursor c = mDatabase.rawQuery("SELECT * FROM events LIMIT 1", null);
			c.moveToNext();
			c.close();
		} catch (SQLException e) {
			try {
				// close nulls mDatabase before the file is deleted and a fresh database with an
				// empty events table is created.
				close();
				mFile.delete();
				mDatabase = SQLiteDatabase.openDatabase(
						mFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE
								| SQLiteDatabase.CREATE_IF_NECESSARY);
				mDatabase.execSQL("CREATE TABLE events (value)");
			} catch (SQLException e1) {
				// well, we tried
				throw new AssertionError("Database is corrupt: " + e1);
			}
		}

		try {
			mInsertStatement = mDatabase.compileStatement("INSERT INTO events (value) VALUES (?)");
		} catch (SQLException e) {
			// Closing here leaves mDatabase null, so open's already-opened check will not block a
			// later call.
			close();
			throw new AssertionError("Failed to prepare the insert statement");
		}
	}
	

	@Override
	public synchronized void removeBatch(final List<Long> rowIds) {
		if (rowIds.size() == 0) { return; }
		long minIndex = Long.MAX_VALUE;
		long maxIndex = Long.MIN_VALUE;
		
		for (Long index : rowIds) {
			if (index < minIndex) {
				minIndex = index;
			}
			if (index > maxIndex) {
				maxIndex = index;
			}
		}

		// Deletes the whole rowid range from the smallest to the largest id. For ids [3, 7], rows
		// 4 to 6 are removed as well.
		mDatabase.execSQL("DELETE FROM events WHERE rowid >= " + minIndex + " AND rowid <= " + maxIndex);
	}
	
	public void add(final Event event, boolean wait) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				insertEvent(event);
			}
			
		};
		FutureTask<Object> future = new FutureTask<Object>(r, null);
		mInsertExecutor.execute(future);
		
		// With wait set, the call blocks until the insert has run; interruption and insert
		// failures are swallowed.
		if (wait) {
			try {
				future.get();
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			}
		}
	}

}
