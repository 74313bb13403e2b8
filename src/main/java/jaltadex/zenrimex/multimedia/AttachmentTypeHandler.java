/*
 * Classifies a file extension as an attachment type, and an attachment type as a viewer.
 * ShouldCollect relies on this classification, so only picture, sound and video extensions are
 * collected.
 */
package jaltadex.zenrimex.multimedia;

import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;

/// <summary>
/// The class will determine by the extensions what should be collected, and what not.
/// </summary>
public class AttachmentTypeHandler {

	public static boolean ShouldCollect(String inExtension) {
		return (GetAttachemntType(inExtension) != eAttachmentType.None);
	}

	/**
	 * Signature uses the picture viewer and Sound uses the video viewer. None and any other type
	 * give Unknown.
	 */
	public static eViewerType GetViewerType(eAttachmentType inType) {
		eViewerType retVal = eViewerType.Unknown;
		switch (inType) {
		case Picture:
		case Signature:
			retVal = eViewerType.Picture;
			break;
		case Sound:
		case Video:
			retVal = eViewerType.Video;
			break;
		case None:
		default:
			retVal = eViewerType.Unknown;
			break;
		}
		return retVal;
	}

	public static eAttachmentType GetAttachemntType(String inExtension) {
		eAttachmentType retVal = eAttachmentType.None;
		// A null extension becomes an empty string, and the match ignores case, so ".jpg" and
		// ".JPG" both give Picture. The leading dot is required, so "jpg" gives None.
		inExtension = (inExtension == null ? "" : inExtension).toUpperCase();

		// Comparisons are exact, so an extension with surrounding spaces, such as ".png ", falls
		// through to None.
		if (inExtension.equals(".JPG") || inExtension.equals(".JPEG") || inExtension.equals(".JPE") || inExtension.equals(".TIF") || inExtension.equals(".TIFF")
				|| inExtension.equals(".BMP") || inExtension.equals(".PNG") || inExtension.equals(".GIF")) {
			retVal = eAttachmentType.Picture;
		}
		// sound formats: .WAV,.WMA,.FLAC,.MP3
		else if ((inExtension.equals(".WAV")) || (inExtension.equals(".WMA")) || (inExtension.equals(".FLAC")) || (inExtension.equals(".MP3"))) {
			retVal = eAttachmentType.Sound;

		}
		// video formats: .AVI, .MPG, .MPEG, .WMV, .MP4, .OGG,
		// .MOV.,.MKV,.3GP
		else if ((inExtension.equals(".AVI")) || (inExtension.equals(".MPG")) || (inExtension.equals(".MPEG")) || (inExtension.equals(".WMV")) || (inExtension.equals(".MP4"))
				|| (inExtension.equals(".OGG")) || (inExtension.equals(".MOV")) || (inExtension.equals(".MKV")) || (inExtension.equals(".3GP"))) {
			retVal = eAttachmentType.Video;
		}
		// all other types -we will not collect
		return retVal;
	}
}
