/*
 * Holds one activity entry: its id, name, location, type, model, content, activityShow and
 * showPicture values, and the add, start and end dates. All eleven fields are package-private
 * strings kept as set, with no date parsing or range check, so an endDeta earlier than startDate
 * is accepted here.
 */
package com.ixlarex.xddiandong.entity;

public class Task {
	/**
	 * endDeta is the field's name as spelled, and its accessors getEndDeta and setEndDeta follow
	 * it, so code looking for the end date must use that name.
	 */
	String content,endDeta,startDate,activityId,activityLocation,activityName,addDate,activityShow,showPicture,activityType,activityModel;

	/**
	 * The activityType and activityModel accessors come first in the class but work the same way
	 * as the rest, returning and storing the raw string.
	 */
	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getActivityModel() {
		return activityModel;
	}

	public void setActivityModel(String activityModel) {
		this.activityModel = activityModel;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getActivityLocation() {
		return activityLocation;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getActivityShow() {
		return activityShow;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getContent() {
		return content;
	}

	public String getEndDeta() {
		return endDeta;
	}

	public String getShowPicture() {
		return showPicture;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setActivityLocation(String activityLocation) {
		this.activityLocation = activityLocation;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setActivityShow(String activityShow) {
		this.activityShow = activityShow;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEndDeta(String endDeta) {
		this.endDeta = endDeta;
	}

	public void setShowPicture(String showPicture) {
		this.showPicture = showPicture;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
}
