/*
 * Builds the script's language collection from the engine's survey languages, one DimLanguage each
 * in the survey's order. Base and Current both start as the dim name of the default language, and
 * setters afterwards store any string unchecked. Exist finds a language by Name without regard to
 * case; get_Exist and getItem both use it, and getItem throws for a name not found. Add, Remove
 * and Properties throw NotImplementedException.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.MDM;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM.ObjectTypesConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.ILanguage;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.ILanguages;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.IProperties;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.SurveyLanguage;

import java.util.ArrayList;
import java.util.Iterator;

/** Document's collection of languages
 */
public class DimLanguages extends DimBaseObject implements ILanguages
{
	//#region Ctor
	public DimLanguages(DimScriptRunner inRunner)
		{
		super(inRunner);

		for (SurveyLanguage language : inRunner.getEngine().getSurvey().getSurveyLanguages())
			{
			mLanguages.add(new DimLanguage(inRunner, language));
			// If several languages are default the last one wins; if none is, Base and Current
			// stay null.
			if (language.getIsDefault())
				{
				mBase = language.getDimName();
				mCurrent = language.getDimName();
				}
			}
		}
	//#endregion

	//#region Private members
	private ArrayList<ILanguage> mLanguages = new ArrayList<ILanguage>();
	private String mBase;
	private String mCurrent;
	//#endregion

	//#region ILanguages members

	@Override
	public final short getCount()
		{return (short)mLanguages.size();
		}

	@Override
	public final String getBase()
		{return mBase;
		}

	@Override
	public final void setBase(String value)
		{mBase = value;
		}

	@Override
	public final String getCurrent()
		{return mCurrent;
		}

	@Override
	public final void setCurrent(String value)
		{mCurrent = value;
		}

	/**
	 * Returns the first match only; outLanguage is set to null first, so after a miss it holds
	 * null.
	 */
	private boolean Exist(String inLanguage, RefObject<ILanguage> outLanguage)
		{
		boolean retVal = false;
		outLanguage.argvalue = null;
		for (ILanguage lang : mLanguages)
			{
			// The comparison is made through DotNetToJavaStringHelper.stringsEqualIgnoreCase
			// against each language's dim name.
			if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(lang.getName(), inLanguage))
				{
				outLanguage.argvalue = lang;
				retVal = true;
				break;
				}
			}
		return retVal;
		}

	@Override
	public final boolean get_Exist(String inLanguage)
		{
		RefObject<ILanguage> tempRef_lang = new RefObject<ILanguage>(null);
		return Exist(inLanguage, tempRef_lang);
		}

	@Override
	public final ILanguage getItem(Object index)
		{
		RefObject<ILanguage> tempRef_lang = new RefObject<ILanguage>(null);
		// The index is cast to String, so a numeric index throws ClassCastException rather than
		// selecting by position.
		if (!Exist((String)index, tempRef_lang))
			{throw new RuntimeException("Illegal language " + index);
			}
		return tempRef_lang.argvalue;
		}

	//#endregion

	//#region BaseClass

	@Override
	protected String GetDefaultMember(RunnerOperand [] inArgs)
		{return "Name";
		}

	//#endregion

	//#region IEnumerable<ILanguage> members

	@Override
	public final Iterator<ILanguage> iterator()
		{
		// Naive implementation
		return mLanguages.iterator();
		}
	//#endregion

	//#region Not implemented members
	@Override
	public final void Add(String newVal)
		{throw new NotImplementedException();
		}

	@Override
	public final void Remove(String Name)
		{throw new NotImplementedException();
		}

	//#endregion

	//#region IDocumentOrClone members

	@Override
	public final ObjectTypesConstants getObjectTypeValue()
		{
		// Identifies this object to callers as the languages collection.
		return ObjectTypesConstants.mtLanguages;
		}

	@Override
	public final IProperties getProperties()
		{
		throw new NotImplementedException();
		}
	//#endregion
}
