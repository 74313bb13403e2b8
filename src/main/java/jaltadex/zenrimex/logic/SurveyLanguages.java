/*
 * Holds the languages of one survey and ties each added language to that survey. Every lookup
 * walks the list in order and returns the first match or null. Languages can be found by default
 * flag, numeric ID, full net code or two-letter code prefix. The table name and the survey ID
 * filter are supplied to the generic collection base.
 */
package jaltadex.zenrimex.logic;

public class SurveyLanguages extends SurveyObjectCollection<SurveyLanguage> {

    public static String sTableName = "SurveyLanguages";

    private Survey mSurvey;
    
    public SurveyLanguages(Survey inSurvey) {
        mSurvey = inSurvey;
      }

    @Override
    public void Add(SurveyLanguage inLanguage) {
        // The item is stored first and then stamped with the owning survey's ID, so a language
        // moved in from elsewhere still ends up tied to this survey.
        super.Add(inLanguage);
        inLanguage.setSurveyID (mSurvey.getID());
    }	
    
    public SurveyLanguage AddNew() {
          SurveyLanguage retVal = new SurveyLanguage(mSurvey);
          super.Add(retVal);
          return retVal;
        }

    @Override
    protected String GetTableName() {
          return sTableName;
        }

    @Override
    protected SurveyLanguage CreateNewObject() {
          return new SurveyLanguage(mSurvey);
        }
    
    @Override
    protected String GetSelectStatment()
    {
      // The survey ID is quoted as text, so a survey with ID 7 yields SurveyID = '7'.
      return String.format("SurveyID = '%1$s'", mSurvey.getID());
    }    

    public SurveyLanguage GetDefaultLanguage() {
          SurveyLanguage retVal = null;
          for (SurveyLanguage lang : this) {
            if (lang.getIsDefault()) {
              retVal = lang;
              break ;
            }
          }
          return retVal;
        }

    public SurveyLanguage GetByID(int inID) {
          SurveyLanguage retVal = null;
          for (SurveyLanguage lang : this) {
            if (inID == (lang.getLangID())) {
              retVal = lang;
              break ;
            }
          }
          return retVal;
        }

    public SurveyLanguage GetByNetCode(String inNetCode) {
          SurveyLanguage retVal = null;
          for (SurveyLanguage lang : this) {
            // The comparison ignores case, so "EN-us" matches a stored "en-US".
            if (inNetCode.compareToIgnoreCase(lang.getLangNetCode()) == 0) {
              retVal = lang;
              break ;
            }
          }
          return retVal;
        }

    public SurveyLanguage GetByPartialNetCode(String inNetCode) {
          SurveyLanguage retVal = null;
          for (SurveyLanguage lang : this)  {
            // Only stored codes of exactly two characters are tried, as a case-sensitive prefix of
            // the given code: "en-GB" matches a stored "en", while a stored "en-US" is never
            // considered.
            if ((lang.getLangNetCode().length() == 2) && (inNetCode.startsWith(lang.getLangNetCode()))) {
              retVal = lang;
              break ;
            }
          }
          return retVal;
        }

    public void RemoveByID(int inLangID) {
          for (SurveyLanguage lang : this) {
            if (lang.getLangID() == inLangID) {
              // Only the first matching language is removed, and the loop stops right away because
              // the list iterator cannot go on after the list changes.
              super.Remove(lang);
              break ;
            }
          }
        }
}
