/*
 * Room table row for one multiple-choice question, keyed by id: its text, an optional drawable
 * name, the answer strings and the correct answer's number; it is also Serializable.
 */
package ru.norvolin.lumag.ruhamtest;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class Question implements Serializable {
    public Question(String question, String image, int correctAnswer, String... answers) {
        this.question = question;
        this.image = image;
        this.correctAnswer = correctAnswer;
        this.answers = answers;
    }

    /**
     * Used when rows are read back: text and answers start empty rather than null, while image
     * stays null until set.
     */
    public Question() {
        question = "";
        answers = new String[]{};
    }

    @PrimaryKey
    public int id;

    @ColumnInfo(name = "question")
    public String question;

    @ColumnInfo(name = "image")
    public String image;

    @ColumnInfo(name = "answers")
    public String[] answers;

    @ColumnInfo(name = "correctAnswer")
    public int correctAnswer;
}
