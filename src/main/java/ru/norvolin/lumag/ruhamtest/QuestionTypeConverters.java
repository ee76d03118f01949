/*
 * Lets Room store String[] columns as JSON text through Gson and read them back; the TypeToken
 * gives Gson the array type it must rebuild.
 */
package ru.norvolin.lumag.ruhamtest;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class QuestionTypeConverters {

	private static final Gson gson = new Gson();

    @TypeConverter
    public static String fromStringArray(String[] array)
    {
        return gson.toJson(array);
    }

    @TypeConverter
    public static String[] toStringArray(String json)
    {
        Type type = new TypeToken<String[]>(){}.getType();
        return gson.fromJson(json, type);
    }
}
