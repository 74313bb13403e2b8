/*
 * Builds a plain settings holder for an image-placement question by copying values out of a
 * Question. LoadFromQuestion fills each field from the Question, and it resolves the target and
 * pin images to attachment IDs through GetAttachmentID.
 */
package jaltadex.zenrimex.logic.QuestionConfig;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.QuestionAttachment;
import jaltadex.zenrimex.logic.eQuestionCustomImages;

public class PositionTopicsOnImageConfig
{	
	public Guid TargetImageID;
	public Guid PinImageID;
	public boolean IgnoreTransparentRegions;
	public Integer NormalizedWidth;
	public Integer NormalizedHeight;
	public ImageOrigin TargetImageOrigin;
	public String HTMLMap ;    
	public boolean UnorderedMode;
	public Integer RegionFillColor;
    
	public static PositionTopicsOnImageConfig LoadFromQuestion(Question inQuestion) {
		PositionTopicsOnImageConfig Config = new PositionTopicsOnImageConfig();
		Config.TargetImageID = GetAttachmentID(inQuestion, eQuestionCustomImages.dblTopicsOnImage_Target);
		Config.PinImageID = GetAttachmentID(inQuestion, eQuestionCustomImages.dblTopicsOnImage_Pin);
		Config.IgnoreTransparentRegions = inQuestion.getIgnoreTransparentRegions();		
		// Sizes of zero or below become null rather than 0; e.g. 0 gives null, while 800 gives
		// 800.
		Config.NormalizedWidth = (inQuestion.getNormalizedImageWidth() > 0) ? inQuestion.getNormalizedImageWidth() : null;
		Config.NormalizedHeight = (inQuestion.getNormalizedImageHeight() > 0) ? inQuestion.getNormalizedImageHeight() : null;
		// The stored integer is used as an ordinal: 0 gives TopLeft and 1 gives BottomLeft, while
		// any other value throws ArrayIndexOutOfBoundsException.
		Config.TargetImageOrigin = ImageOrigin.values()[inQuestion.getTargetImageOrigin()];
		Config.HTMLMap = inQuestion.getPositionTopicsOnImageAreas();
		Config.UnorderedMode = inQuestion.getPositionTopicsOnImageUnorderedMode();
		Config.RegionFillColor = inQuestion.getPositionTopicsOnImageRegionFillColor();

		return Config;
	}

	static Guid GetAttachmentID(Question inQ, eQuestionCustomImages inType) {
		// Finds the attachment named after the enum constant; a negative index means there is
		// none, so Guid.Empty is returned.
		int nIndex = inQ.getQuestionAttachments().FindByName(inType.toString());
		QuestionAttachment attachment = (nIndex >= 0) ? inQ.getQuestionAttachments().get(nIndex) : null;
		return (attachment != null) ? attachment.getAttachmentID() : Guid.Empty;
	}

}
