/*
 * Wraps one SurveyLanguage as a script language object. Name is the language's dim name, LongName
 * its name and XMLName its net code; Country is always empty and IsInstalled always true. Each
 * instance owns its own alternatives list, created empty in the constructor, and ItemData and
 * Properties throw NotImplementedException.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.MDM;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM.LanguageConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.ILanguage;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.ILanguageAlternatives;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.IProperties;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.logic.SurveyLanguage;

/// <summary>
	/// A Language, members of collection languages
	/// </summary>
public class DimLanguage extends DimBaseObject implements ILanguage
{
	public DimLanguage(DimScriptRunner inRunner, SurveyLanguage inLanguage)
		{
		super(inRunner);
		mLanguage = inLanguage;
		// Starts empty; nothing from the SurveyLanguage is copied into it here.
		mAlternatives = new DimLanguageAlternatives(inRunner);  

		}
	private SurveyLanguage mLanguage;
	private DimLanguageAlternatives mAlternatives;

	@Override
	protected String GetDefaultMember(RunnerOperand [] inArgs)
		{return "Name";
		}

	@Override
	public final String getCountry()
		{
		// Not implemented
		return "";
		}

	@Override
	public final boolean getIsInstalled()
		{return true;
		}

	@Override
	public final String getLongName()
		{
		return mLanguage.getName();
		}

	@Override
	public final String getName()
		{return mLanguage.getDimName();
		}

	@Override
	public final String getXMLName()
		{
		return mLanguage.getLangNetCode();
		}

	@Override
	public final ILanguageAlternatives getAlternatives()
		{
		return mAlternatives;
		}

	@Override
	public final String get_ItemData(LanguageConstants Type)
		{throw new NotImplementedException();
		}

	@Override
	public final IProperties getProperties()
		{throw new NotImplementedException();
		}
}
