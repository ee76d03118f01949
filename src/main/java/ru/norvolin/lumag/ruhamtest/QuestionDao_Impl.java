/*
 * Implements QuestionDao on a RoomDatabase. The constructor builds three statement adapters once,
 * which bind a Question's fields to insert, delete and update SQL, flattening the answers array
 * through QuestionTypeConverters. Each write wraps its adapter call in a transaction; each read
 * runs a query, maps columns by name into fresh Question objects and then closes the cursor.
 */
package ru.norvolin.lumag.ruhamtest;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class QuestionDao_Impl implements QuestionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Question> __insertionAdapterOfQuestion;

  private final EntityDeletionOrUpdateAdapter<Question> __deletionAdapterOfQuestion;

  private final EntityDeletionOrUpdateAdapter<Question> __updateAdapterOfQuestion;

  public QuestionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestion = new EntityInsertionAdapter<Question>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a duplicate id fails the statement; because insertAll runs in one
        // transaction, the whole batch is then rolled back.
        return "INSERT OR ABORT INTO `Question` (`id`,`question`,`image`,`answers`,`correctAnswer`) VALUES (?,?,?,?,?)";
      }

      // Placeholders 1 to 5 follow the column list; null strings go in as SQL NULL, and the
      // answers array is stored as the single string the converter makes, or NULL if it returns
      // null.
      @Override
      public void bind(SupportSQLiteStatement stmt, Question value) {
        stmt.bindLong(1, value.id);
        if (value.question == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.question);
        }
        if (value.image == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.image);
        }
        final String _tmp;
        _tmp = QuestionTypeConverters.fromStringArray(value.answers);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.correctAnswer);
      }
    };
    this.__deletionAdapterOfQuestion = new EntityDeletionOrUpdateAdapter<Question>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone; the other fields of the object are ignored.
        return "DELETE FROM `Question` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Question value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfQuestion = new EntityDeletionOrUpdateAdapter<Question>(__db) {
      @Override
      public String createQuery() {
        // All columns are rewritten, but the WHERE key is bound from the same id, so the row keeps
        // its id; no matching row means nothing changes.
        return "UPDATE OR ABORT `Question` SET `id` = ?,`question` = ?,`image` = ?,`answers` = ?,`correctAnswer` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Question value) {
        stmt.bindLong(1, value.id);
        if (value.question == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.question);
        }
        if (value.image == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.image);
        }
        final String _tmp;
        _tmp = QuestionTypeConverters.fromStringArray(value.answers);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.correctAnswer);
        stmt.bindLong(6, value.id);
      }
    };
  }

  @Override
  public void insertAll(Question... questions) {
    // Room's check against being called inside a suspending transaction comes first;
    // setTransactionSuccessful is only reached if the insert did not throw, and endTransaction in
    // finally commits or rolls back accordingly.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestion.insert(questions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Question question) {
    // Same transaction pattern as insertAll, applied to one object.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfQuestion.handle(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Question question) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfQuestion.handle(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Question> getAll() {
    final String _sql = "SELECT * FROM question";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once, failing if a column is missing, and each row
      // becomes a new Question whose answers are rebuilt by the converter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "answers");
      final int _cursorIndexOfCorrectAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "correctAnswer");
      final List<Question> _result = new ArrayList<Question>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Question _item;
        _item = new Question();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.question = _cursor.getString(_cursorIndexOfQuestion);
        _item.image = _cursor.getString(_cursorIndexOfImage);
        _item.answers = QuestionTypeConverters.toStringArray(_cursor.getString(_cursorIndexOfAnswers));
        _item.correctAnswer = _cursor.getInt(_cursorIndexOfCorrectAnswer);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Question> loadAllByIDs(int[] questionIds) {
    // The SQL gets one placeholder per id, e.g. three ids give SELECT * FROM question WHERE id IN
    // (?,?,?), and binding starts at index 1. Ids with no row are simply absent from the result,
    // and rows come back in the database's order, not the array's.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM question WHERE id IN (");
    final int _inputSize = questionIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : questionIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "answers");
      final int _cursorIndexOfCorrectAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "correctAnswer");
      final List<Question> _result = new ArrayList<Question>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Question _item_1;
        _item_1 = new Question();
        _item_1.id = _cursor.getInt(_cursorIndexOfId);
        _item_1.question = _cursor.getString(_cursorIndexOfQuestion);
        _item_1.image = _cursor.getString(_cursorIndexOfImage);
        _item_1.answers = QuestionTypeConverters.toStringArray(_cursor.getString(_cursorIndexOfAnswers));
        _item_1.correctAnswer = _cursor.getInt(_cursorIndexOfCorrectAnswer);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
