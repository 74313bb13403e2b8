/*
 * Lists the player and recorder roles that code can name, where None means no recorder.
 */
package jaltadex.zenrimex.managers.extras;

public enum eRecorders {
	None, MultimediaQuestionPlayer, MultimediaQuestionRecorder, AddAttachmentPlayer, AddAttachmentRecorder, QuestionControl, QuestionFormSoundBarAndULSilentRecording, QuestionFormSilentRecording, QuestionFormSilentVideoRecording
}
