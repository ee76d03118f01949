package ru.norvolin.lumag.ruhamtest;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherActivityShowsTheEightMenuButtons() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("ru.norvolin.lumag.ruhamtest");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        int[] ids = {R.id.run_test_1, R.id.run_test_2, R.id.run_test_3, R.id.run_test_4,
                R.id.run_study_1, R.id.run_study_2, R.id.run_study_3, R.id.run_study_4};
        String[] labels = {"Экзамен: категория 1", "Экзамен: категория 2", "Экзамен: категория 3",
                "Экзамен: категория 4", "Обучение: категория 1", "Обучение: категория 2",
                "Обучение: категория 3", "Обучение: категория 4"};
        for (int i = 0; i < ids.length; i++) {
            Button button = activity.findViewById(ids[i]);
            assertEquals(labels[i], button.getText().toString());
        }
    }
}
