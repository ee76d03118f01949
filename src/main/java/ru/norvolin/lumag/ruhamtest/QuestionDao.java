/*
 * Room access to the Question table: batch insert, delete and update by entity, and reads of every
 * row or of the rows whose ids are in a given array.
 */
package ru.norvolin.lumag.ruhamtest;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface QuestionDao
{
    @Insert
    void insertAll(Question... questions);

    @Delete
    void delete(Question question);

    @Update
    void update(Question question);

    @Query("SELECT * FROM question")
    List<Question> getAll();

    @Query("SELECT * FROM question WHERE id IN (:questionIds)")
    List<Question> loadAllByIDs(int[] questionIds);
}
