/*
 * Checks the Room database built from the bundled questions through its DAO and the Questions
 * helper. The tests cover reads by id, insert, update and delete, an insert that fails part way,
 * and the upgrade of a version 1 file. resetDatabase clears the database singleton and the
 * Questions statics by reflection before each test; MainActivityTest and QuestionActivityTest call
 * it too.
 */
package ru.norvolin.lumag.ruhamtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionsDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The app keeps its database and question cache in statics, which outlive one test; each test
     * starts from a fresh copy of the asset.
     */
    static void resetDatabase() throws Exception {
        Field instance = QuestionsDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // The old instance is closed before the reference is dropped, so its open file does not
        // carry into the next test.
        if (instance.get(null) != null)
            ((QuestionsDatabase) instance.get(null)).close();
        instance.set(null, null);
        // Questions keeps its own DAO and question list; if left set, they would still point at
        // the closed database.
        for (String name : new String[]{"dao", "allQuestions"}) {
            Field field = Questions.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetDatabase();
    }

    private QuestionDao dao() {
        return QuestionsDatabase.getDatabase(context).questionDao();
    }

    @Test
    public void getQuestionGivesTheQuestionWithTheIdAsked() {
        Question first = Questions.getQuestion(context, 1);
        // 426 is the last id, matching the row count checked below.
        Question last = Questions.getQuestion(context, 426);
        assertEquals(1, first.id);
        assertEquals(426, last.id);
        assertTrue(last.question.startsWith("Вопрос 426."));
        assertEquals(426, dao().getAll().size());
    }

    @Test
    public void loadAllByIdsGivesTheRowsAskedFor() {
        List<Question> rows = Questions.getAll(context, new int[]{3, 16, 200});
        assertEquals(3, rows.size());
        // Rows come back in the order of the ascending ids asked, so index 1 is 16; question 200
        // has no image.
        assertEquals(16, rows.get(1).id);
        assertEquals("image_016", rows.get(1).image);
        assertEquals(200, rows.get(2).id);
        assertNull(rows.get(2).image);
    }

    @Test
    public void writesChangeTheTableAndAFailedInsertWritesNothing() {
        // The trailing strings become the answers array read back below.
        Question added = new Question("Новый вопрос", null, 1, "А", "Б");
        // 427 is one past the last asset id, so the row is new.
        added.id = 427;
        dao().insertAll(added);
        assertArrayEquals(new String[]{"А", "Б"}, dao().loadAllByIDs(new int[]{427}).get(0).answers);

        added.question = "Изменённый вопрос";
        dao().update(added);
        assertEquals("Изменённый вопрос", dao().loadAllByIDs(new int[]{427}).get(0).question);

        dao().delete(added);
        assertEquals(426, dao().getAll().size());

        Question fresh = new Question("Ещё вопрос", null, 0, "А");
        fresh.id = 428;
        Question repeated = new Question("Повтор", null, 0, "А");
        repeated.id = 5;
        try {
            // 428 is new but 5 already exists; the constraint failure undoes the whole call, so
            // 428 is not stored either.
            dao().insertAll(fresh, repeated);
            fail("an existing id must fail the insert");
        } catch (SQLiteConstraintException expected) {
        }
        assertEquals(0, dao().loadAllByIDs(new int[]{428}).size());
        assertEquals(426, dao().getAll().size());
    }

    @Test
    public void versionOneDatabaseIsMigratedToImage020() {
        // A version 1 file named questions, with the same Question schema, is written where the
        // app opens its database, before Room first opens it.
        File file = context.getDatabasePath("questions");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `Question` (`id` INTEGER NOT NULL, `question` TEXT, `image` TEXT, "
                + "`answers` TEXT, `correctAnswer` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("INSERT INTO `Question` VALUES (?, ?, ?, ?, ?)",
                new Object[]{20, "Старый вопрос", "image_20", "[\"А\",\"Б\"]", 1});
        // This is below the version 2 that the open helper declares, so the first getDatabase call
        // upgrades the file.
        old.setVersion(1);
        old.close();

        assertEquals("image_020", Questions.getQuestion(context, 1).image);
    }
}
