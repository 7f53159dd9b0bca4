/*
 * Stores and reads form records (`UserForm`) and team records (`TeamsData`) in SQLite through
 * Room, and converts between rows and objects in both directions. Each write runs as a suspending
 * call through `CoroutinesRoom.execute` and sits inside its own transaction. Reads come in three
 * kinds: one-shot suspending lookups, a blocking lookup, and `Flow`s that run their query again
 * whenever their observed table changes. All methods share one `RoomDatabase` and the insert and
 * delete statements built once in the constructor. `FormType` is stored as its name text through a
 * pair of private switch methods that every bind and read path goes through.
 */
package com.dalnotix.android.forms.room;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.Continuation;

import com.dalnotix.android.forms.api.FormType;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

/**
 * Implements `FormDao` by hand-writing the SQL and the column mapping for each method. Any change
 * to the `UserForm` or `TeamsData` columns must be made in the insert query, its bind order, and
 * every read path below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FormDao_Impl implements FormDao {
  // The one database handle that every adapter, shared statement and query below is tied to.
  // Transactions begun on it here are always ended in a finally block.
  private final RoomDatabase __db;

  // Builds and binds the upsert for `UserForm`. The statement is compiled once and reused by each
  // `insertUser` call.
  private final EntityInsertionAdapter<UserForm> __insertionAdapterOfUserForm;

  // Builds and binds the upsert for `TeamsData`. `insertTeams` uses it for every element of its
  // list.
  private final EntityInsertionAdapter<TeamsData> __insertionAdapterOfTeamsData;

  // Holds one compiled `DELETE ... WHERE id = ?`. `deleteForm` must acquire it before use and
  // release it afterwards so that later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteForm;

  // Holds one compiled statement that empties `UserForm`, with the same acquire/release rule as
  // the single-row delete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForms;

  // Only builds the statement factories. No SQL is compiled or run here; each query text is
  // compiled on the first use of its adapter or statement.
  public FormDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in the query text must match the bind indexes 1 to 13 below. Reordering one
    // without the other would store values in the wrong columns.
    this.__insertionAdapterOfUserForm = new EntityInsertionAdapter<UserForm>(__db) {
      @Override
      protected String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so an unsaved object with id 0 is given its
        // key by the database. A nonzero id, say 7, is bound as is, and because of OR REPLACE it
        // overwrites any row it conflicts with instead of failing.
        return "INSERT OR REPLACE INTO `UserForm` (`id`,`userId`,`formId`,`formTitle`,`savedTime`,`submissionId`,`formDetails`,`formType`,`calculations`,`submissionCount`,`submissionPermission`,`createdAt`,`teamId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, UserForm value) {
        // `id` is a primitive long, so it is bound without a null check. Nullable text fields
        // below bind SQL NULL when they are null.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormId());
        }
        if (value.getFormTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFormTitle());
        }
        if (value.getSavedTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSavedTime());
        }
        if (value.getSubmissionId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubmissionId());
        }
        if (value.getFormDetails() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFormDetails());
        }
        // `formType` is bound as text with no null branch. A null `FormType` reaches the switch in
        // `__FormType_enumToString` and throws `NullPointerException` before the insert runs.
        final String _tmp = __FormType_enumToString(value.getFormType());
        stmt.bindString(8, _tmp);
        if (value.getCalculations() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCalculations());
        }
        // `submissionCount` is a primitive and always bound as a number.
        stmt.bindLong(10, value.getSubmissionCount());
        if (value.getSubmissionPermission() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSubmissionPermission());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCreatedAt());
        }
        if (value.getTeamId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTeamId());
        }
      }
    };
    // Upsert for teams. A team whose key already exists is replaced rather than rejected, so
    // inserting the same list twice leaves one copy of each team.
    this.__insertionAdapterOfTeamsData = new EntityInsertionAdapter<TeamsData>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `TeamsData` (`id`,`name`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TeamsData value) {
        // A null team id is bound as SQL NULL rather than skipped.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    // `SharedSQLiteStatement` keeps one compiled copy of this delete and hands it out through
    // `acquire`.
    this.__preparedStmtOfDeleteForm = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserForm WHERE id = ?";
        return _query;
      }
    };
    // Deletes every form row but leaves `TeamsData` untouched.
    this.__preparedStmtOfDeleteAllForms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserForm";
        return _query;
      }
    };
  }

  // Converts an enum constant to the exact text stored in the `formType` column. It must stay the
  // inverse of `__FormType_stringToEnum`, or rows written here could not be read back. Example:
  // `STARTED` is stored as "STARTED".
  private String __FormType_enumToString(final FormType _value) {
    switch (_value) {
      case NEW: return "NEW";
      case STARTED: return "STARTED";
      case SUBMITTED: return "SUBMITTED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Reverses `__FormType_enumToString` for values read from the database. Any text outside the
  // three names throws `IllegalArgumentException` and aborts the whole read, and a null string
  // throws `NullPointerException` from the switch.
  private FormType __FormType_stringToEnum(final String _value) {
    switch (_value) {
      case "NEW": return FormType.NEW;
      case "STARTED": return FormType.STARTED;
      case "SUBMITTED": return FormType.SUBMITTED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Returns an empty list because this class needs no separate type converter classes; `FormType`
  // is handled by the two private switches above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Suspends until the row is written and yields the value from `insertAndReturnId`, which is the
  // row id SQLite reports for the insert. The `true` argument asks Room to run the callable on its
  // transaction executor.
  @Override
  public Object insertUser(final UserForm userForm, final Continuation<? super Long> cont) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The explicit transaction means the insert is committed only when
        // `setTransactionSuccessful` has run.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfUserForm.insertAndReturnId(userForm);
          // Marks the transaction for commit. If the insert throws, this line is skipped and
          // `endTransaction` rolls the change back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs on success and on failure alike, so the database never stays inside an open
          // transaction.
          __db.endTransaction();
        }
      }
    }, cont);
  }

  // Writes the whole list inside one transaction, so either every team is stored or, if any insert
  // throws, none is. An empty list commits without changing any rows.
  @Override
  public Object insertTeams(final List<TeamsData> teams, final Continuation<? super Unit> cont) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Reuses the same compiled upsert for each element, in list order.
          __insertionAdapterOfTeamsData.insert(teams);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, cont);
  }

  // Removes the one form whose `id` equals the argument. An id that matches no row deletes nothing
  // and still returns normally.
  @Override
  public Object deleteForm(final long id, final Continuation<? super Unit> cont) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Takes the shared compiled statement. It must be returned through `release` in the outer
        // finally block even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForm.acquire();
        // The id is bound before the transaction starts; the bound value lives on the acquired
        // statement.
        _stmt.bindLong(1, id);
        try {
          // The transaction is nested inside the acquire/release block, so the statement is
          // released only after the transaction has ended.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returning the statement lets the next `deleteForm` call reuse the compiled delete
          // instead of compiling it again.
          __preparedStmtOfDeleteForm.release(_stmt);
        }
      }
    }, cont);
  }

  // Same acquire, transaction and release pattern as `deleteForm`, but with no parameter to bind.
  // Every `UserForm` row is removed in one commit.
  @Override
  public Object deleteAllForms(final Continuation<? super Unit> cont) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired outside the try so that release only runs on a statement that was actually
        // obtained.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForms.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllForms.release(_stmt);
        }
      }
    }, cont);
  }

  // Returns a stream of the full team list. Room runs the query again and emits a new list
  // whenever `TeamsData` is written, for example after `insertTeams`.
  @Override
  public Flow getAllTeams() {
    final String _sql = "SELECT * FROM TeamsData";
    // The statement is acquired once and reused by every run of the flow, so it cannot be released
    // at the end of a single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array is what Room watches for changes. Queries reading a table that is left
    // out of this array would not refresh when that table changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"TeamsData"}, new Callable<List<TeamsData>>() {
      @Override
      public List<TeamsData> call() throws Exception {
        // Each emission opens a new cursor over the current table contents, and the cursor is
        // closed in the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run rather than once per row. A
          // missing column throws `IllegalArgumentException`.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // The list is sized from the cursor's row count. An empty table yields an empty list,
          // never null.
          final List<TeamsData> _result = new ArrayList<TeamsData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeamsData _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item = new TeamsData(_tmpId,_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query only when this callable object is finalized by the garbage
      // collector, because the flow may run `call` many times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot suspending lookup of a single form by owner, form id and row id. It yields null when
  // no row matches.
  @Override
  public Object getUserForm(final String userId, final String formId, final long id,
      final String submissionId, final Continuation<? super UserForm> cont) {
    final String _sql = "SELECT * FROM UserForm WHERE userId = ? AND formId = ? AND id = ? AND (submissionId = ? OR ? IS NULL)";
    // Five placeholders for four arguments, because `submissionId` fills both the equality test
    // and the IS NULL test.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    if (formId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, formId);
    }
    // `id` is a primitive long, so it always takes part in the match.
    _statement.bindLong(3, id);
    // submissionId is bound twice so that a null value matches any submission
    if (submissionId == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, submissionId);
    }
    if (submissionId == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, submissionId);
    }
    // `CoroutinesRoom.execute` cancels this signal if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The `false` argument means this read does not open a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserForm>() {
      @Override
      public UserForm call() throws Exception {
        // The query is run directly on the database; this path opens no explicit transaction.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfFormTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "formTitle");
          final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "savedTime");
          final int _cursorIndexOfSubmissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionId");
          final int _cursorIndexOfFormDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "formDetails");
          final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "formType");
          final int _cursorIndexOfCalculations = CursorUtil.getColumnIndexOrThrow(_cursor, "calculations");
          final int _cursorIndexOfSubmissionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionCount");
          final int _cursorIndexOfSubmissionPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionPermission");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamId");
          final UserForm _result;
          // Only the first row is used. With no ORDER BY in the query, which of several matching
          // rows comes first is not fixed.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            // `id` is read without a null check because it maps to a primitive long.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpFormId;
            if (_cursor.isNull(_cursorIndexOfFormId)) {
              _tmpFormId = null;
            } else {
              _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            }
            final String _tmpFormTitle;
            if (_cursor.isNull(_cursorIndexOfFormTitle)) {
              _tmpFormTitle = null;
            } else {
              _tmpFormTitle = _cursor.getString(_cursorIndexOfFormTitle);
            }
            final String _tmpSavedTime;
            if (_cursor.isNull(_cursorIndexOfSavedTime)) {
              _tmpSavedTime = null;
            } else {
              _tmpSavedTime = _cursor.getString(_cursorIndexOfSavedTime);
            }
            final String _tmpSubmissionId;
            if (_cursor.isNull(_cursorIndexOfSubmissionId)) {
              _tmpSubmissionId = null;
            } else {
              _tmpSubmissionId = _cursor.getString(_cursorIndexOfSubmissionId);
            }
            final String _tmpFormDetails;
            if (_cursor.isNull(_cursorIndexOfFormDetails)) {
              _tmpFormDetails = null;
            } else {
              _tmpFormDetails = _cursor.getString(_cursorIndexOfFormDetails);
            }
            final FormType _tmpFormType;
            final String _tmp;
            // The `formType` text is read without an `isNull` check and then converted to the
            // enum.
            _tmp = _cursor.getString(_cursorIndexOfFormType);
            _tmpFormType = __FormType_stringToEnum(_tmp);
            final String _tmpCalculations;
            if (_cursor.isNull(_cursorIndexOfCalculations)) {
              _tmpCalculations = null;
            } else {
              _tmpCalculations = _cursor.getString(_cursorIndexOfCalculations);
            }
            final int _tmpSubmissionCount;
            // Read as a plain int with no null branch, matching the primitive field.
            _tmpSubmissionCount = _cursor.getInt(_cursorIndexOfSubmissionCount);
            final String _tmpSubmissionPermission;
            if (_cursor.isNull(_cursorIndexOfSubmissionPermission)) {
              _tmpSubmissionPermission = null;
            } else {
              _tmpSubmissionPermission = _cursor.getString(_cursorIndexOfSubmissionPermission);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpTeamId;
            if (_cursor.isNull(_cursorIndexOfTeamId)) {
              _tmpTeamId = null;
            } else {
              _tmpTeamId = _cursor.getString(_cursorIndexOfTeamId);
            }
            // The constructor arguments follow the same column order used when binding the insert.
            _result = new UserForm(_tmpId,_tmpUserId,_tmpFormId,_tmpFormTitle,_tmpSavedTime,_tmpSubmissionId,_tmpFormDetails,_tmpFormType,_tmpCalculations,_tmpSubmissionCount,_tmpSubmissionPermission,_tmpCreatedAt,_tmpTeamId);
          } else {
            // An empty result yields null rather than throwing, so callers must handle a missing
            // form.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the flow methods, this is a single run, so the statement is released right
          // after its cursor is closed.
          _statement.release();
        }
      }
    }, cont);
  }

  // Streams the forms of one user, team and type that have no `submissionId` yet. Room runs the
  // query again after any write to `UserForm`.
  @Override
  public Flow loadUserSavedForms(final String userId, final String teamId, final FormType formType) {
    // `userId = ?` and `teamId = ?` never match when NULL is bound, since `= NULL` is not true in
    // SQL. So a null `userId` or `teamId` gives an empty list on each emission.
    final String _sql = "SELECT * FROM UserForm WHERE userId = ? AND submissionId IS NULL AND formType = ? AND teamId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    // The enum is converted before the flow is built, so a null `formType` throws right away
    // rather than inside the flow.
    final String _tmp = __FormType_enumToString(formType);
    _statement.bindString(2, _tmp);
    if (teamId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, teamId);
    }
    // Observing `UserForm` means `insertUser`, `deleteForm` and `deleteAllForms` each trigger a
    // fresh emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"UserForm"}, new Callable<List<UserForm>>() {
      @Override
      public List<UserForm> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfFormTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "formTitle");
          final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "savedTime");
          final int _cursorIndexOfSubmissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionId");
          final int _cursorIndexOfFormDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "formDetails");
          final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "formType");
          final int _cursorIndexOfCalculations = CursorUtil.getColumnIndexOrThrow(_cursor, "calculations");
          final int _cursorIndexOfSubmissionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionCount");
          final int _cursorIndexOfSubmissionPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionPermission");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamId");
          // Each matching row becomes one list element, in cursor order.
          final List<UserForm> _result = new ArrayList<UserForm>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserForm _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpFormId;
            if (_cursor.isNull(_cursorIndexOfFormId)) {
              _tmpFormId = null;
            } else {
              _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            }
            final String _tmpFormTitle;
            if (_cursor.isNull(_cursorIndexOfFormTitle)) {
              _tmpFormTitle = null;
            } else {
              _tmpFormTitle = _cursor.getString(_cursorIndexOfFormTitle);
            }
            final String _tmpSavedTime;
            if (_cursor.isNull(_cursorIndexOfSavedTime)) {
              _tmpSavedTime = null;
            } else {
              _tmpSavedTime = _cursor.getString(_cursorIndexOfSavedTime);
            }
            final String _tmpSubmissionId;
            if (_cursor.isNull(_cursorIndexOfSubmissionId)) {
              _tmpSubmissionId = null;
            } else {
              _tmpSubmissionId = _cursor.getString(_cursorIndexOfSubmissionId);
            }
            final String _tmpFormDetails;
            if (_cursor.isNull(_cursorIndexOfFormDetails)) {
              _tmpFormDetails = null;
            } else {
              _tmpFormDetails = _cursor.getString(_cursorIndexOfFormDetails);
            }
            final FormType _tmpFormType;
            final String _tmp_1;
            // Same enum decoding as the single-row path. A single bad stored value aborts the
            // whole emission.
            _tmp_1 = _cursor.getString(_cursorIndexOfFormType);
            _tmpFormType = __FormType_stringToEnum(_tmp_1);
            final String _tmpCalculations;
            if (_cursor.isNull(_cursorIndexOfCalculations)) {
              _tmpCalculations = null;
            } else {
              _tmpCalculations = _cursor.getString(_cursorIndexOfCalculations);
            }
            final int _tmpSubmissionCount;
            _tmpSubmissionCount = _cursor.getInt(_cursorIndexOfSubmissionCount);
            final String _tmpSubmissionPermission;
            if (_cursor.isNull(_cursorIndexOfSubmissionPermission)) {
              _tmpSubmissionPermission = null;
            } else {
              _tmpSubmissionPermission = _cursor.getString(_cursorIndexOfSubmissionPermission);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpTeamId;
            if (_cursor.isNull(_cursorIndexOfTeamId)) {
              _tmpTeamId = null;
            } else {
              _tmpTeamId = _cursor.getString(_cursorIndexOfTeamId);
            }
            _item = new UserForm(_tmpId,_tmpUserId,_tmpFormId,_tmpFormTitle,_tmpSavedTime,_tmpSubmissionId,_tmpFormDetails,_tmpFormType,_tmpCalculations,_tmpSubmissionCount,_tmpSubmissionPermission,_tmpCreatedAt,_tmpTeamId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released at finalization, for the same reason as in `getAllTeams`.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Like `loadUserSavedForms` but without the `submissionId IS NULL` filter, so forms with and
  // without a submission are both returned. Note that its parameter order differs: `formType`
  // comes before `teamId`.
  @Override
  public Flow loadUserActiveForms(final String userId, final FormType formType, final String teamId) {
    // The same null rule applies: a null `userId` or `teamId` matches no rows.
    final String _sql = "SELECT * FROM UserForm WHERE userId = ? AND formType = ? AND teamId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    final String _tmp = __FormType_enumToString(formType);
    _statement.bindString(2, _tmp);
    if (teamId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, teamId);
    }
    // Re-emits the filtered list after every change to `UserForm`.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"UserForm"}, new Callable<List<UserForm>>() {
      @Override
      public List<UserForm> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfFormTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "formTitle");
          final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "savedTime");
          final int _cursorIndexOfSubmissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionId");
          final int _cursorIndexOfFormDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "formDetails");
          final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "formType");
          final int _cursorIndexOfCalculations = CursorUtil.getColumnIndexOrThrow(_cursor, "calculations");
          final int _cursorIndexOfSubmissionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionCount");
          final int _cursorIndexOfSubmissionPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionPermission");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamId");
          final List<UserForm> _result = new ArrayList<UserForm>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserForm _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpFormId;
            if (_cursor.isNull(_cursorIndexOfFormId)) {
              _tmpFormId = null;
            } else {
              _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            }
            final String _tmpFormTitle;
            if (_cursor.isNull(_cursorIndexOfFormTitle)) {
              _tmpFormTitle = null;
            } else {
              _tmpFormTitle = _cursor.getString(_cursorIndexOfFormTitle);
            }
            final String _tmpSavedTime;
            if (_cursor.isNull(_cursorIndexOfSavedTime)) {
              _tmpSavedTime = null;
            } else {
              _tmpSavedTime = _cursor.getString(_cursorIndexOfSavedTime);
            }
            final String _tmpSubmissionId;
            if (_cursor.isNull(_cursorIndexOfSubmissionId)) {
              _tmpSubmissionId = null;
            } else {
              _tmpSubmissionId = _cursor.getString(_cursorIndexOfSubmissionId);
            }
            final String _tmpFormDetails;
            if (_cursor.isNull(_cursorIndexOfFormDetails)) {
              _tmpFormDetails = null;
            } else {
              _tmpFormDetails = _cursor.getString(_cursorIndexOfFormDetails);
            }
            final FormType _tmpFormType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFormType);
            _tmpFormType = __FormType_stringToEnum(_tmp_1);
            final String _tmpCalculations;
            if (_cursor.isNull(_cursorIndexOfCalculations)) {
              _tmpCalculations = null;
            } else {
              _tmpCalculations = _cursor.getString(_cursorIndexOfCalculations);
            }
            final int _tmpSubmissionCount;
            _tmpSubmissionCount = _cursor.getInt(_cursorIndexOfSubmissionCount);
            final String _tmpSubmissionPermission;
            if (_cursor.isNull(_cursorIndexOfSubmissionPermission)) {
              _tmpSubmissionPermission = null;
            } else {
              _tmpSubmissionPermission = _cursor.getString(_cursorIndexOfSubmissionPermission);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpTeamId;
            if (_cursor.isNull(_cursorIndexOfTeamId)) {
              _tmpTeamId = null;
            } else {
              _tmpTeamId = _cursor.getString(_cursorIndexOfTeamId);
            }
            _item = new UserForm(_tmpId,_tmpUserId,_tmpFormId,_tmpFormTitle,_tmpSavedTime,_tmpSubmissionId,_tmpFormDetails,_tmpFormType,_tmpCalculations,_tmpSubmissionCount,_tmpSubmissionPermission,_tmpCreatedAt,_tmpTeamId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Streams the one form matching user, form and submission, emitting null while no such row
  // exists and a new object after each `UserForm` change.
  @Override
  public Flow getSelectedForm(final String userId, final String formId, final String submissionId) {
    // Plain equality on `submissionId`. A null argument never matches, unlike `getUserForm`, where
    // a null `submissionId` matches any submission.
    final String _sql = "SELECT * FROM UserForm WHERE userId = ? AND formId = ? AND submissionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    if (formId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, formId);
    }
    // Bound like the other text parameters. Here NULL makes the WHERE clause false for every row.
    if (submissionId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, submissionId);
    }
    // The callable yields a single `UserForm` instead of a list, so the flow emits one object or
    // null per change.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"UserForm"}, new Callable<UserForm>() {
      @Override
      public UserForm call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfFormTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "formTitle");
          final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "savedTime");
          final int _cursorIndexOfSubmissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionId");
          final int _cursorIndexOfFormDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "formDetails");
          final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "formType");
          final int _cursorIndexOfCalculations = CursorUtil.getColumnIndexOrThrow(_cursor, "calculations");
          final int _cursorIndexOfSubmissionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionCount");
          final int _cursorIndexOfSubmissionPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionPermission");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamId");
          final UserForm _result;
          // Only the first row of the result is mapped.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpFormId;
            if (_cursor.isNull(_cursorIndexOfFormId)) {
              _tmpFormId = null;
            } else {
              _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            }
            final String _tmpFormTitle;
            if (_cursor.isNull(_cursorIndexOfFormTitle)) {
              _tmpFormTitle = null;
            } else {
              _tmpFormTitle = _cursor.getString(_cursorIndexOfFormTitle);
            }
            final String _tmpSavedTime;
            if (_cursor.isNull(_cursorIndexOfSavedTime)) {
              _tmpSavedTime = null;
            } else {
              _tmpSavedTime = _cursor.getString(_cursorIndexOfSavedTime);
            }
            final String _tmpSubmissionId;
            if (_cursor.isNull(_cursorIndexOfSubmissionId)) {
              _tmpSubmissionId = null;
            } else {
              _tmpSubmissionId = _cursor.getString(_cursorIndexOfSubmissionId);
            }
            final String _tmpFormDetails;
            if (_cursor.isNull(_cursorIndexOfFormDetails)) {
              _tmpFormDetails = null;
            } else {
              _tmpFormDetails = _cursor.getString(_cursorIndexOfFormDetails);
            }
            final FormType _tmpFormType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfFormType);
            _tmpFormType = __FormType_stringToEnum(_tmp);
            final String _tmpCalculations;
            if (_cursor.isNull(_cursorIndexOfCalculations)) {
              _tmpCalculations = null;
            } else {
              _tmpCalculations = _cursor.getString(_cursorIndexOfCalculations);
            }
            final int _tmpSubmissionCount;
            _tmpSubmissionCount = _cursor.getInt(_cursorIndexOfSubmissionCount);
            final String _tmpSubmissionPermission;
            if (_cursor.isNull(_cursorIndexOfSubmissionPermission)) {
              _tmpSubmissionPermission = null;
            } else {
              _tmpSubmissionPermission = _cursor.getString(_cursorIndexOfSubmissionPermission);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpTeamId;
            if (_cursor.isNull(_cursorIndexOfTeamId)) {
              _tmpTeamId = null;
            } else {
              _tmpTeamId = _cursor.getString(_cursorIndexOfTeamId);
            }
            _result = new UserForm(_tmpId,_tmpUserId,_tmpFormId,_tmpFormTitle,_tmpSavedTime,_tmpSubmissionId,_tmpFormDetails,_tmpFormType,_tmpCalculations,_tmpSubmissionCount,_tmpSubmissionPermission,_tmpCreatedAt,_tmpTeamId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released at finalization so that repeated flow runs can keep using it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking lookup that runs the query on the caller's thread and returns the first match, or
  // null.
  @Override
  public UserForm getUserAssignedForm(final String userId, final String formId, final FormType formType) {
    // Matches on form type as well as owner and form id, so the same form stored under another
    // type is not returned.
    final String _sql = "SELECT * FROM UserForm WHERE userId = ? AND  formId = ? AND formType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    if (formId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, formId);
    }
    // A null `formType` throws here, before the query is run.
    final String _tmp = __FormType_enumToString(formType);
    _statement.bindString(3, _tmp);
    // Throws if called inside a suspending Room transaction, where a blocking query on this thread
    // is not allowed.
    __db.assertNotSuspendingTransaction();
    // Runs at once on the calling thread, so the caller decides which thread does the database
    // work.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfFormTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "formTitle");
      final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "savedTime");
      final int _cursorIndexOfSubmissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionId");
      final int _cursorIndexOfFormDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "formDetails");
      final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "formType");
      final int _cursorIndexOfCalculations = CursorUtil.getColumnIndexOrThrow(_cursor, "calculations");
      final int _cursorIndexOfSubmissionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionCount");
      final int _cursorIndexOfSubmissionPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionPermission");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamId");
      final UserForm _result;
      // No row gives null, and only the first row is read when several match.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        final String _tmpFormTitle;
        if (_cursor.isNull(_cursorIndexOfFormTitle)) {
          _tmpFormTitle = null;
        } else {
          _tmpFormTitle = _cursor.getString(_cursorIndexOfFormTitle);
        }
        final String _tmpSavedTime;
        if (_cursor.isNull(_cursorIndexOfSavedTime)) {
          _tmpSavedTime = null;
        } else {
          _tmpSavedTime = _cursor.getString(_cursorIndexOfSavedTime);
        }
        final String _tmpSubmissionId;
        if (_cursor.isNull(_cursorIndexOfSubmissionId)) {
          _tmpSubmissionId = null;
        } else {
          _tmpSubmissionId = _cursor.getString(_cursorIndexOfSubmissionId);
        }
        final String _tmpFormDetails;
        if (_cursor.isNull(_cursorIndexOfFormDetails)) {
          _tmpFormDetails = null;
        } else {
          _tmpFormDetails = _cursor.getString(_cursorIndexOfFormDetails);
        }
        final FormType _tmpFormType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFormType);
        // Stored text outside the three enum names throws `IllegalArgumentException` here and
        // leaves the method through the finally block.
        _tmpFormType = __FormType_stringToEnum(_tmp_1);
        final String _tmpCalculations;
        if (_cursor.isNull(_cursorIndexOfCalculations)) {
          _tmpCalculations = null;
        } else {
          _tmpCalculations = _cursor.getString(_cursorIndexOfCalculations);
        }
        final int _tmpSubmissionCount;
        _tmpSubmissionCount = _cursor.getInt(_cursorIndexOfSubmissionCount);
        final String _tmpSubmissionPermission;
        if (_cursor.isNull(_cursorIndexOfSubmissionPermission)) {
          _tmpSubmissionPermission = null;
        } else {
          _tmpSubmissionPermission = _cursor.getString(_cursorIndexOfSubmissionPermission);
        }
        final String _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        final String _tmpTeamId;
        if (_cursor.isNull(_cursorIndexOfTeamId)) {
          _tmpTeamId = null;
        } else {
          _tmpTeamId = _cursor.getString(_cursorIndexOfTeamId);
        }
        _result = new UserForm(_tmpId,_tmpUserId,_tmpFormId,_tmpFormTitle,_tmpSavedTime,_tmpSubmissionId,_tmpFormDetails,_tmpFormType,_tmpCalculations,_tmpSubmissionCount,_tmpSubmissionPermission,_tmpCreatedAt,_tmpTeamId);
      } else {
        // The caller receives null when no row matches the three filters.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released only after the cursor is closed, because the query object is not used again once
      // this method returns.
      _statement.release();
    }
  }

}
