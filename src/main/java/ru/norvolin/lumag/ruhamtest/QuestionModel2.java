/*
 * Keeps quiz state in arrays: each question has a QuestionStatus with its shuffled answer order,
 * the display position of the right answer and click flags. QuestionModelData holds the position,
 * counters and timer, and observers receive it through LiveData. The model is built either from a
 * Context and question ids, or from a SavedStateHandle seeded by buildDefaultBundle with
 * Parcelable statuses and serialized questions. Accessors take an explicit quiz position, so the
 * view can read any question. Progress goes back into the handle in pingObservers, and only when a
 * handle is present.
 */
package ru.norvolin.lumag.ruhamtest;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

class QuestionModel2 extends ViewModel {
	// Contains questions
	public final static String KEY_QUESTIONS = "QM_KEY_QUESTIONS";
	// Contains question status (answers clicked, answer order, etc)
	public final static String KEY_STATUS = "QM_KEY_STATUS";
	// Contains current question, answered and answered correctly
	public final static String KEY_PROGRESS = "QM_KEY_PROGRESS";

	private SavedStateHandle stateHandle;

	private QuestionModelData data = new QuestionModelData();
    private MutableLiveData<QuestionModelData> liveData = new MutableLiveData<>(data);

    /**
     * Index i in both arrays is quiz position i.
     */
    private final QuestionStatus[] statuses;
	private final Question[] questions;

    private CountDownTimer timer;

    /**
     * Holds only the position, counters, finished flag and remaining time; question content is
     * read through the model's accessors by quiz position.
     */
    public class QuestionModelData
    {
		private boolean finished;
        private long remainSeconds;

        private int currentQuestion;

        private int answered;
        private int answeredCorrectly;

		public int getAnswered() {
			return answered;
		}

		public int getCurrentQuestion() {
			return currentQuestion;
		}

		/**
		 * answer is a display position; out-of-range values return false instead of throwing.
		 */
		public boolean isAnswerClicked(int answer)
		{
			if(answer < 0 || answer >= statuses[currentQuestion].answerClicked.length)
				return false;

			return statuses[currentQuestion].answerClicked[answer];
		}

		public int getAnsweredCorrectly() {
			return answeredCorrectly;
		}

		public boolean isFinished() {
			return finished;
		}

        public long getRemainSeconds() {
            return remainSeconds;
        }
    }

    /**
     * answerIndices maps display position to source answer index, correctIndex is the right
     * answer's display position, and answerClicked is indexed by display position.
     */
    static class QuestionStatus implements Parcelable {
        public final int[] answerIndices;
        public final int correctIndex;

        public final boolean[] answerClicked;
        public boolean answered;

        /**
         * With 3 answers, correctAnswer 1 and shuffled order [1,2,0], indexOf gives correctIndex
         * 0, so the right answer is shown first.
         */
        public QuestionStatus(int answersNum, int correctAnswer) {
            this.answerClicked = new boolean[answersNum];

            ArrayList<Integer> indices = new ArrayList<>();
            indices.addAll(new RangeList(0, answersNum - 1));
            Collections.shuffle(indices);

            this.answerIndices = QuestionUtils.toIntArray(indices);
            this.correctIndex = indices.indexOf(correctAnswer);
        }

        /**
         * Reads in the order writeToParcel writes: length, indices, correct index, click flags,
         * answered flag. The length comes first so both arrays can be sized before readIntArray
         * and readBooleanArray fill them.
         */
        private QuestionStatus(Parcel in) {
            int answersNum = in.readInt();
            this.answerIndices = new int[answersNum];
            in.readIntArray(this.answerIndices);
            this.correctIndex = in.readInt();

            this.answerClicked = new boolean[answersNum];
            in.readBooleanArray(this.answerClicked);
            // readBoolean and writeBoolean exist only from API 29; older levels use an int, and
            // reading and writing choose by the same check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                this.answered = in.readBoolean();
            else
                this.answered = in.readInt() > 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(answerIndices.length);
            parcel.writeIntArray(answerIndices);
            parcel.writeInt(correctIndex);
            parcel.writeBooleanArray(answerClicked);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				parcel.writeBoolean(answered);
			else
            	parcel.writeInt(answered ? 1 : 0);
        }

        public static final Parcelable.Creator<QuestionStatus> CREATOR = new Parcelable.Creator<QuestionStatus>() {
            @Override
            public QuestionStatus createFromParcel(Parcel parcel) {
            	return new QuestionStatus(parcel);
            }

            @Override
            public QuestionStatus[] newArray(int size) {
                return new QuestionStatus[size];
            }
        };
    }

	/**
	 * Starts a fresh quiz with new shuffles and no handle, so progress is never saved and
	 * pingObservers only updates LiveData.
	 */
	public QuestionModel2(Context context, int[] question_indices) {
        this.statuses = new QuestionStatus[question_indices.length];
        this.questions = new Question[question_indices.length];
        for (int i = 0 ;i <question_indices.length;i++ ) {
			Question q = Questions.getQuestion(context, question_indices[i]);
			this.questions[i] = q;
			this.statuses[i] = new QuestionStatus(q.answers.length, q.correctAnswer);
		}
	}

