/*
 * Shows the start menu and launches QuestionActivity for one of four exam classes, either as a
 * timed random test or as an untimed study run over every question of the class.
 * startQuestionnaire turns the class into a sorted list of question ids and a timeout and sends
 * both as intent extras, with the pass mark carried as the request code. onActivityResult reads
 * that mark back and compares it with the result code, which QuestionActivity keeps set to the
 * count of correct answers, then shows a pass, fail or study dialog.
 */
package ru.norvolin.lumag.ruhamtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    private enum TYPE {TYPE_FULL, TYPE_RANDOM}

    /**
     * Each class has its own id ranges, test length and timeout; a classN outside 1 to 4 returns
     * without starting anything. For a test the ids are shuffled, the first questionsNum kept and
     * then sorted back into id order, and the pass mark is questionsNum - 5, e.g. class 1 asks 45
     * questions, needs 40 and gets a 90 * 60 timeout.
     */
    private void startQuestionnaire(int classN, TYPE type) {
        int timeout = -1;
        int questionsNum = -1;
        List<Integer> questions = new ArrayList<>();

        switch (classN) {
            case 1:
                questionsNum = 45;
                questions.addAll(new RangeList(1, 426));
                timeout = 90 * 60;
                break;
            case 2:
                questionsNum = 30;
                questions.addAll(new RangeList(1, 38));
                questions.addAll(new RangeList(47, 98));
                questions.addAll(new RangeList(100, 374));
                questions.addAll(new RangeList(387, 426));
                timeout = 60 * 60;
                break;
            case 3:
                questionsNum = 25;
                questions.addAll(new RangeList(1, 34));
                questions.addAll(new RangeList(47, 98));
                questions.addAll(new RangeList(100, 135));
                questions.addAll(new RangeList(150, 226));
                questions.addAll(new RangeList(387, 391));
                questions.addAll(new RangeList(409, 422));
                timeout = 60 * 60;
                break;
            case 4:
                questionsNum = 20;
                questions.addAll(new RangeList(1, 17));
                questions.addAll(new RangeList(47, 98));
                questions.addAll(new RangeList(100, 135));
                questions.addAll(new RangeList(150, 226));
                questions.addAll(new RangeList(387, 391));
                questions.addAll(new RangeList(409, 422));
                timeout = 60 * 60;
                break;
            default:
                return;
        }
        int requiredQuestions = 0;
        switch (type) {
            case TYPE_RANDOM:
                Collections.shuffle(questions);
                questions = questions.subList(0, questionsNum);
                Collections.sort(questions);
                requiredQuestions = questionsNum - 5;
                break;
            case TYPE_FULL:
                // Study mode drops the timer with -1, the same value QuestionActivity uses when no
                // timeout extra arrives, and leaves requiredQuestions at 0, which is how
                // onActivityResult recognises it.
                timeout = -1;
                break;
        }
        Intent startIntent = new Intent(this, QuestionActivity.class);
        startIntent.putExtra(QuestionActivity.EXTRA_QUESTIONS, QuestionUtils.toIntArray(questions));
        startIntent.putExtra(QuestionActivity.EXTRA_TIMEOUT, timeout);
        // The request code doubles as the pass mark; the values here are at most 40.
        startActivityForResult(startIntent, requiredQuestions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String title;
        String message;
        int theme;

        int requiredQuestions = requestCode;
        // Request code 0 only comes from study mode; otherwise a result code at or above the mark
        // passes, e.g. class 3 needs 20, so 20 correct passes and 19 fails. Theme 0 makes the
        // builder use the default dialog theme.
        if (requiredQuestions == 0) {
            title = getString(R.string.results_education);
            message = getString(R.string.results_education_message);
            theme = 0;
        } else if (resultCode >= requiredQuestions) {
            title = getString(R.string.test_passed);
            message = getString(R.string.results_test_mesage);
            theme = R.style.DialogPassed;
        } else {
            title = getString(R.string.test_failed);
            message = getString(R.string.results_test_mesage);
            theme = R.style.DialogFailed;
        }
        showResultDialog(theme, title, message, requiredQuestions, resultCode);
    }


    private void showResultDialog(int theme, String title, String message, int requiredQuestions, int answeredCorrectly) {
        // The correct count both picks the plural form and fills it in; the message then receives
        // that phrase and the pass mark, which is 0 in study mode.
        String questionsString = getResources().getQuantityString(R.plurals.questions, answeredCorrectly, answeredCorrectly);
        new AlertDialog.Builder(this, theme)
                .setTitle(title)
                .setMessage(new Formatter().format(message, questionsString, requiredQuestions).toString())
                .show();
    }

    /**
     * Public methods taking a View so they can serve as button click handlers; run_test_* start
     * random tests, run_study_* start full study runs.
     */
    public void run_test_1(View view){
        startQuestionnaire(1, TYPE.TYPE_RANDOM);
    }

    public void run_test_2(View view){
        startQuestionnaire(2, TYPE.TYPE_RANDOM);
    }

    public void run_test_3(View view){
        startQuestionnaire(3, TYPE.TYPE_RANDOM);
    }

    public void run_test_4(View view){
        startQuestionnaire(4, TYPE.TYPE_RANDOM);
    }

    public void run_study_1(View view){
        startQuestionnaire(1, TYPE.TYPE_FULL);
    }

    public void run_study_2(View view){
        startQuestionnaire(2, TYPE.TYPE_FULL);
    }

    public void run_study_3(View view){
        startQuestionnaire(3, TYPE.TYPE_FULL);
    }

    public void run_study_4(View view){
        startQuestionnaire(4, TYPE.TYPE_FULL);
    }
}
