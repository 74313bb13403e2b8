/*
 * Builds the script's document object from the runner at construction: properties from the survey,
 * the language collection and the category map. Each getter returns the same instance built there,
 * so changes made through one reference are seen through the others.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.MDM;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.ICategoryMap;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.IDocument;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.IProperties;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.NotImplementedException;

/** Implementation of the MDM IDocument
 */
public class DimMDM extends DimBaseObject implements IDocument
{
	//#region Private members
	private DimProperties mProperties;
	private DimLanguages mLanguages;
	private DimCategoryMap mCategoryMap;
	//#endregion

	//#region Ctor
	public DimMDM(DimScriptRunner inRunner)
		{
		super(inRunner);

		// Populate information for the current document:
		mProperties = new DimProperties(inRunner, this, inRunner.getEngine().getSurvey().getProperties());
		mLanguages = new DimLanguages(inRunner);
		// Reads the category map from the runner's document, not from the survey used above.
		mCategoryMap = new DimCategoryMap(inRunner);
		}
	//#endregion

	//#region BaseObject
	@Override
	protected String GetDefaultMember(RunnerOperand [] inArgs)
		{throw new NotImplementedException();
		}
	//#endregion

	//#region IDocument members
	@Override
	public final IProperties getProperties()
		{
		return mProperties;
		}

	@Override
	public final ICategoryMap getCategoryMap()
		{
		return mCategoryMap;
		}

	public final DimLanguages getLanguages()
		{
		return mLanguages;
		}

	//#endregion
	}
