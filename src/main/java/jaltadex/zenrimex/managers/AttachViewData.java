/*
 * Describes one attachment for a viewer: subclasses supply the file name, viewer type, texts and
 * playback flags, and the base class adds overridable defaults. Two static mappings convert
 * attachment enums, first from eAttachmentType to eSurveyAttachmentType and then from that to
 * eViewerType. GetBitmapItem turns an item into a gallery BitmapItem that keeps the item in its
 * Tag, and CreateList does this for a whole list in order.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.eSurveyAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.multimedia.eViewerType;

import java.util.ArrayList;

//All data needed for attachment viewing.
public abstract class AttachViewData {
	// Text used to ID the attachment file that viewers like Image viewer and
	// Sound play use.
	public abstract String GetFileName();

	// Type of the viewer that will be used to view the attachment. For example:
	// Image/Media
	public abstract eViewerType GetViewerType();

	// Descrption of the attachment.
	public abstract String getDescription();

	// Display text of the attachment.
	public abstract String getDisplayName();

	/**
	 * Both stay -1, meaning not set, until a caller assigns them.
	 */
	public int QuestionIndex;
	public int IterationIdxUser;

	public AttachViewData() {
		QuestionIndex = -1;
		IterationIdxUser = -1;
	}

	/**
	 * Signature is shown as a picture and Text as HTML; null or any unlisted type gives Unknown.
	 */
	public static eSurveyAttachmentType GetFromAttachmentType(eAttachmentType inType) {
		eSurveyAttachmentType type;
		if (inType != null) {
			switch (inType) {
			case Picture:
			case Signature:
				type = eSurveyAttachmentType.Picture;
				break;
			case Sound:
				type = eSurveyAttachmentType.Sound;
				break;
			case Video:
				type = eSurveyAttachmentType.Video;
				break;
			case Text:
				type = eSurveyAttachmentType.HTML;
				break;
			case Font:
				type = eSurveyAttachmentType.Font;
				break;
			default:
				type = eSurveyAttachmentType.Unknown;
				break;
			}
		} else {
			type = eSurveyAttachmentType.Unknown;
		}
		return type;
	}

	/**
	 * Defaults to false; subclasses may override it to mark recordings made without UI.
	 */
	public boolean IsSilentRecording() {
		return false;
	}

	public boolean PrepareAttachment() {
		// default is always prepared //
		return true;
	}

	/**
	 * Pictures get their file path, while sound and video get a fixed play-button drawable. Other
	 * viewer types leave ImagePath null and ImageResource -1. The context, question and size limit
	 * are not used by this base version.
	 */
	public BitmapItem GetBitmapItem(Context inContext, Question inQuestion, int inSizeLimit) {
		BitmapItem retVal = new BitmapItem();
		retVal.Tag = this;
		if (GetViewerType() == eViewerType.Picture) {
			retVal.ImagePath = GetFileName();
		} else if (GetViewerType() == eViewerType.Sound) {
			retVal.ImageResource = R.drawable.btn_gallery_play_sound;
		} else if (GetViewerType() == eViewerType.Video) {
			retVal.ImageResource = R.drawable.btn_gallery_play_video;
		}
		return retVal;
	}

	/**
	 * Builds one item per entry in the same order; inData must not be null.
	 */
	public static ArrayList<BitmapItem> CreateList(ArrayList<AttachViewData> inData, Context inContext,
			Question inQuestion, int inSizeLimit) {
		ArrayList<BitmapItem> retVal = new ArrayList<BitmapItem>();
		for (AttachViewData item : inData) {
			retVal.add(item.GetBitmapItem(inContext, inQuestion, inSizeLimit));
		}
		return retVal;
	}

	/**
	 * inAttachType must not be null, because switching on a null enum throws NullPointerException.
	 * Both logo kinds open in the picture viewer, and Word and Excel files go to RunProccess.
	 */
	public static eViewerType GetViewerType(eSurveyAttachmentType inAttachType) {
		eViewerType retVal;
		eViewerType type = eViewerType.Unknown;

		// If the attachment is a picture set the viewer to
		// Image.
		switch (inAttachType) {
		case Logo:
		case LogoBG:
		case Picture:
			retVal = eViewerType.Picture;
			break;
		case HTML:
			retVal = eViewerType.HTML;
			break;
		case FlashFile:
			retVal = eViewerType.Flash;
			break;
		case Sound:
			retVal = eViewerType.Sound;
			break;
		case Video:
			retVal = eViewerType.Video;
			break;
		case WordDoc:
		case ExcelFile:
			retVal = eViewerType.RunProccess;
			break;
		default:
			retVal = eViewerType.Unknown;
			break;
		}
		return retVal;
	}

	public boolean IsAttachmentReady() {
		return true;
	}

	public abstract boolean getAutoStart();

	public abstract boolean getPlaySoundNoUI();
}
