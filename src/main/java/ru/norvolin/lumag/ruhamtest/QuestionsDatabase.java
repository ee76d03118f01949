/*
 * Defines the Room database for the Question table, prepopulated from the questions.db asset and
 * kept as one instance per process. Main-thread queries are allowed, because the Questions helpers
 * and the view model constructors read questions synchronously.
 */
package ru.norvolin.lumag.ruhamtest;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = {Question.class}, version = 2)
@TypeConverters({QuestionTypeConverters.class})
public abstract class QuestionsDatabase extends RoomDatabase{

	public abstract QuestionDao questionDao();

	private static volatile QuestionsDatabase INSTANCE;

	private static Migration MIGRATE_1_2 = new Migration(1, 2) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// This step changes no table structure; it only rewrites one stored image name.
			database.execSQL("UPDATE `Question` SET `image` = 'image_020' WHERE `image` = 'image_20'");
		}
	};

	public static QuestionsDatabase getDatabase(final Context context) {
		if (INSTANCE == null) {
			synchronized (QuestionsDatabase.class) {
				if (INSTANCE == null) {
					// createFromAsset copies the bundled file only when no database exists yet,
					// and the migration upgrades an existing version 1 file.
					INSTANCE = Room.databaseBuilder(
								context, QuestionsDatabase.class, "questions"
							).allowMainThreadQueries()
							.addMigrations(MIGRATE_1_2)
							.createFromAsset("questions.db")
							.build();
				}
			}
		}
		return INSTANCE;
	}

}
