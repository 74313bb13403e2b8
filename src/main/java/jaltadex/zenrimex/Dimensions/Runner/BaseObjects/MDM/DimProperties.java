/*
 * Adapts a Properties map to the script's IProperties interface. Item get and set and Count go
 * straight to the map, and every Context argument is ignored. A null map is replaced by a new
 * empty one, and the document reference is fixed once set. Name lookups, Remove and setDocument
 * throw NotImplementedException.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.MDM;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.IDocument;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.IProperties;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Properties;

/** Implementation of the Properties interface.
 */
public class DimProperties extends DimBaseObject  implements IProperties
{
	//#region Ctor
	public DimProperties(DimScriptRunner inRunner, IDocument inDocument, Properties inProperties)
		{
		super(inRunner);
		// With a fresh empty map in place of null, later get, put and count calls need no null
		// checks.
		if (inProperties != null)
			{
			mProperties = inProperties;
			}
		else
			{
			mProperties = new Properties(); 
			}

		// Stored as given; setDocument throws, so this reference cannot be replaced.
		mDocument = inDocument;
		}
	
	private Properties mProperties;
	private IDocument mDocument;

	//#endregion

	//#region Base overrides
	@Override
	protected String GetDefaultMember(RunnerOperand [] inArgs)
		{throw new NotImplementedException();
		}
	//#endregion

	//#region IProperties
	@Override
	public final IDocument getDocument()
		{return mDocument;
		}

	@Override
	public final void setDocument(IDocument value)
		{throw new NotImplementedException();
		}

	@Override
	public final Object getItem(Object Name)
		{return getItem(Name, null);
		}

	@Override
	public final void setItem(Object Name, Object value)
		{setItem(Name, null, value);
		}

	@Override
	public final Object getItem(Object Name, Object Context)
		{return mProperties.get(Name);
		}

	@Override
	public final void setItem(Object Name, Object Context, Object value)
		{mProperties.put(Name, value);
		}

	@Override
	public final int get_Count()
		{
		// The count is the same whatever context is passed.
		return get_Count(null);
		}

	@Override
	public final int get_Count(Object Context)
		{return mProperties.getCount();
		}

	@Override
	public final String get_Name(int Index)
		{throw new NotImplementedException();
		}

	@Override
	public final String get_NameByContext(int Index, Object Context)
		{throw new NotImplementedException();
		}

	@Override
	public final void Remove(Object Name)
		{
		// Delegates to the two-argument form, so this overload also throws
		// NotImplementedException.
		Remove(Name, null);
		}

	@Override
	public final void Remove(Object Name, Object Context)
		{throw new NotImplementedException();
		}

	@Override
	public boolean TryGetValue(Object inIndex, RefObject<Object> outValue)
		{return mProperties.TryGetValue(inIndex, outValue);
		}

	//#endregion
	}
