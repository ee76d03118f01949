/*
 * Runs a timed or untimed quiz over a fixed list of question ids and keeps all progress in a
 * SavedStateHandle, so the quiz survives activity and process recreation. The constructor loads
 * the questions, creates or restores a shuffled answer order per question, recounts the totals
 * from saved flags, prepares the countdown and shows the saved current question. Navigation and
 * answerClick update one shared QuestionModelData object and the handle, then push that same
 * object through LiveData. The constructor only builds the timer; startTimer must be called
 * afterwards to run it.
 */
package ru.norvolin.lumag.ruhamtest;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class QuestionModel extends ViewModel {

	private final static String KEY_QUESTIONS = "KEY_QUESTIONS";
	/**
	 * Per-question keys get the quiz position appended, and click keys also get the answer's
	 * display position: question 3, answer 1 gives "KEY_ANSWER_CLICKED_3_1".
	 */
	private final static String KEY_ANSWERED = "KEY_ANSWERED_";
	private final static String KEY_ANSWER_CLICKED = "KEY_ANSWER_CLICKED_";
	private final static String KEY_CURRENT_QUESTION = "KEY_CURRENT_QUESTION";

	private final static String KEY_TIMEOUT = "KEY_TIMEOUT";

    private final SavedStateHandle handle;

    /**
     * Every update mutates this one instance and sets it again, so observers always receive the
     * same object.
     */
    private final QuestionModelData data = new QuestionModelData();
    private final MutableLiveData<QuestionModelData> liveData = new MutableLiveData<>(data);

    /**
     * Question ids in quiz order; the array position is the quiz position used in every
     * per-question key.
     */
    private final int question_indices[];
    private final List<Question> questions;

    private CountDownTimer timer;
    private boolean timerStarted;

    /**
     * What observers see of the current question: its text, its image, and its answers in shuffled
     * display order. correctAnswer is the display position of the right answer.
     */
    class QuestionModelData
    {
        public boolean finished;
        public long remainSeconds;

        private int currentQuestion;

        private int answered;
        private int answeredCorrectly;

        private String text;
        private String image;
        private String[] answers;
        public int correctAnswer;

        public int getAnsweredCorrectly() {
            return answeredCorrectly;
        }

        public int getAnswered() {
            return answered;
        }

        public int getCurrentQuestion() {
            return currentQuestion;
        }

        public long getRemainSeconds() {
            return remainSeconds;
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Takes a display position. It is true once that answer was clicked, or once any click on
         * this question revealed the right answer.
         */
        public boolean isAnswerClicked(int answerIndex)
        {
            return isBooleanSet(getKeyAnswerClicked(currentQuestion, answerIndex));
        }

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }

        public int getAnswersNum() {
            // answers is filled by scrollToQuestion, which the constructor always calls before
            // returning.
            return answers.length;
        }

        public int getCorrectAnswer() {
            return correctAnswer;
        }

        public String getAnswer(int answer_index) {
            return answers[answer_index];
        }

        public String getQuestionId() {
            // Returns the id from question_indices at the current quiz position, not the position
            // itself.
            return String.valueOf(question_indices[currentQuestion]);
        }
    }

	public QuestionModel(Context context, SavedStateHandle handle) {
        this.handle = handle;

	    // The id array comes from the defaults built by buildDefaultBundle. Without it the
	    // constructor throws rather than running with no questions.
	    this.question_indices = handle.get(KEY_QUESTIONS);
	    if(question_indices == null)
	        throw new RuntimeException("Required key not found");

        // The loop reads this list by position i, so it relies on the DAO returning one question
        // per id in the same order as question_indices.
        questions = Questions.getAll(context, question_indices);

        for(int i = 0 ;i < question_indices.length; i++) {
	        Question q = questions.get(i);

            String key = getKeyAnswerIndices(i);
            ArrayList<Integer> indices = handle.get(key);
            // The order is shuffled once and stored, so recreation shows the answers in the same
            // order as before.
            if(indices == null) {
                indices = new ArrayList<>(new RangeList(0, q.answers.length - 1));
                Collections.shuffle(indices);
                handle.set(key, indices);
            }

            if(isBooleanSet(getKeyAnswered(i))) {
                data.answered++;
                // KEY_ANSWERED holds whether the first answer was right; the right answer's click
                // flag is set by any answer, so it tells nothing.
                if(Boolean.TRUE.equals(handle.get(getKeyAnswered(i))))
                    data.answeredCorrectly++;
            }
        }

        // KEY_TIMEOUT holds the remaining seconds and is rewritten on every tick, so recreation
        // resumes the countdown instead of restarting it. A missing or negative value means
        // untimed, shown as -1; zero means the time ran out before recreation.
        Integer timeout = handle.get(KEY_TIMEOUT);
        if(timeout == null || timeout < 0)
            data.remainSeconds = -1;
        else if(timeout == 0)
            data.finished = true;
        else
            createTimer(timeout);

        // scrollToQuestion rewrites this key on every move, and the default bundle sets it to 0.
        Integer savedCurrentQuestion = handle.get(KEY_CURRENT_QUESTION);
        if (savedCurrentQuestion != null)
        	scrollToQuestion(savedCurrentQuestion);
        else
			scrollToQuestion(0);
	}

	/**
	 * Builds the initial state that the factory hands to SavedStateHandle as defaults. A timeout
	 * of 0 makes the constructor mark the quiz finished at once, and a negative timeout makes it
	 * untimed.
	 */
	public static Bundle buildDefaultBundle(int[] question_indices, int timeout)
    {
        Bundle b = new Bundle();
        b.putIntArray(QuestionModel.KEY_QUESTIONS, question_indices);
        b.putInt(QuestionModel.KEY_CURRENT_QUESTION, 0);
        b.putInt(QuestionModel.KEY_TIMEOUT, timeout);

        return b;
    }

	/**
	 * Cancels and drops any earlier timer but does not start the new one. A non-positive timeout
	 * leaves no timer, so a later startTimer does nothing.
	 */
	public void createTimer(int timeout)
    {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(timeout <= 0) return;

        timer = new CountDownTimer(1000L * timeout, 1000L) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the partial second, so 4500 ms left shows 4.
                setRemainSeconds(millisUntilFinished / 1000);
                pingObservers();
            }

            public void onFinish() {
                setRemainSeconds(0);
                data.finished = true;
                pingObservers();
            }

            private void setRemainSeconds(long sec)
            {
                data.remainSeconds = sec;
                // stored as int, since the constructor reads KEY_TIMEOUT back as Integer
                handle.set(KEY_TIMEOUT, (int) sec);
            }
        };
    }

    private String getKeyAnswerIndices(int question) {
        return "KEY_ANSWER_INDICES_" + question;
    }

    public int getTotalQuestions() {
        return question_indices.length;
    }

    /**
     * At the first or last question these do nothing and notify no one; scrollToQuestion does the
     * notifying otherwise.
     */
    public void questionPrev() {
		if (data.currentQuestion > 0)
			scrollToQuestion(data.currentQuestion - 1);
	}

    public void questionNext() {
	    if(data.currentQuestion + 1 < getTotalQuestions())
	        scrollToQuestion(data.currentQuestion + 1);
    }

    /**
     * answerPosition is a display position within the current question.
     */
    public void answerClick(int answerPosition) {
	    int question = data.currentQuestion;

	    handle.set(getKeyAnswerClicked(question, answerPosition), true);
	    // The right answer is marked too, so that a wrong answer shows which one was right.
	    handle.set(getKeyAnswerClicked(question, data.correctAnswer), true);

	    // set answered/answeredCorrectly one-off
        if (!isBooleanSet(getKeyAnswered(question))) {
            handle.set(getKeyAnswered(question), answerPosition == data.correctAnswer);
            ++data.answered;

            // The quiz finishes once every question has a first answer, even if time remains.
            if(data.answered == getTotalQuestions())
                data.finished = true;

            if(answerPosition == data.correctAnswer)
                ++data.answeredCorrectly;
        }

        // A correct answer on the last question stays there, and questionNext notifies through
        // scrollToQuestion.
        if(answerPosition == data.correctAnswer && question + 1 < getTotalQuestions()) {
            questionNext();
        } else {
            pingObservers();
        }
    }

	private String getKeyAnswered(int question) {
		return KEY_ANSWERED + question;
	}

	private String getKeyAnswerClicked(int question, int answer) {
		return KEY_ANSWER_CLICKED + question + "_" + answer;
	}

	/**
	 * Starts the timer once: a recreated activity calls this again on the same model, and a second
	 * start would restart the countdown from the beginning.
	 */
	public void startTimer()
    {
        if(timer != null && !timerStarted)
            timer.start();
        timerStarted = true;
    }

    @Override
    protected void onCleared() {
        // Stops the countdown so its callbacks no longer touch a cleared model.
        if(timer != null)
            timer.cancel();
    }

	/**
	 * Only the key's presence counts here.
	 */
	private boolean isBooleanSet(String key) {
		return handle.get(key) != null;
    }

    public LiveData<QuestionModelData> getData() {
        return liveData;
    }

	/**
	 * Rebuilds the displayed answers from the stored order. With order [2,0,3,1], display slot 0
	 * shows source answer 2, and if source answer 3 is correct, correctAnswer becomes 2. The
	 * position is saved so recreation returns here.
	 */
	private void scrollToQuestion(int question) {
		Question q = questions.get(question);

	    data.text = q.question;
	    data.image = q.image;

        ArrayList<Integer> indices = handle.get(getKeyAnswerIndices(question));

        data.answers = new String[q.answers.length];
        for(int i = 0; i < q.answers.length; i++)
	        data.answers[i] = q.answers[indices.get(i)];

	    data.correctAnswer = indices.indexOf(q.correctAnswer);

	    data.currentQuestion = question;
	    handle.set(KEY_CURRENT_QUESTION, question);

	    pingObservers();
	}

	private void pingObservers()
    {
        liveData.setValue(data);
    }
}
