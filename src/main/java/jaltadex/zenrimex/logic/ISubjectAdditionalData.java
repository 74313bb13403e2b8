/*
 * Reports how many files of a media type are attached to a subject within an instance.
 */
package jaltadex.zenrimex.logic;

public interface ISubjectAdditionalData {

	int ISubjectAdditionalData_GetAttachedFilesCount(int instanceID,
			int mediaType, String subjectID);

}
