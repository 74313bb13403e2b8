/*
 * Names the survey, device, location, surveyor and task fields as enum constants; this enum
 * defines only their names and order.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

public enum eDimCatchProp {
	SurveyVersion,
	IMEI,
	Latitude,
	Longitude,
	DeviceIndex,
	STGVersion,
	SurveyName,
	DeviceModel,
	SubjectName,
	UserUnique,
	DeviceRunNumber,
	SurveyRunNumber,
	SurveyIndex,
	DeviceID,
	SID,
	SurveyorName,
	SurveyorExt,
	SimID,
	LocationID,
	LocationName,
	TaskID,
	TaskName
}
