/*
 * Exercises QuestionActivity under Robolectric. Each test starts it with the extras MainActivity
 * sends, then taps answers, flings between questions and advances the main looper clock, and reads
 * both the views and the QuestionModel data behind them. Recreation is checked two ways:
 * controller.recreate keeps the model, while a new activity built from a saved Bundle rebuilds it
 * from saved state. The last test restores QuestionModel2 from a SavedStateHandle whose values
 * have passed through a Parcel.
 */
package ru.norvolin.lumag.ruhamtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.SavedStateHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        QuestionsDatabaseTest.resetDatabase();
    }

    /** The intent that MainActivity.startQuestionnaire sends. */
    private Intent intent(int timeout, int... ids) {
        // Timeout is in seconds, with -1 for an untimed run; ids are question ids in the order
        // they are asked.
        return new Intent(context, QuestionActivity.class)
                .putExtra(QuestionActivity.EXTRA_QUESTIONS, ids)
                .putExtra(QuestionActivity.EXTRA_TIMEOUT, timeout);
    }

    private static QuestionModel.QuestionModelData data(QuestionActivity activity) {
        return activity.model.getData().getValue();
    }

    private static String text(QuestionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View answer(QuestionActivity activity, int position) {
        return ((ViewGroup) activity.findViewById(R.id.layout_answers)).getChildAt(position);
    }

    /**
     * A wrong tap takes the answer after the correct one, wrapping round: with correct answer 2 of
     * 3 it taps position 0. A question needs at least two answers for that to differ.
     */
    private static void tap(QuestionActivity activity, boolean right) {
        QuestionModel.QuestionModelData data = data(activity);
        int correct = data.getCorrectAnswer();
        answer(activity, right ? correct : (correct + 1) % data.getAnswersNum()).performClick();
    }

    /**
     * Null means the answer background has no colour filter, that is, the answer is not marked.
     */
    private static Integer tint(View view) {
        ColorFilter filter = view.getBackground().getColorFilter();
        return filter == null ? null : ((BlendModeColorFilter) filter).getColor();
    }

    /**
     * One 40 ms gesture at y 400, with moves at each quarter of the way; from 600 to 100 they land
     * at 475, 350 and 225. A leftward fling goes to the next question and a rightward one to the
     * previous.
     */
    private static void fling(QuestionActivity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        for (int i = 1; i <= 3; i++)
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    private static Intent tapImage(QuestionActivity activity) {
        activity.findViewById(R.id.image).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void questionScreenShowsQuestionImageAnswersStatusAndTimer() {
        // Question 17 is given an image name with no drawable before the activity loads it, so the
        // fallback can be checked after the first fling.
        Question renamed = Questions.getAll(context, new int[]{17}).get(0);
        renamed.image = "no_such_image";
        QuestionsDatabase.getDatabase(context).questionDao().update(renamed);

        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, intent(60, 16, 17, 21)).setup().get();
        assertTrue(text(activity, R.id.question).startsWith("Вопрос 16."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image).getVisibility());
        assertEquals(R.drawable.image_016, tapImage(activity).getIntExtra(ZoomedImageActivity.EXTRA_RESOURCE_ID, 0));
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            answers.add(((TextView) answer(activity, i).findViewById(R.id.text_answer)).getText().toString());
        // Compared as sets, so the test holds whatever order the answers take on screen.
        assertEquals(new HashSet<>(Arrays.asList(Questions.getQuestion(context, 16).answers)), new HashSet<>(answers));
        // Before any answer: 0 correct of 0 answered, 3 in all, 0%, first position showing
        // question 16.
        assertEquals("Верно 0 из 0 (всего 3), 0% · вопрос 1 (№16)", text(activity, R.id.text_status));
        assertEquals("0:59", text(activity, R.id.text_timer));

        fling(activity, 600, 100);
        assertEquals(android.R.drawable.ic_delete, tapImage(activity).getIntExtra(ZoomedImageActivity.EXTRA_RESOURCE_ID, 0));
        fling(activity, 600, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void answeringColoursCountsTheFirstTapAndFinishesWithTheCorrectCount() {
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, intent(-1, 1, 2, 3)).setup().get();
        int correct = data(activity).getCorrectAnswer();
        // The first tap is wrong: the run stays on question 1, the tapped answer turns colorWrong
        // and the correct one turns colorCorrect.
        tap(activity, false);
        assertEquals(0, data(activity).getCurrentQuestion());
        assertEquals((Integer) ContextCompat.getColor(context, R.color.colorWrong),
                tint(answer(activity, (correct + 1) % data(activity).getAnswersNum())));
        assertEquals((Integer) ContextCompat.getColor(context, R.color.colorCorrect), tint(answer(activity, correct)));

        // A later correct tap moves on but is not counted, so the status reads 0 correct of 1
        // answered and the answer colours are cleared.
        tap(activity, true);
        assertEquals(1, data(activity).getCurrentQuestion());
        assertNull(tint(answer(activity, 0)));
        assertEquals("Верно 0 из 1 (всего 3), 0% · вопрос 2 (№2)", text(activity, R.id.text_status));

        tap(activity, true);
        assertEquals(2, data(activity).getCurrentQuestion());
        assertFalse(activity.isFinishing());
        // On the last question the first tap ends the run even when it is wrong; the result code
        // is the correct count, 1, from question 2.
        tap(activity, false);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void flingMovesBetweenQuestionsAndStopsAtTheEnds() {
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, intent(-1, 1, 2, 3)).setup().get();
        // A rightward fling on the first question has nowhere to go and leaves the index at 0.
        fling(activity, 100, 600);
        assertEquals(0, data(activity).getCurrentQuestion());
        fling(activity, 600, 100);
        assertEquals(1, data(activity).getCurrentQuestion());
        assertTrue(text(activity, R.id.question).startsWith("Вопрос 2."));
        fling(activity, 100, 600);
        assertEquals(0, data(activity).getCurrentQuestion());

        fling(activity, 600, 100);
        fling(activity, 600, 100);
        // Question 3 was reached by flinging with questions 1 and 2 unanswered, so answering it
        // keeps the run open and the index at 2.
        tap(activity, true);
        assertEquals(2, data(activity).getCurrentQuestion());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void runFinishesWhenTheTimeRunsOut() {
        // With a 2 s limit the timer shows 0:01 after setup, and the run ends once 3 s pass, with
        // result code 0 since nothing was answered.
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, intent(2, 1, 2)).setup().get();
        assertEquals("0:01", text(activity, R.id.text_timer));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());

        // The time runs out in the background, and the process is recreated afterwards.
        ActivityController<QuestionActivity> controller = Robolectric.buildActivity(QuestionActivity.class, intent(2, 1, 2)).setup().pause().stop();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Restored from the Bundle after the deadline, the new activity finishes during setup.
        assertTrue(Robolectric.buildActivity(QuestionActivity.class, intent(2, 1, 2)).setup(saved).get().isFinishing());
    }

    @Test
    public void tappingTheImageZoomsIt() {
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, intent(-1, 16)).setup().get();
        Intent zoom = tapImage(activity);
        assertEquals(ZoomedImageActivity.class.getName(), zoom.getComponent().getClassName());
        ZoomedImageActivity zoomed = Robolectric.buildActivity(ZoomedImageActivity.class, zoom).setup().get();
        ImageView image = zoomed.findViewById(R.id.zoomed_image);
        assertEquals(R.drawable.image_016, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /**
     * Snapshot of the whole screen, with each answer's text followed by its tint or null, so two
     * screens can be compared as one string.
     */
    private static String state(QuestionActivity activity) {
        StringBuilder s = new StringBuilder(text(activity, R.id.question));
        for (int i = 0; i < data(activity).getAnswersNum(); i++)
            s.append('|').append(((TextView) answer(activity, i)).getText()).append(tint(answer(activity, i)));
        return s + "|" + text(activity, R.id.text_status) + "|" + text(activity, R.id.text_timer);
    }

    @Test
    public void runGoesOnAfterRecreation() {
        Intent intent = intent(60, 1, 2, 3);
        ActivityController<QuestionActivity> controller = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
        // Question 1 right, question 2 wrong, then right again (not counted), then back to
        // question 2: 1 correct of 2 answered is 50%, and 10 s off the 60 s limit shows 0:49.
        tap(controller.get(), true);
        tap(controller.get(), false);
        tap(controller.get(), true);
        fling(controller.get(), 100, 600);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        String before = state(controller.get());
        assertTrue(before.endsWith("|Верно 1 из 2 (всего 3), 50% · вопрос 2 (№2)|0:49"));

        controller.recreate();
        // recreate keeps the model, so the text, answer order, tints and timer come back
        // unchanged.
        assertEquals(before, state(controller.get()));

        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved);
        QuestionActivity restored = Robolectric.buildActivity(QuestionActivity.class, intent).setup(saved).get();
        // The remaining time is saved in whole seconds, so the new countdown starts from 0:49.
        assertEquals(before.replace("0:49", "0:48"), state(restored));
    }

    @Test
    public void secondModelRestoresItsRunAfterProcessRecreation() {
        // Starts from the defaults for ids 1, 2 and 3, copied into the map that backs the handle.
        Bundle defaults = QuestionModel2.buildDefaultBundle(context, new int[]{1, 2, 3});
        Map<String, Object> state = new HashMap<>();
        for (String key : defaults.keySet())
            state.put(key, defaults.get(key));
        SavedStateHandle handle = new SavedStateHandle(state);
        QuestionModel2 model = new QuestionModel2(handle);
        // Question 0 answered right moves the run to question 1, which is then answered wrong and
        // stays current.
        model.answerClick(0, model.getCorrectAnswer(0));
        model.answerClick(1, (model.getCorrectAnswer(1) + 1) % model.getAnswersNum(1));

        // Every saved value goes through a Parcel, as when the process is recreated.
        state.clear();
        for (String key : handle.keys()) {
            Parcel parcel = Parcel.obtain();
            parcel.writeValue(handle.get(key));
            parcel.setDataPosition(0);
            state.put(key, parcel.readValue(getClass().getClassLoader()));
            parcel.recycle();
        }
        QuestionModel2 restored = new QuestionModel2(new SavedStateHandle(state));
        QuestionModel2.QuestionModelData data = restored.getData().getValue();
        // After the round trip the run is still on question 1, with 2 answered and 1 correct. The
        // correct answer of question 1 is still marked as clicked after the wrong tap.
        assertEquals(1, data.getCurrentQuestion());
        assertEquals(2, data.getAnswered());
        assertEquals(1, data.getAnsweredCorrectly());
        assertTrue(data.isAnswerClicked(model.getCorrectAnswer(1)));
        // The answer order of the untouched question 2 must match the first model position by
        // position.
        for (int i = 0; i < 3; i++)
            assertEquals(model.getAnswer(2, i), restored.getAnswer(2, i));
    }
}
