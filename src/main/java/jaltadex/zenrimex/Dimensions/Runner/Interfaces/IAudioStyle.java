package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.AudioControlPositions;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.RecordModes;

/**
 * Audio settings for a question: record mode, where the record and play controls sit, and a style
 * name.
 */
public interface IAudioStyle {

	RecordModes getRecord();

	void setRecord(RecordModes nRecord);

	/// <summary>
	/// Where to place  record control on a page
	/// </summary>

	AudioControlPositions getRecordControlPosition();

	/**
	 * The record and play controls are placed independently, each with its own
	 * AudioControlPositions value.
	 */
	void setRecordControlPosition(AudioControlPositions ePos);

	/// <summary>
	/// Where to place play  control on a page
	/// </summary>

	AudioControlPositions getPlayControlPosition();

	void setPlayControlPosition(AudioControlPositions ePos);

	boolean getIsEmpty();

	/// <summary>
	/// Gets or sets the name of the audio type / style, for use in audio questions 
	/// </summary>

	String getName();

	void setName(String value);

}
