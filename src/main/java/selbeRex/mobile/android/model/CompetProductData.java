/*
 * One competitor-survey answer, a question id and its value, whose identity is the question id
 * alone.
 */
package selbeRex.mobile.android.model;

import java.io.Serializable;

public class CompetProductData implements Serializable{
	/**
	 * 竞争品调查实体模型 
	 */
	int question_id;
	String question_value;
	public CompetProductData(int question_id) {
		super();
		this.question_id = question_id;
	}
	
	
	public CompetProductData(int question_id, String question_value) {
		super();
		this.question_id = question_id;
		this.question_value = question_value;
	}

	public int getQuestion_id() {
		return question_id;
	}

	public String getQuestion_value() {
		return question_value;
	}

	public void setQuestion_value(String question_value) {
		this.question_value = question_value;
	}
	
	@Override
	public boolean equals(Object obj) {
		// The value is ignored, so two answers to the same question are equal; obj must be a
		// CompetProductData for the cast.
		CompetProductData pd = (CompetProductData) obj;
		return question_id == pd.question_id;
	}
	
	@Override
	public int hashCode() {
		// Hashes the id only, consistent with equals.
		return new Integer(question_id).hashCode();
	}
}
