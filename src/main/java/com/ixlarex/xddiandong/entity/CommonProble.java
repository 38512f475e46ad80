/*
 * Holds one frequently asked question: its id, question text, answer text and a praise value. All
 * four are strings kept as set, so any number held in praise or questionId stays text and must be
 * parsed by the caller.
 */
package com.ixlarex.xddiandong.entity;

public class CommonProble {
	String questionId,question,answer,praise;

	public String getAnswer() {
		return answer;
	}

	public String getPraise() {
		return praise;
	}

	public String getQuestion() {
		return question;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	
}