	/**
	 * KEY_STATUS and KEY_QUESTIONS must be present, as buildDefaultBundle provides. Without
	 * KEY_PROGRESS the counters stay at zero on question 0.
	 */
	public QuestionModel2(SavedStateHandle stateHandle) {
		this.stateHandle = stateHandle;

		// After process recreation the statuses come back as a Parcelable[].
		Parcelable[] saved = stateHandle.get(KEY_STATUS);
		// copyOf with a target class turns the Parcelable[] into QuestionStatus[]; every element
		// must be a QuestionStatus.
		this.statuses = Arrays.copyOf(saved, saved.length, QuestionStatus[].class);
		this.questions = stateHandle.get(KEY_QUESTIONS);

		int[] progress = stateHandle.get(KEY_PROGRESS);
		if(progress != null) {
			data.currentQuestion = progress[0];
			data.answered = progress[1];
			data.answeredCorrectly = progress[2];
			// Only the progress counters are restored here; the remaining time is not, so a timer
			// needs another startTimer call.
			data.finished = data.answered == statuses.length;
		}
	}

	/**
	 * Loads and shuffles like the Context constructor, but packs the result into a Bundle for use
	 * as SavedStateHandle defaults.
	 */
	public static Bundle buildDefaultBundle(Context context, int[] question_indices)
    {
        Bundle b = new Bundle();
		QuestionStatus[] s = new QuestionStatus[question_indices.length];
		Question[] questions = new Question[question_indices.length];
		for(int i = 0; i < question_indices.length; i++) {
			Question q = Questions.getQuestion(context, question_indices[i]);
			questions[i] = q;
			s[i] = new QuestionStatus(q.answers.length, q.correctAnswer);
		}
		b.putParcelableArray(QuestionModel2.KEY_STATUS, s);
		b.putSerializable(QuestionModel2.KEY_QUESTIONS, questions);

        return b;
    }

	/**
	 * Replaces any running timer and starts the new one immediately; seconds 0 only cancels the
	 * old one.
	 */
	public void startTimer(int seconds)
    {
        if(timer != null)
            timer.cancel();

        if(seconds == 0) return;

        timer = new CountDownTimer(1000L * seconds, 1000) {
            public void onTick(long millisUntilFinished) {
                data.remainSeconds = millisUntilFinished / 1000;
                pingObservers();
            }

            public void onFinish() {
                data.remainSeconds = 0;
                data.finished = true;
                pingObservers();
            }
        }.start();
    }

    public LiveData<QuestionModelData> getData() {
        return liveData;
    }

    public int getTotalQuestions() {
        return statuses.length;
    }

    private void pingObservers()
    {
        // Saves the array in the order [current, answered, correct], the order the handle
        // constructor reads back, before notifying.
        if(stateHandle != null)
            stateHandle.set(KEY_PROGRESS, new int[] {data.currentQuestion, data.answered, data.answeredCorrectly});
        liveData.setValue(data);
    }

    @Override
    protected void onCleared() {
        if(timer != null)
            timer.cancel();
    }

	/**
	 * Unlike QuestionModel, these notify even when the position cannot move.
	 */
	public void questionPrev() {
		if (data.currentQuestion > 0)
			data.currentQuestion -= 1;

		pingObservers();
	}

	public void questionNext() {
		if (data.currentQuestion < statuses.length - 1)
			data.currentQuestion += 1;

		pingObservers();
	}

	/**
	 * questionIndex is a quiz position and answer is a display position. Only the first click on a
	 * question counts toward the totals. The quiz advances only when the answered question is the
	 * one on screen and the answer is correct.
	 */
	public void answerClick(int questionIndex, int answer) {
		QuestionStatus s = statuses[questionIndex];
		int correct = getCorrectAnswer(questionIndex);

		if (!s.answered) {
			s.answered = true;

			data.answered += 1;
			if(data.answered == getTotalQuestions())
				data.finished = true;
			if(correct == answer)
				data.answeredCorrectly += 1;
		}

		// Click flags are set on every click, not only the first one.
		s.answerClicked[answer] = true;
		s.answerClicked[correct] = true;	// Hack, для того, чтобы highlight'ить правильный ответ

		if(questionIndex == data.currentQuestion && answer == correct) {
			questionNext();
		} else {
			pingObservers();
		}
	}

    public String getText(int questionIndex) {
	    return questions[questionIndex].question;
    }

    public String getImage(int questionIndex) {
        return questions[questionIndex].image;
    }

    /**
     * Reads the count from the question itself, which matches the length of that status's arrays.
     */
    public int getAnswersNum(int questionIndex) {
        return questions[questionIndex].answers.length;
    }

    public String getAnswer(int questionIndex, int answer) {
		// Translates the display position to the source index: with answerIndices [1,2,0], display
		// 0 shows source answer 1.
		int index = statuses[questionIndex].answerIndices[answer];
		return questions[questionIndex].answers[index];
    }

    public int getCorrectAnswer(int questionIndex) {
	    return statuses[questionIndex].correctIndex;
    }

    /**
     * Returns the Question's own id field, not its quiz position.
     */
    public int getQuestionId(int questionIndex) {
		return questions[questionIndex].id;
    }
}
