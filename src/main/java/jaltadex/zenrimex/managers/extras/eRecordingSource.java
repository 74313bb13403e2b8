/*
 * Lists the sources that can start a recording, where None means no source.
 */
package jaltadex.zenrimex.managers.extras;

public enum eRecordingSource {
	None, UserLogic, QualityControl, SoundBar, AddAttachment, MultimediaQuestion
}
