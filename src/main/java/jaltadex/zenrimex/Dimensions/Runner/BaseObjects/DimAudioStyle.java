/*
 * Represents an audio style object in the script runner, wrapping another base object and sharing
 * its runner. Every property getter and setter first reports the class and property name to the
 * runner's DoEmulatorNotImplemented, then returns a fixed value or does nothing. Scripts reading
 * these properties therefore get IsEmpty true, a null Name, cpTop for both control positions and
 * rmNone for Record.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.AudioControlPositions;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.RecordModes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IAudioStyle;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimAudioStyle extends DimBaseObject implements IAudioStyle { 

	public DimAudioStyle(DimBaseObject inObject)
	{
		super(inObject);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		// Script access with an empty member name resolves here, so a bare reference to the object
		// reads or writes through getName and setName.
		return "Name";
	}

	@Override
	public boolean getIsEmpty() {
		this.getRunner().DoEmulatorNotImplemented("DimAudioStyle", "IsEmpty");
		return true;
	}

	@Override
	public String getName() {
		this.getRunner().DoEmulatorNotImplemented("DimAudioStyle", "Name");
		return null;
	}

	@Override
	public void setName(String inValue) {
		this.getRunner().DoEmulatorNotImplemented("DimAudioStyle", "Name");
	}

	@Override
	public AudioControlPositions getPlayControlPosition() {
		this.getRunner().DoEmulatorNotImplemented("DimAudioStyle", "PlayControlPosition");
		return AudioControlPositions.cpTop;
	}

	@Override
	public void setPlayControlPosition(AudioControlPositions inValue) {
		this.getRunner().DoEmulatorNotImplemented("DimAudioStyle", "PlayControlPosition");
	}

	@Override
	public RecordModes getRecord() {
		this.getRunner().DoEmulatorNotImplemented("DimAudioStyle", "Record");
		return RecordModes.rmNone;
	}

	@Override
	public void setRecord(RecordModes inValue) {
		this.getRunner().DoEmulatorNotImplemented("DimAudioStyle", "Record");
	}

	@Override
	public AudioControlPositions getRecordControlPosition() {
		this.getRunner().DoEmulatorNotImplemented("DimAudioStyle", "RecordControlPosition");
		return AudioControlPositions.cpTop;
	}

	@Override
	public void setRecordControlPosition(AudioControlPositions inValue) {
		this.getRunner().DoEmulatorNotImplemented("DimAudioStyle", "RecordControlPosition");
	}	
}
