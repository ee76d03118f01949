/*
 * Gives static access to the question database. It lazily creates and caches the DAO and, for
 * lookups by id, the full question list, each using double-checked locking on a volatile field.
 * getQuestion reads from the cached list, while getAll queries the DAO on every call.
 */
package ru.norvolin.lumag.ruhamtest;

import android.content.Context;

import java.util.List;

public class Questions {

	private static volatile QuestionDao dao;

	private static volatile List<Question> allQuestions;

	public static Question getQuestion(Context context, Integer id) {
		if(allQuestions == null) {
			synchronized (Questions.class) {
				if(allQuestions == null)
					allQuestions = getQuestionDao(context).getAll();
			}
		}

		// Looks up by list position, so id 1 is the first row; this relies on the rows coming back
		// ordered by id, starting at 1, with no gaps.
		return allQuestions.get(id-1);
	}

	private static QuestionDao getQuestionDao(Context context) {
		if(Questions.dao == null)
			synchronized (QuestionDao.class) {
				if(Questions.dao == null)
					Questions.dao = QuestionsDatabase.getDatabase(context.getApplicationContext()).questionDao();
			}

		return Questions.dao;
	}

	public static List<Question> getAll(Context context, int[] indices) {
		return getQuestionDao(context).loadAllByIDs(indices);
	}

	public static final int[] images = {
		R.drawable.image_016,
		R.drawable.image_018,
		R.drawable.image_019,
		R.drawable.image_020,
		R.drawable.image_024,
		R.drawable.image_025,
		R.drawable.image_026,
		R.drawable.image_030,
		R.drawable.image_034,
		R.drawable.image_036,
		R.drawable.image_038,
		R.drawable.image_041,
		R.drawable.image_042,
		R.drawable.image_044,
		R.drawable.image_046,
		R.drawable.image_048,
		R.drawable.image_050,
		R.drawable.image_051,
		R.drawable.image_052,
	};
}
