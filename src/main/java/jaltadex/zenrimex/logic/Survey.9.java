package jaltadex.zenrimex.logic;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Survey extends SurveyObject {

	// Gzip and Base64 helpers for compressed element content
	public static class GZipHelper
	{
		/**
		 * Stores the text gzipped and Base64-encoded under the "ElemStr" element, in the form that
		 * elemToReader reads back.
		 */
		public static void AddElemStrToWriter(XmlWriter writer, String ElemString) throws IOException, Exception
		{
			writer.Add("ElemStr", Base64.encodeBytes(zipStringToBytes(ElemString)));
		}

		public static String CompressToBase64( String text) throws IOException  
		{
			return Base64.encodeBytes(zipStringToBytes(text));
		}
		/**
		 * The caller owns the returned stream and must close it.
		 */
		public static GZIPInputStream DecompressFromBase64ToStream(String str) throws IOException
		{
		    return new GZIPInputStream(new ByteArrayInputStream(Base64.getUUBytes(str)));
		}
		
		public static String DecompressFromBase64(String str) throws IOException
		{
			return new String(Base64.decode(str));
		}
		/**
		 * Reads the element's Base64 text and returns a reader over the gunzipped XML it contains.
		 * The gzip header is checked here, so content that is not gzip fails at this call, not
		 * later in the returned reader.
		 */
		public static XmlReader elemToReader(XmlReader reader) throws IOException, Exception
		{
			String binaryStr = reader.ReadElementContentAsString();
			byte[] binaryData = Base64.getUUBytes(binaryStr);
			ByteArrayInputStream bis = new ByteArrayInputStream(binaryData);
			GZIPInputStream gzis = new GZIPInputStream(bis);
			return new XmlReader(gzis);
		}
		/**
		 * Returns a complete gzip archive of the text. An empty string still gives a valid archive
		 * holding only header and trailer.
		 */
		public static byte[] zipStringToBytes(String input) throws IOException  
		{
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    
		    BufferedOutputStream bufos = new BufferedOutputStream(new GZIPOutputStream(bos));
		    // The text is encoded with the platform default charset, so the reading side must use
		    // the same charset to get the text back unchanged.
		    bufos.write(input.getBytes());
		    // Closing the buffered stream also closes the GZIPOutputStream, which writes the gzip
		    // trailer into bos. Reading bos before this point would give a truncated archive that
		    // cannot be decompressed.
		    bufos.close();
		    
		    byte[] retval = bos.toByteArray();
		    
		    bos.close();
		    return retval;
		}
		/**
		 * Inverse of zipStringToBytes. Input that is not gzip data makes the GZIPInputStream
		 * constructor throw an IOException, because it reads the header at once.
		 */
		public static String unzipStringFromBytes(byte[] bytes) throws IOException  
		{
		    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		    BufferedInputStream bufis = new BufferedInputStream(new GZIPInputStream(bis));
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    byte[] buf = new byte[1024];
		    
		    // With a 1024-byte buffer, read returns at least one byte or -1 at end of stream, so
		    // this loop ends only when all data has been read.
		    while (true) {
		        int len = bufis.read(buf); 
		        if (len > 0) 
		            bos.write(buf, 0, len);
		        else 
		            break;
		    }
		    
		    // Decodes with the platform default charset, matching the getBytes call in
		    // zipStringToBytes.
		    String retval = bos.toString();
		    bis.close();
		    bufis.close();
		    bos.close();        
		    
		    return retval;
		}
		
	}

	

	private MetaBucket mRootMetaBucket;

	protected Guid mID = Guid.Empty;
	public String mOrganizationID = Guid.Empty.toString();

	public String mName = "New Survey";
	protected boolean mSealed = false;
	public String mDescription = "[no description]";
	public String mCreatorName = "";
	protected boolean mRandomed = true;
	protected boolean mHalfRandomed = false;
	private Date mTimeCreated = new Date();
	private Date mTimeModified =new  Date();
	private Date mTimeSealed = new Date();
	public int mDeleted = 0;


	protected int mNextQuestionID = 1;
	protected int mNextScoreID = 1;
	protected boolean mReadOnly = false;
	
	protected byte[] mULAssembly = new byte[1];
	protected String mULClassName = "";
	protected String mULSource = "";
	protected boolean mRestrictSPSS = false;
	protected String mExtraText1 = "";
	protected boolean mExtraBool1 = false;
	protected boolean mExtraBool2 = false;
	protected int mExtraInt1 = -1;
	/**
	 * 00 is an octal literal and equals 0.
	 */
	protected int mExtraInt2 = 00;
	protected String mSTGVersion = "[not defined yet]";
	protected byte[] mULAssemblyData = new byte[1];
	protected int mNextChapterID = 1;
	protected String mDefaultChapterDesc = "";
	/**
	 * New surveys start with these three eSurveyFlags bits ORed together. A Flags column replaces
	 * the whole value, not single bits.
	 */
	protected int mFlags = eSurveyFlags.AcceptMultimedia.getValue() | eSurveyFlags.DoNotAllowSurveyorSave.getValue() | eSurveyFlags.DontAllowEarlyCompletion.getValue();
	protected int mNextAnswerID = 1;
	
	protected String mClientData  = "";
	private String mDefaultFont = "";
	private String mComment = "";
	private int mExternalSystem = -1;
	protected int mNumOfQuestionsInPage = -1;
	protected int mVersion = -1;
	protected int mLocationStoreID = -1;
	protected int mNextScaleID = 1;
	protected eSurveyMode mMode = eSurveyMode.Draft;
	protected int mDefTextPanelHeight = -1;
	protected int mDefAnswerPanelHeight = -1;
	/**
	 * Starts with only the LiveQuotas bit set.
	 */
	protected int mSurveyFlags2 = eSurveyFlags2.LiveQuotas.getValue();
	protected int mNumOfQuestionsPDA = -1;
	protected int mNumOfQuestionsPC = -1;
	protected int mNumOfQuestionsSmartPhone = -1;
	/**
	 * Language IDs start counting at 0, while the other Next*ID counters start at 1.
	 */
	protected int mNextLangID = 0;
	protected String mQuestionCounterResetText = "";
	protected String mQuestionNumericResetText = "";
	protected String mQuestionStopperResetText = "";
	protected String mQuestionFormSurveyCanceled = "";
	protected String mQuestionFormSurveyFiltered = "";
	protected String mQuestionFormCannotExit = "";
	protected String mQuestionFormSureToCancelNoSave = "";
	protected String mQuestionFormSureToCancel = "";
	protected String mQuestionFormSaved = "";
	protected String mPromptOnSubmitText = "";
	protected String mPromptOnCancelText = "";
	protected String mPromptOnFilterText = "";
	protected int mStartWithLangID = -1;
	protected int mReportFlags = 0;
	protected int mSurveyFlags3 = 0;
	protected long mSurveyFlags4 = 0;

	protected eClientTypes mClientTypes = eClientTypes.None; 
	

	protected String mMDDScript = "";
	protected String mMDDScriptOps = "";
	protected String mMDDScriptRouting = "";
	protected Properties mProperties = new Properties();	
	private int mSurveyLogicVersion = 0;
	private Date mAutoCloseDate = new Date();

	/**
	 * Sets one column from its string form. inField must be a Fields value, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue) {

		Fields inLocalField = (Fields) inField;

		switch (inLocalField) {
			case ClientData:
				this.mClientData = inValue;
				break;
			case Comment:
				this.mComment = inValue;
				break;
			case Creator:
				this.mCreatorName = inValue;
				break;
			case DefAnswerPanelHeight:
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
				// then the field keeps its old value.
				this.mDefAnswerPanelHeight = Integer.parseInt(inValue);
				break;
			case DefaultChapterDesc:
				this.mDefaultChapterDesc = inValue;
				break;
			case DefTextPanelHeight:
				this.mDefTextPanelHeight = Integer.parseInt(inValue);
				break;
			case DefaultFont:
				this.mDefaultFont = inValue;
				break;
			case Deleted:
				this.mDeleted = Integer.parseInt(inValue);
				break;
			case Description:
				this.mDescription = inValue;
				break;
			case ExternalSystem:
				this.mExternalSystem = Integer.parseInt(inValue);
				break;
			case ExtraBool1:
				// Boolean.parseBoolean gives true only for "true" in any letter case. Any other
				// text, including null, gives false.
				this.mExtraBool1 = Boolean.parseBoolean(inValue);
				break;
			case ExtraBool2:
				this.mExtraBool2 = Boolean.parseBoolean(inValue);
				break;
			case ExtraInt1:
				this.mExtraInt1 = Integer.parseInt(inValue);
				break;
			case ExtraInt2:
				this.mExtraInt2 = Integer.parseInt(inValue);
				break;
			case ExtraText1:
				this.mExtraText1 = inValue;
				break;
			case Flags:
				this.mFlags = Integer.parseInt(inValue);						
				break;
			case HalfRandomed:
				this.mHalfRandomed = Boolean.parseBoolean(inValue);
				break;
			case LocationStoreID:
				this.mLocationStoreID = Integer.parseInt(inValue);								
				break;
			case Mode:
				this.mMode = Utils.SafeValueOf(eSurveyMode.Draft, inValue);
			    break;				
			case NextAnswerID:
				this.mNextAnswerID = Integer.parseInt(inValue);			
				break;
			case NextChapterID:
				this.mNextChapterID = Integer.parseInt(inValue);			
				break;
			case NextLangID:
				this.mNextLangID = Integer.parseInt(inValue);
				break;
			case NextQuestionID:
				this.mNextQuestionID = Integer.parseInt(inValue);
				break;
			case NextScaleID:
				this.mNextScaleID = Integer.parseInt(inValue);				
				break;
			case NextScoreID:
				this.mNextScoreID = Integer.parseInt(inValue);
				break;
			case NumOfQuestionsInPage:
				this.mNumOfQuestionsInPage = Integer.parseInt(inValue);
				break;
			case NumOfQuestionsPC:
				this.mNumOfQuestionsPC = Integer.parseInt(inValue);
				break;
			case NumOfQuestionsPDA:
				this.mNumOfQuestionsPDA = Integer.parseInt(inValue);
				break;
			case NumOfQuestionsSmartPhone:
				this.mNumOfQuestionsSmartPhone = Integer.parseInt(inValue);				
				break;
			case OrgId:
				this.mOrganizationID = inValue;
				break;
			case PromptOnCancelText:
				this.mPromptOnCancelText = inValue;
				break;
			case PromptOnFilterText:
				this.mPromptOnFilterText = inValue;
				break;
			case PromptOnSubmitText:
				this.mPromptOnSubmitText = inValue;
				break;
			case QuestionCounterResetText:
				this.mQuestionCounterResetText = inValue;
				break;
			case QuestionFormCanotExit:
				this.mQuestionFormCannotExit = inValue;
				break;
			case QuestionFormSaved:
				this.mQuestionFormSaved = inValue;
				break;
			case QuestionFormSureToCancel:
				this.mQuestionFormSureToCancel = inValue;
				break;
			case QuestionFormSureToCancelNoSave:
				this.mQuestionFormSureToCancelNoSave = inValue;
				break;
			case QuestionFormSurveyCanceled:
				this.mQuestionFormSurveyCanceled = inValue;
				break;
			case QuestionFormSurveyFiltered:
				this.mQuestionFormSurveyFiltered = inValue;
				break;
			case QuestionNumericResetText:
				this.mQuestionNumericResetText = inValue;				
				break;
			case QuestionStopperResetText:
				this.mQuestionStopperResetText = inValue;
				break;
			case Randomed:
				this.mRandomed = Boolean.parseBoolean(inValue);
				break;
			case ReadOnly:
				this.mReadOnly = Boolean.parseBoolean(inValue);
				break;
			case ReportFlags:
				this.mReportFlags = Integer.parseInt(inValue);
				break;
			case RestrictSPSS:
				this.mRestrictSPSS = Boolean.parseBoolean(inValue);
				break;
			case STGVersion:
				this.mSTGVersion = inValue;
				break;
			case Sealed:
				this.mSealed = Boolean.parseBoolean(inValue);
				break;
			case StartWithLangID:
				this.mStartWithLangID = Integer.parseInt(inValue); 
				break;
			case SurveyFlags2:
				this.mSurveyFlags2 = Integer.parseInt(inValue);
				break;
			case SurveyFlags3:
				this.mSurveyFlags3 = Integer.parseInt(inValue);
				break;
			case SurveyID:
				this.mID = new Guid(inValue);
				break;
			case SurveyName:
				this.mName = inValue;
				break;
			case TimeCreated:
				// Date(String) parses with the deprecated Date.parse and throws
				// IllegalArgumentException for text it cannot read.
				this.mTimeCreated = new Date(inValue);
				break;
			case TimeModified:
				this.mTimeModified = new Date(inValue);
				break;						
			case TimeSealed:
				this.mTimeSealed = new Date(inValue);
				break;
			case ULAssembly:
				// The assembly bytes are taken from the string in the platform default charset.
				this.mULAssembly = inValue.getBytes();
				break;
			case ULAssemblyData:
				this.mULAssemblyData = inValue.getBytes();				
				break;
			case ULClassName:
				this.mULClassName = inValue;
				break;
			case ULSource:
				this.mULSource = inValue;				
				break;																	
			case Version:
				this.mVersion = Integer.parseInt(inValue);				
				break;							
			case ClientTypes: 
				this.mClientTypes = Utils.SafeValueOf(eClientTypes.Android, inValue);				
				break;										
			case MDDScript:
				this.mMDDScript = inValue;
				break;
			case MDDScriptOps:
				this.mMDDScriptOps = inValue;
				break;
			case MDDScriptRouting:
				this.mMDDScriptRouting = inValue;
				break;
			case PropertiesAsString:
				this.mProperties = new Properties(inValue);
				break;
			case SurveyFlags4:
				// SurveyFlags4 is the only flag set held in a long, so it is parsed with
				// Long.parseLong.
				this.mSurveyFlags4 = Long.parseLong(inValue);
				break;
			case InternalProps:
				this.setSurveyInternalPropsAsString(inValue);
				break;
			case SurveyLogicVersion:
				this.mSurveyLogicVersion  = Integer.parseInt(inValue);
				break;
			case AutoCloseDate:
				this.mAutoCloseDate = new Date(inValue);
				break;
			default:
				break;
		}
	}

	@Override
	public String GetColumnName(int inIdx) {
		// inIdx is a raw position in sNames. A value outside the array throws
		// ArrayIndexOutOfBoundsException.
		return sNames[inIdx];
	}
	private enum Fields {
		SurveyID,
		OrgId,
		SurveyName,
		Description,
		Sealed,
		Creator,
		TimeCreated,
		TimeModified,
		TimeSealed,
		Randomed,
		HalfRandomed,
		NextQuestionID,
		ReadOnly,
		Deleted,
		ULAssembly,
		ULClassName,
		ULSource,
		RestrictSPSS,
		ExtraText1,
		ExtraBool1,
		ExtraBool2,
		ExtraInt1,
		ExtraInt2,
		STGVersion,
		ULAssemblyData,
		NumOfQuestionsInPage,
		Version,
		NextChapterID,
		DefaultChapterDesc,
		Flags,
		NextAnswerID,
		ClientData,
		DefaultFont,
		Comment,
		ExternalSystem,
		NextScoreID,
		LocationStoreID,
		NextScaleID,		
		Mode,
		DefTextPanelHeight,  
		DefAnswerPanelHeight,
		SurveyFlags2,
		NumOfQuestionsPDA,   
		NumOfQuestionsPC,    
		NumOfQuestionsSmartPhone,
		NextLangID,
		QuestionCounterResetText,
		QuestionNumericResetText,
		QuestionStopperResetText,
		QuestionFormSurveyCanceled,
		QuestionFormSurveyFiltered,
		QuestionFormCanotExit,
		QuestionFormSureToCancelNoSave,
		QuestionFormSureToCancel,    
		QuestionFormSaved,           
		PromptOnSubmitText,
		PromptOnCancelText,
		PromptOnFilterText,
		StartWithLangID,
		ReportFlags,
		SurveyFlags3,
		ClientTypes,
		MDDScript,
		MDDScriptOps, 
		MDDScriptRouting,
		PropertiesAsString,
		SurveyFlags4,
		InternalProps,
		SurveyLogicVersion,
		AutoCloseDate
	}
	public boolean getKeepAllVisitedAnswers() {
		// mSurveyFlags3 starts at 0, so this returns false until a SurveyFlags3 value with this
		// bit is loaded.
		return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.KeepAllVisitedAnswers.getValue());
	}
	public String GetMDDScriptOps() {
		return mMDDScriptOps;
	}

	public MetaBucket getRootMetaBucket() {
		return mRootMetaBucket;
	}
	public void SetMDDScriptOps(String inValue) {
		mMDDScriptOps = inValue;		
	}
	
	public boolean getEnableQuestionSymbols() {		
		return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.EnableQuestionSymbols.getValue());		
	}
	
	
	public String getRunButtonColor() {
		String retVal = "";
		// Returns an empty string when the property is not set. A stored value that is not a
		// String makes the cast throw ClassCastException.
		if (mProperties.Contains("DBL_RunButtonColor")) {
			retVal = (String) mProperties.get("DBL_RunButtonColor");
		}
		return retVal;
	}
	
	public String getRunButtonTextColor() {
		String retVal = "";
		if (mProperties.Contains("DBL_RunButtonTextColor")) {
			retVal = (String) mProperties.get("DBL_RunButtonTextColor");
		}
		return retVal;
	}

}
