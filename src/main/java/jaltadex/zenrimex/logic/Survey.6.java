package jaltadex.zenrimex.logic;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlWriter;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Root object of a survey. ToXmlString writes the header and then each collection as its own
 * compressed block, in a fixed order.
 */
public class Survey extends SurveyObject {
    private Questions mQuestions;
    private BucketNames mBucketNames;
    private Attachments mAttachments;
    private Scores mScores;
    private ChildSurveys mChildSurveys;
    private SurveyScales mSurveyScales;
    private SurveyLanguages mSurveyLanguages;
    private SurveyTexts mSurveyTexts;
    private MetaBucket mRootMetaBucket;

    public static int getVersionNumber() {
        return 2;
    }

    public static String getVersionString() {
        return "1.31.0";
    }

    private void LoadMetaBuckets(XmlReader inXmlReader, boolean inUseNames,
                                 Hashtable<Integer, MetaBucket> allMetaBuckets) throws Exception {
        // Initialize the MetaBuckets sub tree
        if (inXmlReader.ReadToFollowing("SMBs")) {
            // Uncompress the data and wrap with a reader
            inXmlReader.ReadToFollowing("ElemStr");
            // The SMBs block is stored compressed inside an ElemStr element, so it is read through
            // a second reader over the uncompressed text.
            XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
            // Go to the start of the tree
            innerReader.ReadToFollowing("SMBs");
            // Add all nodes
            while (innerReader.ReadToFollowing("SMB")) {
                // A fresh MetaBucket for each SMB element, so an ID read twice does not overwrite
                // the first one kept in the map.
                MetaBucket metaBucket = new MetaBucket();
                metaBucket.LoadFromXmlReader(
                        innerReader.ReadSubtree(), "SMB", inUseNames);
                // Keep only the first meta bucket read for each ID
                if (!allMetaBuckets.containsKey(metaBucket.getID()))
                    allMetaBuckets.put(metaBucket.getID(), metaBucket);
            }
            // The inner reader is closed before linking; from here on only the map is used.
            innerReader.Close();
            // The meta bucket with ID 0 is the root meta bucket
            if (allMetaBuckets.containsKey(0)) {
                // Without an ID 0 entry, mRootMetaBucket is left as it was and no parent links are
                // built at all.
                mRootMetaBucket = allMetaBuckets.get(0);

                // Initialize the sub meta bucket collections
                for (MetaBucket metaBucket : allMetaBuckets.values())
                    metaBucket.InitMetaBuckets();
                // Now let's create the children relationship
                for (MetaBucket cur : allMetaBuckets.values()) {
                    // Every bucket's child collection was initialised in the loop above, so Add is
                    // never called on a missing collection. A bucket whose parent ID is not in the
                    // map is not attached to any parent.
                    if (allMetaBuckets.containsKey(cur.getParentID())) {
                        allMetaBuckets.get(cur.getParentID()).getMetaBuckets().Add(cur);
                    }
                }
            }

        }
    }

