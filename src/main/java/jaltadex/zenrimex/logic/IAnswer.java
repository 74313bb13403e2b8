/*
 * Declares what survey logic can read about one answer option: its coding values, plain and HTML
 * text with translations, text style and colour, "other specify" input limits, randomization and
 * grouping flags, and its place in an answer hierarchy. Only index, coding, colour, style flags,
 * text, HTML, jump info, parent ID and variable name can be set through this type. Display colour,
 * surrounding text, style flags and other-specify limits also appear on IAnswerExecutionProvider,
 * which getExecutionProvider returns.
 */
package jaltadex.zenrimex.logic;

public interface IAnswer {

    String getDimensionsName();

    String getDimensionsOtherSpecVar();
    
    boolean getNotSelectable();

    String getAfterText();

    String getBeforeText();

    double getCoding();

    void setCoding(double value);
    
    String getCodingAsText();

    double getCodingChecked();
    
    void setCodingChecked(double value);

    double getCodingUnChecked();
    
    void setCodingUnChecked(double value);

    int getContainerScaleID();

    int getDisplayColor();
    
    void setDisplayColor(int value);

    boolean getDoNotRandom();
    
    boolean getDoNotRandomSubItems();

    boolean getEffectiveShowLabel();

    IAnswerExecutionProvider getExecutionProvider();

    String getEMUName();
    
    String _getFinalHtmlText();
    
    String _getFinalText();

    String getHTMLText();
    
    void setHTMLText(String value);

    String getTranslatedHtmlText();
    
    boolean getHasHtml();

    boolean getHideWhenAllowNull();

    int getID();

    String getImageId();

    int getImageTextProps();

    int getIndex();

    void setIndex(int value);

    boolean getIsActive(); 

    boolean getIsAnswer();

    boolean getIsExclusive();

    boolean getIsGlobal();

    boolean getIsHeader();

    boolean getIsOtherSpecify();

    int getJumpInfo();

    void setJumpInfo(int value);

    boolean getKeepVisible();

    boolean getOtherSpecAllowNull();

    int getOtherSpecNumericPrecision();

    int getOtherSpecNumericScale();

    double getOtherSpecRangeMax();

    boolean getOtherSpecRangeMaxEnable();

    double getOtherSpecRangeMin();

    boolean getOtherSpecRangeMinEnable();

    boolean getOtherSpecTypeInteger();

    boolean getOtherSpecTypeMediumSizeTextBox();

    boolean getOtherSpecTypeNumeric();

    boolean getOtherSpecTypeOverride();

    int getParentAnswerID();

    void setParentAnswerID(int value);
    
    Properties getProperties();

    int getRandomGroup();

    boolean getReadOnly();

    String getText();

    void setText(String value);

    String getTranslatedText();

    boolean getUseBold();
    
    void setUseBold(boolean value);

    boolean getUseItalic();
    
    void setUseItalic(boolean value);

    boolean getUseUnderline();
    
    void setUseUnderline(boolean value);

    String getVariableName();

    void setVariableName(String value);
    
    /**
     * IAnswerExecutionProviderWritable extends IAnswerExecutionProvider, so an object passed here
     * offers every getter of that type plus setters and ResetTextProps.
     */
    void setExecutionProviderWritable(IAnswerExecutionProviderWritable inValue);
}
