package com.telvevel.logocore.models.socket;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One round of a match: an optional text question, the question and answer images, and the
 * answer options shown as rows.
 */
public class LogoObject implements Serializable {
    /**
     * Serializable, so every field type must stay serializable, as String and ArrayList are.
     */
    private String question;
    private String questionImageUrl;
    private String answerImageUrl;
    private ArrayList<String> answers;

    public String getQuestion() {
        return question;
    }

    public boolean hasQuestionImage() {
        // Both a null and an empty URL count as no question image.
        return !TextUtils.isEmpty(questionImageUrl);
    }

    public String getQuestionImageUrl() {
        return questionImageUrl;
    }

    public String getAnswerImageUrl() {
        return answerImageUrl;
    }

    /** The answer options, in the order their indexes are sent and received. */
    public ArrayList<String> getAnswers() {
        return answers;
    }
}
