/*
 * Creates quiz view models through the saved-state machinery. Each new SavedStateHandle is seeded
 * with QuestionModel's defaults: question ids, start position 0 and timeout. create looks up, by
 * reflection, a public constructor taking (Context, SavedStateHandle), which QuestionModel has.
 * Any class without one fails with a RuntimeException.
 */
package ru.norvolin.lumag.ruhamtest;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import java.lang.reflect.InvocationTargetException;

class QuestionModelFactory extends AbstractSavedStateViewModelFactory
{
	private Context mContext;

    public QuestionModelFactory(@NonNull SavedStateRegistryOwner owner,
								Context ctx,
                                int[] question_indices,
                                int timeout) {
        // The defaults apply only when there is no saved state; after recreation the saved values
        // take precedence.
        super(owner, QuestionModel.buildDefaultBundle(question_indices, timeout));

        this.mContext = ctx;
	}

    @NonNull
    @Override
    protected <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass, @NonNull SavedStateHandle handle) {
	    //noinspection TryWithIdenticalCatches
	    try {
            // Each reflective failure is wrapped the same way, with the original exception kept as
            // the cause.
            return modelClass.getConstructor(Context.class, SavedStateHandle.class).newInstance(mContext, handle);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
	}
}
