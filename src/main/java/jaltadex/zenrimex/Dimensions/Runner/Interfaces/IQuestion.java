package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.DataTypeConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OrderConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.QuestionTypes;

/**
 * A survey question: its labels, categories or codes, response, filters, order, templates and
 * off-path data. Iteration yields plain Object.
 */
public interface IQuestion extends Iterable<Object> {
	
	/// <summary>
	/// Gets the QuestionType / Question
	/// </summary>
	QuestionTypes getQuestionType();
	ILabel getLabel();
	ILabels getErrors();
	ILabels getBanners();
	/**
	 * Categories and codes are separate lists, each of them an ICategories.
	 */
	ICategories getCategories();
	int getCount();
	ICategories getCodes();
	IResponse getResponse();
	String getQuestionName();
	String getQuestionFullName();
	/// <summary>
	/// Get or set the "Hard filter" on the question level, works only on lists (categories or codes)
	/// </summary>
	Object getQuestionFilter();
	void setQuestionFilter(Object filter);
	/// <summary>
	/// Gets or set the "Soft order" on the question level, works only on lists (categories or codes)
	/// </summary>
	OrderConstants getQuestionOrder();
	void setQuestionOrder(OrderConstants eOrder);
	ICategories getOtherCategories();
	/**
	 * The parent is another question, so questions can nest.
	 */
	IQuestion getParentQuestion();
	boolean getMustAnswer();
	void setMustAnswer(boolean value);
	/**
	 * getItem, Delete and Exists all take a key, index or name as Object.
	 */
	Object getItem(Object objKeyIndexOrName);
	void Delete(Object obj);
	IValidation getValidation();
	/// <summary>
	/// Get the raw question type as per the MDM definition, this is the source datatype for the question
	/// </summary>
	DataTypeConstants getQuestionDataType();
	IStyle getStyle();
	Object getProperties();
	/**
	 * Ask and Show take any number of untyped arguments.
	 */
	void Ask(Object... argv);
	/// <summary>
	/// Show the question (render UI)
	/// </summary>
	void Show(Object... argv);
	/// <summary>
	/// Get extended and calculated information on the question and response
	/// </summary>
	IQuestionInfo getInfo();
	boolean getIsDBQuestion();
	/// <summary>
	/// Gets or sets a database filter that is applied to any DBQuestion
	/// </summary>
	String getDBFilter();
	void setDBFilter(String dBFilter);
	/// <summary>
	/// Create a DB filter string based on the current response of the quesitons
	/// </summary>
	String BuildDBFilter();
	/// <summary>
	/// Create a DB filter string based on the current response of the quesitons
	/// </summary>
	String BuildDBFilter(String sConnector);
	/**
	 * Each question template name is a string with its own setter.
	 */
	String getQuestionTemplate();
	void setQuestionTemplate(String sQuestionTemplate);
	String getLayoutTemplate();
	void setLayoutTemplate(String sLayoutTemplate);
	String getBannerTemplate();
	String getErrorTemplate();
	void setErrorTemplate(String sErrorTemplate);
	String getNavBarTemplate();
	void setNavBarTemplate(String sNavBarTemplate);
	void setBannerTemplate(String bannerTemplate);
	boolean Exists(Object objKeyIndexOrName);
	/// <summary>
	/// Flush the information held in OffPathResponse on to the real response, only valid on an off path question
	/// </summary>
    void Preserve();
    /// <summary>
    /// Clear the currnet OffPathResponse
    /// </summary>
    void ClearOffPathResponse();
	}
