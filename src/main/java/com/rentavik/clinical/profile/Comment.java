package com.rentavik.clinical.profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One question of a case or challenge (MCQ): its text, four options, the correct option key
 * ("option_N"), the explanation shown after answering, an optional image and the option the user
 * picked. It is also what is sent back as an answer.
 */
public class Comment implements Serializable {

    /** Question id; id and questionId name the same value. */
    public final String id;
    public final String questionId;

    public String text;
    public String[] options;
    public String correctOption;
    public String explanation;
    public String sequence;
    public String imageUrl;
    public String imageWidth;
    public String imageHeight;
    public String lastUpdated;
    /** Question type sent with the answer, e.g. "11" for a flip-case page. */
    public String type;
    /** The option key the user picked, or null while unanswered. */
    public String selectedOption;

    public Comment(String questionId) {
        this.id = questionId;
        this.questionId = questionId;
    }

    /** The user's answer as stored in the case_question table. */
    public String getUserAnswer() {
        return selectedOption;
    }

    public boolean isAnswered() {
        return selectedOption != null;
    }

    /** The answer as sent to the server: question id, type and the picked option. */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("question_id", questionId);
            if (type != null) object.put("type", type);
            if (selectedOption != null) object.put("answer", selectedOption);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }
}
