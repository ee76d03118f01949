/*
 * Drives the launcher menu under Robolectric. Each button press is read back as the intent
 * MainActivity starts for a result, and its question ids, timeout and request code are checked.
 * Results fed back through receiveResult check the dialog MainActivity shows. setUp resets the
 * database statics so each test opens the question data afresh.
 */
package ru.norvolin.lumag.ruhamtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Index n holds the buttons of category n + 1, with the exam and study rows in the same order.
     */
    private static final int[] TESTS = {R.id.run_test_1, R.id.run_test_2, R.id.run_test_3, R.id.run_test_4};
    private static final int[] STUDIES = {R.id.run_study_1, R.id.run_study_2, R.id.run_study_3, R.id.run_study_4};

    private MainActivity menu;

    @Before
    public void setUp() throws Exception {
        QuestionsDatabaseTest.resetDatabase();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("ru.norvolin.lumag.ruhamtest");
        // Confirms that the manifest marks MainActivity as the launcher before starting it with
        // that same intent.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        menu = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void launcherActivityShowsTheEightMenuButtons() {
        for (int n = 0; n < 4; n++) {
            assertEquals("Экзамен: категория " + (n + 1), ((Button) menu.findViewById(TESTS[n])).getText().toString());
            assertEquals("Обучение: категория " + (n + 1), ((Button) menu.findViewById(STUDIES[n])).getText().toString());
        }
    }

    /**
     * Each call consumes the next queued start, so presses and reads stay paired.
     */
    private ShadowActivity.IntentForResult press(int button) {
        menu.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(QuestionActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static int[] ids(ShadowActivity.IntentForResult started) {
        return started.intent.getIntArrayExtra(QuestionActivity.EXTRA_QUESTIONS);
    }

    @Test
    public void studyButtonsRunTheWholeClassPoolInOrderUntimed() {
        // Pool sizes per category. A study run has request code 0, timeout -1 for no timer, and
        // ids rising strictly from 1, so no id repeats.
        int[] poolSizes = {426, 405, 218, 201};
        for (int n = 0; n < 4; n++) {
            ShadowActivity.IntentForResult study = press(STUDIES[n]);
            assertEquals(0, study.requestCode);
            assertEquals(-1, study.intent.getIntExtra(QuestionActivity.EXTRA_TIMEOUT, 0));
            int[] pool = ids(study);
            assertEquals(poolSizes[n], pool.length);
            assertEquals(1, pool[0]);
            for (int i = 1; i < pool.length; i++)
                assertTrue(pool[i - 1] < pool[i]);
        }
        QuestionActivity run = Robolectric.buildActivity(QuestionActivity.class, press(STUDIES[0]).intent).setup().get();
        assertEquals(426, run.model.getTotalQuestions());
        // With timeout -1 the timer view stays empty.
        assertEquals("", ((TextView) run.findViewById(R.id.text_timer)).getText().toString());
    }

    @Test
    public void examButtonsDrawSortedIdsFromTheClassPoolWithTimeAndPassMark() {
        int[] counts = {45, 30, 25, 20};
        // Exam length in seconds: 5400 for category 1 and 3600 otherwise.
        int[] timeouts = {90 * 60, 60 * 60, 60 * 60, 60 * 60};
        for (int n = 0; n < 4; n++) {
            List<Integer> pool = new ArrayList<>();
            for (int id : ids(press(STUDIES[n])))
                pool.add(id);
            ShadowActivity.IntentForResult exam = press(TESTS[n]);
            // The request code carries the pass mark, five below the question count: 45 questions
            // need 40, and category 4's 20 need 15.
            assertEquals(counts[n] - 5, exam.requestCode);
            assertEquals(timeouts[n], exam.intent.getIntExtra(QuestionActivity.EXTRA_TIMEOUT, 0));
            int[] drawn = ids(exam);
            assertEquals(counts[n], drawn.length);
            for (int i = 0; i < drawn.length; i++) {
                assertTrue(pool.contains(drawn[i]));
                // Strictly rising ids mean the draw is sorted and has no repeats.
                assertTrue(i == 0 || drawn[i - 1] < drawn[i]);
            }
        }
        QuestionActivity run = Robolectric.buildActivity(QuestionActivity.class, press(TESTS[0]).intent).setup().get();
        // Right after setup the timer shows one second under the limit, 89:59 for 5400 seconds.
        assertEquals("89:59", ((TextView) run.findViewById(R.id.text_timer)).getText().toString());
    }

    private String resultDialog(int button, int correct, int colour) {
        // The result code is the number of correct answers; receiveResult matches the freshly
        // pressed intent to its request code.
        shadowOf(menu).receiveResult(press(button).intent, correct, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Colour 0 skips the background check, which the study dialog uses.
        if (colour != 0)
            assertEquals(ContextCompat.getColor(menu, colour),
                    ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /**
     * The ru qualifier makes the texts Russian. The noun form follows the count: 21 takes вопрос,
     * while 14 and 15 take вопросов.
     */
    @Test
    @Config(qualifiers = "ru")
    public void resultDialogTellsStudyPassedAndFailed() {
        assertEquals("Обучение окончено: Вы правильно ответили на 21 вопрос.",
                resultDialog(R.id.run_study_2, 21, 0));
        // 15 correct meets category 4's mark of 15 exactly and passes in colorCorrect; 14 falls
        // one short and fails in colorWrong.
        assertEquals("Экзамен сдан: Вы правильно ответили на 15 вопросов, а нужно не меньше 15.",
                resultDialog(R.id.run_test_4, 15, R.color.colorCorrect));
        assertEquals("Экзамен не сдан: Вы правильно ответили на 14 вопросов, а нужно не меньше 15.",
                resultDialog(R.id.run_test_4, 14, R.color.colorWrong));
    }
}
