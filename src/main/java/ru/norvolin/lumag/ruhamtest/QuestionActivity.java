/*
 * Shows one question at a time from a QuestionModel built from the intent's id array and timeout.
 * The model's LiveData drives the screen: each update sets the result code to the correct count,
 * redraws the question only when its index changes, colours clicked answers and refreshes the
 * status and timer text. Answer taps and horizontal flings are forwarded to the model, and the
 * changes come back through the same observer.
 */
package ru.norvolin.lumag.ruhamtest;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.Formatter;

public class QuestionActivity extends AppCompatActivity {

    public static final String EXTRA_QUESTIONS = "ru.norvolin.lumag.ruhamtest.QUESTIONS";
    public static final String EXTRA_TIMEOUT = "ru.norvolin.lumag.ruhamtest.TIMEOUT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        statusView = findViewById(R.id.text_status);
        timerView = findViewById(R.id.text_timer);
        questionView = findViewById(R.id.question);
        imageView = findViewById(R.id.image);
        layout_answers = findViewById(R.id.layout_answers);
        scrollView = findViewById(R.id.view_scroll);

        gestureDetector = new GestureDetectorCompat(this, new QuestionOnGestureListener());

        // -1 matches no question, so the first model update always draws the full screen.
        displayedQuestion = -1;

        Intent intent = getIntent();
        // Started without the id array the screen cannot work, so it fails at once.
        if (!intent.hasExtra(EXTRA_QUESTIONS)) {
            throw new RuntimeException("Wrong intent argument");
        }

        int[] questions = intent.getIntArrayExtra(EXTRA_QUESTIONS);
        int timeout = intent.getIntExtra(EXTRA_TIMEOUT, -1);

        // The provider hands back the same model for this activity across recreation, so progress
        // and timer survive a rotation.
        model = new ViewModelProvider(this, new QuestionModelFactory(this, getApplicationContext(), questions, timeout)).
                get(QuestionModel.class);
        model.startTimer();
        model.getData().observe(this, new Observer<QuestionModel.QuestionModelData>() {
            @Override
            public void onChanged(QuestionModel.QuestionModelData questionModelData) {
                // The result code is refreshed on every update, so whenever the screen closes
                // MainActivity gets the latest correct count.
                setResult(questionModelData.getAnsweredCorrectly());
                if (questionModelData.isFinished()) {
                    finish();
                    return;
                }
                int questionNo = questionModelData.getCurrentQuestion();
                // Views are rebuilt only when the question index changes, so timer ticks do not
                // re-inflate answers or jump the scroll to the top.
                if (displayedQuestion != questionNo) {
                    refreshCurrentScreen(questionNo, questionModelData);
                }

                int numAnswers = questionModelData.getAnswersNum();
                int correctAnswer = questionModelData.getCorrectAnswer();
                // Colours are reapplied after any rebuild; child i of layout_answers is answer i
                // because refreshCurrentScreen adds them in index order.
                for (int i = 0; i < numAnswers; i++) {
                    if (questionModelData.isAnswerClicked(i)) {
                        View v = layout_answers.getChildAt(i);
                        if (i == correctAnswer) {
                            setViewColor(v, R.color.colorCorrect);
                        } else {
                            setViewColor(v, R.color.colorWrong);
                        }
                    }
                }

                updateStatus(questionModelData);
            }
        });
    }

    /**
     * Status arguments go in this order: correct, answered, total, percentage, 1-based question
     * number, question id. A remaining time of 125 seconds shows as 2:05, and a negative value
     * clears the timer.
     */
    private void updateStatus(QuestionModel.QuestionModelData data) {
        int answeredCorrectly = data.getAnsweredCorrectly();
        int numQuestionsAnswered = data.getAnswered();
        int currentQuestion = data.getCurrentQuestion();
        long remainSeconds = data.getRemainSeconds();

        statusView.setText(new Formatter().format(getString(R.string.statusFormat),
                answeredCorrectly, numQuestionsAnswered, model.getTotalQuestions(), getPercentage(answeredCorrectly, numQuestionsAnswered),
                currentQuestion + 1, data.getQuestionId()).toString());

        if (remainSeconds >= 0) {
            timerView.setText(new Formatter().format("%1$d:%2$02d",
                    remainSeconds / 60, remainSeconds % 60).toString());
        } else{
            timerView.setText("");
        }
    }

    private ImageView imageView;
    private TextView statusView;
    private TextView timerView;
    private TextView questionView;
    private ViewGroup layout_answers;
    private ScrollView scrollView;
    private GestureDetectorCompat gestureDetector;

    /**
     * Drawable id currently shown, or 0 when the question has no image; handed to the zoom screen.
     */
    private int displayedImage;
    private int displayedQuestion;

    private void refreshCurrentScreen(int questionNo, QuestionModel.QuestionModelData data) {
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        questionView.setText(data.getText());

        String image = data.getImage();
        // Image names are looked up as drawables in this package; an unknown name yields 0 and
        // shows the system delete icon instead.
        if (image != null && !image.equals("")) {
            int id = getResources().getIdentifier(image, "drawable", getPackageName());
            if (id == 0) {
                id = android.R.drawable.ic_delete;
            }
            imageView.setImageResource(id);
            displayedImage = id;
            imageView.setVisibility(ImageView.VISIBLE);
        } else {
            imageView.setVisibility(ImageView.GONE);
            displayedImage = 0;
        }

        // Old answer views are removed and one is inflated per answer, each click listener fixed
        // to its index.
        layout_answers.removeAllViews();
        int nAnswers = data.getAnswersNum();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < nAnswers; i++) {
            View v = inflater.inflate(R.layout.layout_answer, layout_answers, false);
            ((TextView) v.findViewById(R.id.text_answer)).setText(data.getAnswer(i));
            v.setOnClickListener(new OnAnswerClickListener(i));
            layout_answers.addView(v);
        }
        // Recorded last, after all views exist, so the observer's index check matches what is
        // shown.
        displayedQuestion = questionNo;
    }

    public void display_zoomed_image(View v) {
        startActivity(new Intent(this, ZoomedImageActivity.class).putExtra(ZoomedImageActivity.EXTRA_RESOURCE_ID, displayedImage));
    }

    private class OnAnswerClickListener implements View.OnClickListener {

        private final int index;

        OnAnswerClickListener(int index) {
            this.index = index;
        }

        /**
         * Only reports the click; the colour arrives later through the model's update.
         */
        @Override
        public void onClick(View v) {
            model.answerClick(index);
        }

    }

    private class QuestionOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.w("onFling", "Velocity: " + velocityX + " , " + velocityY);
            // Mostly vertical flings go to the default handler so scrolling is left alone; a
            // rightward fling goes back and a leftward one goes forward, e.g. velocities -1200,
            // 300 mean next.
            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            if (velocityX > 0) {
                model.questionPrev();
            } else {
                model.questionNext();
            }
            return true;
        }
    }

    private void setViewColor(View v, int colorId) {
        int color = ContextCompat.getColor(v.getContext(), colorId);
        // Tints the existing background with SRC_ATOP so its shape is kept; the view must have a
        // background.
        v.getBackground().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The detector is called before the ||, so it sees every event even when a child view
        // already handled it; the event counts as handled if either did.
        boolean b = super.dispatchTouchEvent(e);
        b = gestureDetector.onTouchEvent(e) || b;
        return b;
    }


    QuestionModel model;

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    public float getPercentage(int correct, int total) {
        // Nothing answered yields 0 instead of dividing by zero; 3 of 4 gives 75.0.
        if (total == 0) return 0;

        return correct * 100f / total;
    }
}