    public String ToXmlString() throws Exception {
        // The lazy collections must exist before writing, because several sections below use the
        // fields directly instead of going through their getters.
        DoInitAll();

        // The main document holds the survey header followed by one compressed ElemStr per
        // section.
        XmlWriter mainWriter = new XmlWriter();
        mainWriter.startDocument("UTF-8", true);

        mainWriter.startTag("Root");

        // The header goes first, before any compressed section.
        WriteSurveyHeader(mainWriter);

        // Questions
        XmlWriter innerWriter = new XmlWriter();
        innerWriter.startTag("SQs");

        getQuestions().SaveToXmlWriter(innerWriter, "SQ");

        innerWriter.endTag("SQs");
        innerWriter.endDocument();

        // Each section is built in its own writer and then added to the main writer as one
        // compressed element.
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // End of questions

        // Answers tag
        innerWriter = new XmlWriter();
        innerWriter.startTag("SANs");
        if (mQuestions != null) {
            for (Question question : mQuestions) {
                if (question.GetRealAnswers() != null) {
                    // Save answers
                    for (Answer answer : question.GetRealAnswers()) {
                        // Question answers with a negative index are left out of the SANs block.
                        if (answer.getIndex() >= 0) {

                            innerWriter.startTag("SAN");

                            answer.SaveToXmlWriter(innerWriter);

                            innerWriter.endTag("SAN");
                        }
                    }
                }
            }
        }
        // Scale answers go into the same SANs block as question answers, and every one is written
        // whatever its index.
        if (mSurveyScales != null) {
            for (SurveyScale scale : mSurveyScales) {
                if (scale.getAnswers() != null) {
                    // Save answers
                    for (Answer answer : scale.getAnswers()) {

                        innerWriter.startTag("SAN");

                        answer.SaveToXmlWriter(innerWriter);

                        innerWriter.endTag("SAN");
                    }
                }
            }
        }
        innerWriter.endTag("SANs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // End of answers

        // Topics tag
        innerWriter = new XmlWriter();
        innerWriter.startTag("STos");
        if (mQuestions != null) {
            for (Question question : mQuestions) {
                if (question.GetRealTopics() != null) {
                    // Save topics
                    for (Topic topic : question.GetRealTopics()) {
                        innerWriter.startTag("STo");

                        topic.SaveToXmlWriter(innerWriter);

                        innerWriter.endTag("STo");
                    }
                }
            }
        }
        innerWriter.endTag("STos");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // End of topics

        // Chapters
        innerWriter = new XmlWriter();
        innerWriter.startTag("SCs");
        // Chapters are written as a flat list built from the root chapter, not as a nested tree.
        for (Chapter chapter : SurveyXmlHelper.GetFlatChaptersList(getRootChapter())) {
            innerWriter.startTag("SC");

            chapter.SaveToXmlWriter(innerWriter);

            innerWriter.endTag("SC");
        }
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of chapters

        // Bucket names
        innerWriter = new XmlWriter();
        innerWriter.startTag("SBNs");

        getBucketNames().SaveToXmlWriter(innerWriter, "SBN");

        innerWriter.endTag("SBNs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of bucket names

        // Attachments
        innerWriter = new XmlWriter();
        innerWriter.startTag("SATs");

        getAttachments().SaveToXmlWriter(innerWriter, "SAT");

        innerWriter.endTag("SATs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Attachments

        // Surveys Score
        innerWriter = new XmlWriter();
        innerWriter.startTag("SSCOs");

        getScores().SaveToXmlWriter(innerWriter, "SSCO");

        innerWriter.endTag("SSCOs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Surveys Score

        // Surveys Score Parts
        innerWriter = new XmlWriter();
        innerWriter.startTag("SPs");
        // Score parts get their own SPs block, separate from the scores written just above.
        for (Score score : mScores) {
            if (score.getScoreParts() != null) {
                // Save parts
                for (ScorePart scorePart : score.getScoreParts()) {

                    innerWriter.startTag("SP");

                    scorePart.SaveToXmlWriter(innerWriter);

                    innerWriter.endTag("SP");
                }
            }
        }
        innerWriter.endTag("SPs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Surveys Score Parts

        // Child Surveys
        innerWriter = new XmlWriter();
        innerWriter.startTag("CSs");

        mChildSurveys.SaveToXmlWriter(innerWriter, "CS");

        innerWriter.endTag("CSs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Child Surveys

        // Survey Scales
        innerWriter = new XmlWriter();
        innerWriter.startTag("SSCs");

        mSurveyScales.SaveToXmlWriter(innerWriter, "SSC");

        innerWriter.endTag("SSCs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Survey Scales

        // Questions Attachments
        innerWriter = new XmlWriter();
        innerWriter.startTag("QAs");
        if (mQuestions != null) {
            for (Question question : mQuestions) {
                if (question.getAttachments() != null) {
                    // Save Question Attachments
                    for (QuestionAttachment questionAttachment : question.getQuestionAttachments()) {
                        innerWriter.startTag("QA");

                        questionAttachment.SaveToXmlWriter(innerWriter);

                        innerWriter.endTag("QA");
                    }
                }
            }
        }
        innerWriter.endTag("QAs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Questions Attachments

        // Survey Languages
        innerWriter = new XmlWriter();
        innerWriter.startTag("SLs");

        mSurveyLanguages.SaveToXmlWriter(innerWriter, "SL");

        innerWriter.endTag("SLs");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Survey Languages

        // Survey Texts
        innerWriter = new XmlWriter();
        innerWriter.startTag("STes");

        mSurveyTexts.SaveToXmlWriter(innerWriter, "STe");

        innerWriter.endTag("STes");
        innerWriter.endDocument();
        GZipHelper.AddElemStrToWriter(mainWriter, innerWriter.toString());
        // end of Survey Texts

        mainWriter.endTag("Root");

        // The returned string is the whole document. Its sections appear in the order written
        // above.
        mainWriter.endDocument();
        return mainWriter.toString();
    }

    /**
     * Returns the text after the first "</Survey>" up to the first "</Root>". For
     * "<Root><Survey>h</Survey><A/></Root>" this gives "<A/>". Returns null when either tag is
     * missing.
     */
    public String GetInnerXMLWithoutSurvey(String inOriginalXML) {
        String retVal = null;
        int startPos = inOriginalXML.indexOf("</Survey>");
        int endPos = inOriginalXML.indexOf("</Root>");
        if (startPos != -1 && endPos != -1) {
            // Skip past the closing tag itself so it is not part of the result.
            startPos += "</Survey>".length();
            retVal = inOriginalXML.substring(startPos, endPos);
        }
        return retVal;
    }

    /**
     * The version attributes are written right after the Survey start tag and before
     * SaveToXmlWriter adds the survey's own content.
     */
    private void WriteSurveyHeader(XmlWriter ioWriter) throws Exception {
        ioWriter.startTag("Survey");
        WriteVersionNumber(ioWriter);

        SaveToXmlWriter(ioWriter);

        ioWriter.endTag("Survey");
    }

    public static void WriteVersionNumber(XmlWriter inWriter) throws IllegalArgumentException, IllegalStateException,
            IOException {
        // Written as text, so version 2 becomes VersionNumber="2".
        inWriter.attribute("VersionNumber", new Integer(getVersionNumber())
                .toString());

        inWriter.attribute("VersionName", getVersionString());
    }

    /**
     * Creates only the collections that are still null. Collections that already exist are kept as
     * they are.
     */
    private void DoInitAll() {
        if (mQuestions == null) {
            InitQuestions();
        }
        if (mBucketNames == null) {
            InitBucketNames();
        }
        if (mAttachments == null) {
            InitAttachments();
        }
        if (mScores == null) {
            InitScores();
        }
        if (mChildSurveys == null) {
            InitChildSurveys();
        }
        if (mSurveyScales == null) {
            InitSurveyScales();
        }
        if (mSurveyLanguages == null) {
            InitSurveyLanguages();
        }
        if (mSurveyTexts == null) {
            InitSurveyTexts();
        }
    }

    /**
     * Clears any earlier error first, so a question that now passes holds no stale message.
     */
    public boolean ValidateQuestion(Question inQuestion) {
        inQuestion.setInvalidError("");
        boolean retVal = true;
        // Question numbers in messages start at 1; a question at index 0 is shown as "- Question
        // 1: ".
        String line =
                String.format("- Question %1$s: ", inQuestion.getmIdx() + 1);
        if (!IsUniqueVarName(inQuestion.getVariableName(), inQuestion.getID())) {
            retVal = false;
            inQuestion.setInvalidError(line + "The Variable Name of the question must be unique ["
                    + inQuestion.getVariableName() + "].\n");
        }
        // Field validation still runs after a duplicate variable name, so one call reports every
        // kind of failure.
        if (!inQuestion.ValidateFields()) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * A super grid chapter must have no sub chapters and at least one question. It may not hold
     * custom questions, rank scale renderings, rating bar numerics or position on image questions.
     * Every question is checked, with no early exit. The error text is cleared here but never set.
     */
    public boolean ValidateChapterSuperGrid(Chapter inChapter, boolean inAsSuperGrid) {
        boolean retVal = true;
        inChapter.setInvalidError("");
        if (inAsSuperGrid || inChapter.getSuperGrid()) {
            if (inChapter.getChapters().size() > 0)
                retVal = false;
            if (inChapter.getQuestions().getCount() == 0)
                retVal = false;
            else {
                for (Question ques : inChapter.getQuestions()) {
                    if (ques.getCustomQuestion()) {
                        retVal = false;
                    } else
                        switch (ques.getQuestionType()) {
                            case eqtMultiTopics:
                                if (ques.getRenderAsRankScale() || ques.getRenderAsRankScaleGrid()) {
                                    retVal = false;
                                }
                                break;
                            case eqtMultiTopicsSelect:
                                if (ques.getRenderAsRankScale() || ques.getRenderAsRankScaleGrid()) {
                                    retVal = false;
                                }
                                break;
                            case eqtNumeric:
                                if (ques.getNumericEditorType() == eNumericEditorType.RatingBar) {
                                    retVal = false;
                                }
                                break;
                            // Not supported in super grid
                            case eqtPositionTopicsOnImage:
                                retVal = false;
                                break;
                            case eqtMultiNumeric:
                                if (ques.getNumericEditorType() == eNumericEditorType.RatingBar) {
                                    retVal = false;
                                }
                                break;

                            default:
                                break;
                        }
                }
            }
        }
        return retVal;
    }

    public boolean getHasScores() {
        // False both when there are no scores and when the collection is null.
        return !(getScores() == null || getScores().size() <= 0);
    }

    /**
     * The question with inQuesID is skipped, so a question never clashes with its own name. An
     * empty survey always returns true.
     */
    public boolean IsUniqueVarName(String inVarName, int inQuesID) {
        for (Question ques : getQuestions()) {
            if (ques.getID() != inQuesID && !ques.IsUniqueVarName(inVarName))
                return false;
        }

        return true;
    }

    public boolean IsSameStructure(Survey inSurvey) {
        return getQuestions().IsSameStructure(inSurvey.getQuestions());
    }

    /**
     * @return An indication if this survey contains excluded questions.
     */
    public boolean getContainsExludedQuestions() {
        boolean retVal = false;

        for (Question ques : getQuestions()) {
            if (ques.mExcluded) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    public void GenerateQuestionIDs() {
        for (Question ques : getQuestions()) {
            // An ID of -1 marks a question that has no ID yet; questions that already have one
            // keep it.
            if (ques.getID() == -1) {
                ques.setID(GetNextQuesID());
            }
        }
    }


    /**
     * Returns null when no chapter has the ID.
     */
    public Chapter GetChapterByID(int inChapterID) {
        Chapter retVal = null;
        if (inChapterID == getRootChapter().getID()) {
            retVal = getRootChapter();
        } else {
            for (Chapter chapter : getRootChapter().GetAllSubChapters()) {
                if (chapter.getID() == inChapterID) {
                    retVal = chapter;
                    break;
                }
            }
        }

        return retVal;
    }

    /**
     * The root chapter is skipped, so the other chapters are numbered from 0 in the order
     * GetAllSubChapters returns them.
     */
    public void UpdateChapterIndices() {
        int counter = 0;
        for (Chapter chapter : getRootChapter().GetAllSubChapters()) {
            if (chapter != getRootChapter()) {
                chapter.setIdx(counter++);
            }
        }
    }

    public String GetTranslatedBucketMessage(int inBucketID, String inOriginalText) {
        return GetTranslatedText(inOriginalText, inBucketID, -1, eSurveyTextItemType.BucketMessage,
                eSurveyTextSubType.Unknown.getValue());
    }

    public String GetTranslatedValidationText(int inQuestionID, String inOriginalText, int inValidationID) {
        return GetTranslatedText(inOriginalText, inValidationID, inQuestionID, eSurveyTextItemType.ValidationText,
                eSurveyTextSubType.Unknown.getValue());
    }

    /**
     * Name is never translated. The other listed subtypes are translated only when a current
     * language is set. Any subtype not listed returns the original text.
     */
    public String GetTranslatedText(Question inQuestion, String inOriginalText, eSurveyTextSubType inSubType) {
        String retVal = inOriginalText;
        if (getSurveyTexts() != null) {
            switch (inSubType) {
                case Name:
                    break;
                case HTML:
                case PlainText:
                case Perf:
                case Report:
                case Review:
                case Rtf:
                case LowerText:
                case UpperText:
                case MiddleText:
                case IrrelevantColumn:
                case TotalText:
                case RemainText:
                case Description:
                    if (getCurrentLanguageID() != -1)
                        retVal = GetTranslatedText(inOriginalText, inQuestion.getID(), -1, eSurveyTextItemType.Question,
                                inSubType.getValue());
                    break;
                case BeforeText:
                case AfterText:
                    // Translated even when no current language is set
                    retVal = GetTranslatedText(inOriginalText, inQuestion.getID(), -1, eSurveyTextItemType.Question,
                            inSubType.getValue());
                    break;

                default:
                    break;
            }
        }
        return retVal;
    }

    /**
     * Starts from the topic's own text for the subtype, not from a text passed in, so a topic with
     * empty text can pick up the scale's text.
     */
    public String GetTranslatedText(Topic inAnswer, Question inQuestion, eSurveyTextSubType inSubType) {

        String retVal = GetOriginalText(inAnswer, inSubType);
        if (getCurrentLanguageID() != -1 && getSurveyTexts() != null) {
            int parentID = inQuestion.getID();
            // When the question uses a topic scale, the scale is both the parent ID and the item
            // type, so a translation is shared by every question using that scale.
            if (inQuestion.getTopicScaleID() > 0) {
                parentID = inQuestion.getTopicScaleID();
            }
            eSurveyTextItemType itemType;
            if (inQuestion.getTopicScaleID() > 0) {
                itemType = eSurveyTextItemType.Scale;
            } else {
                itemType = eSurveyTextItemType.Topic;
            }
            switch (inSubType) {
                case Name:
                    break;
                case HTML:
                case PlainText:
                case Perf:
                case Report:
                case Review:
                    retVal = GetTranslatedText(retVal, inAnswer.getID(), parentID, itemType, inSubType.getValue());
                    break;

                default:
                    break;
            }
        }
        return retVal;
    }

    /**
     * Return the translated text of a topic in a scale.
     */
    public String GetTranslatedText(Topic inAnswer, SurveyScale inScale, String inOriginalText,
                                    eSurveyTextSubType inSubType) {
        String retVal = inOriginalText;
        if (getCurrentLanguageID() != -1 && getSurveyTexts() != null) {
            eSurveyTextItemType itemType = eSurveyTextItemType.Scale;
            switch (inSubType) {
                case Name:
                    break;
                case HTML:
                case PlainText:
                case Perf:
                case Report:
                case Review:
                    retVal = GetTranslatedText(inOriginalText, inAnswer.getID(), inScale.getScaleID(), itemType,
                            inSubType.getValue());
                    break;

                default:
                    break;
            }

        }

        return retVal;
    }

    /**
     * Entry point that allows one step of scale lookup when the answer has no text of its own.
     */
    static String GetOriginalText(Answer ioAnswer, eSurveyTextSubType inSubType) {
        return GetOriginalTextInner(ioAnswer, inSubType, true);
    }

    /**
     * Only HTML, PlainText and Report have source text; Name and every other subtype give null
     * unless the scale lookup below finds text.
     */
    static String GetOriginalTextInner(Answer ioAnswer, eSurveyTextSubType inSubType, boolean inCheckScale) {
        String retVal = null;
        switch (inSubType) {
            case HTML:
                retVal = ioAnswer.getTextHTML();
                break;
            case PlainText:
                retVal = ioAnswer.getText();
                break;
            case Name:
                break;
            case Report:
                retVal = ioAnswer.getReportText();
                break;

            default:
                break;
        }
        // Any failure in the scale lookup leaves retVal as it was, for example when the scale ID
        // is not found or the answer is not in the scale.
        try {
            // If we reference a scale question, we will retrieve text from the scale itself
            if (inCheckScale && DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
                Question ques = ioAnswer.getQuestionMightBeNullForScaleQuestion();
                if (ques != null && ques.getScaleID() != -1) {
                    // Called with inCheckScale false, so the scale answer's own lookup stops here
                    // and cannot recurse again.
                    retVal = GetOriginalTextInner(ques.getSurvey().getSurveyScales().GetScaleByID(ques.getScaleID())
                            .getAnswers().FindByID(ioAnswer.getID()), inSubType, false);
                }
            }
        } catch (Exception ex) {

        }
        return retVal;
    }

    static String GetOriginalText(Topic ioTopic, eSurveyTextSubType inSubType) {
        String retVal = null;
        switch (inSubType) {
            case HTML:
                retVal = ioTopic.getTextHTML();
                break;
            case PlainText:
                retVal = ioTopic.getText();
                break;
            case Name:
                break;
            case Report:
                retVal = ioTopic.getReportText();
                break;

            default:
                break;
        }
        try {
            // If we reference a scale question, we will retrieve text from the scale itself
            if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
                Question ques = ioTopic.getQuestion();
                // Compares against -1, so any topic scale ID other than -1 triggers the lookup.
                // The translation methods above test for > 0.
                if (ques != null && ques.getTopicScaleID() != -1) {
                    retVal = GetOriginalTextInner(ques.getSurvey().getSurveyScales()
                            .GetScaleByID(ques.getTopicScaleID()).getAnswers().FindByID(ioTopic.getID()), inSubType,
                            false);
                }
            }
        } catch (Exception ex) {

        }
        return retVal;
    }

    public String GetTranslatedText(Answer inAnswer, Question inQuestion, eSurveyTextSubType inSubType) {

        String retVal = GetOriginalText(inAnswer, inSubType);
        if (getCurrentLanguageID() != -1 && getSurveyTexts() != null) {
            int parentID = inQuestion.getID();
            // The answer's own scale comes before the question's scale ID when choosing the
            // parent.
            if (inAnswer.getIsScale()) {
                parentID = inAnswer.getScale().getScaleID();
            } else if (inQuestion.getScaleID() > 0) {
                parentID = inQuestion.getScaleID();
            }
            eSurveyTextItemType itemType;
            if (inAnswer.getIsScale() || inQuestion.getScaleID() > 0) {
                itemType = eSurveyTextItemType.Scale;
            } else {
                itemType = eSurveyTextItemType.Answers;
            }
            switch (inSubType) {
                case Name:
                    break;
                case HTML:
                case PlainText:
                case Perf:
                case Report:
                case Review:
                    retVal = GetTranslatedText(retVal, inAnswer.getID(), parentID, itemType, inSubType.getValue());
                    break;

                default:
                    break;
            }

        }
        return retVal;
    }

    /**
     * Return the translated text of a answer in a scale.
     */
    public String GetTranslatedText(Answer inAnswer, SurveyScale inScale, String inOriginalText,
                                    eSurveyTextSubType inSubType) {
        String retVal = inOriginalText;
        if (getCurrentLanguageID() != -1 && getSurveyTexts() != null) {
            eSurveyTextItemType itemType = eSurveyTextItemType.Scale;
            switch (inSubType) {

                case HTML:
                case PlainText:
                case Perf:
                case Report:
                case Review:
                    retVal = GetTranslatedText(inOriginalText, inAnswer.getID(), inScale.getScaleID(), itemType,
                            inSubType.getValue());
                    break;

                default:
                    break;
            }

        }

        return retVal;
    }

    /**
     * Unlike the other overloads, Name is translated for chapters. Subtypes not listed return the
     * original text.
     */
    public String GetTranslatedText(Chapter inChapter, String inOriginalText, eSurveyTextSubType inSubType) {

        String retVal = inOriginalText;
        if (getCurrentLanguageID() != -1 && getSurveyTexts() != null) {
            switch (inSubType) {
                case HTML:
                case PlainText:
                case Report:
                case Rtf:
                case Name:
                    retVal = GetTranslatedText(inOriginalText, inChapter.getID(), -1, eSurveyTextItemType.Chapter,
                            inSubType.getValue());
                    break;
            }
        }
        return retVal;
    }

    /**
     * Returns inOriginalText unchanged when no texts are loaded, when the subtype is not stored
     * for the current language, or when no stored text matches.
     */
    private String GetTranslatedText(String inOriginalText, int inItemID, int inItemParentID,
                                     eSurveyTextItemType inItemType, int inItemSubType) {

        String retVal = inOriginalText;

        if (getSurveyTexts() != null
                && SurveyTexts.IsTextStored(getCurrentLanguageID(), inItemType, inItemSubType)) {
            SurveyText st = getSurveyTexts().GetText(getCurrentLanguageID(), inItemID, inItemParentID, inItemType,
                    inItemSubType);
            if (st != null) {
                retVal = st.getText();
            } else {
                // If we asked for HTML, but we don't have the HTML stored, we will fallback to plain text
                if (inItemSubType == eSurveyTextSubType.HTML.getValue()) {
                    st = getSurveyTexts().GetText(getCurrentLanguageID(), inItemID, inItemParentID, inItemType,
                            eSurveyTextSubType.PlainText.getValue());
                    if (st != null) {
                        retVal = st.getText();
                    }
                }
            }
        }
        return retVal;
    }
}
