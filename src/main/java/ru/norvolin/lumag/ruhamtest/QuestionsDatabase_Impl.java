/*
 * Connects QuestionsDatabase to SQLite through Room. createOpenHelper wraps a RoomOpenHelper
 * delegate at schema version 2 that creates, drops, opens and validates the Question table.
 * createInvalidationTracker watches that table, and questionDao hands out one lazily built
 * QuestionDao_Impl. Room calls the first two while building the database; onOpen then stores the
 * opened database in mDatabase and starts the tracker, which DAO queries and observers rely on.
 * clearAllTables empties the table off the main thread.
 */
package ru.norvolin.lumag.ruhamtest;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of QuestionsDatabase, written in the form that Room 2.2.5 generates. A
 * database without room_master_table, such as the bundled questions.db, is checked against the
 * Question table by onValidateSchema before it is used.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestionsDatabase_Impl extends QuestionsDatabase {
  // Volatile so that the unlocked read in questionDao sees a fully built DAO once another thread
  // has published it.
  private volatile QuestionDao _questionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is the schema version, so an existing file at version 1 takes the migration path.
    // The identity hash string written by createAllTables is the same one handed to RoomOpenHelper
    // for comparison on later opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Question` (`id` INTEGER NOT NULL, `question` TEXT, `image` TEXT, `answers` TEXT, `correctAnswer` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds the identity hash; Room reads it on open to tell whether the
        // stored schema is the one this code expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fc99780e9ee26b561d0573ec28bb2351')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Question`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set first so that the tracker and the callbacks that run next already reach the open
        // database through the RoomDatabase.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of Question: id is a NOT NULL INTEGER at primary-key position 1, and
        // correctAnswer is a NOT NULL INTEGER. The three TEXT columns allow null and take no key
        // position (0).
        final HashMap<String, TableInfo.Column> _columnsQuestion = new HashMap<String, TableInfo.Column>(5);
        _columnsQuestion.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("question", new TableInfo.Column("question", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("answers", new TableInfo.Column("answers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("correctAnswer", new TableInfo.Column("correctAnswer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestion = new TableInfo("Question", _columnsQuestion, _foreignKeysQuestion, _indicesQuestion);
        final TableInfo _existingQuestion = TableInfo.read(_db, "Question");
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // fails validation. For example, a questions.db whose correctAnswer column lacks NOT NULL
        // is reported with both table descriptions and is not opened.
        if (! _infoQuestion.equals(_existingQuestion)) {
          return new RoomOpenHelper.ValidationResult(false, "Question(ru.norvolin.lumag.ruhamtest.Question).\n"
                  + " Expected:\n" + _infoQuestion + "\n"
                  + " Found:\n" + _existingQuestion);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fc99780e9ee26b561d0573ec28bb2351", "fc99780e9ee26b561d0573ec28bb2351");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Question");
  }

  @Override
  public void clearAllTables() {
    // The writes below block, so a call from the main thread is rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Question`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletions into the main file
      // and VACUUM shrinks it. VACUUM is skipped while an outer transaction is still open, because
      // SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public QuestionDao questionDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two threads from each building one.
    if (_questionDao != null) {
      return _questionDao;
    } else {
      synchronized(this) {
        if(_questionDao == null) {
          _questionDao = new QuestionDao_Impl(this);
        }
        return _questionDao;
      }
    }
  }
}
