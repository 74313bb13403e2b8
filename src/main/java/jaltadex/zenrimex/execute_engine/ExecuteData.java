package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Interview execution state (navigation, custom variables, timers) saved as XML; Serialize writes
 * only after something has marked it dirty.
 */
public final class ExecuteData implements IExecuteData, IDirty {
	private boolean mIsDirty = false;

	@Override
	public void SetDirty()
	{
		mIsDirty = true;
	}

	public IVariables getVariables() {
		return getVarInfo();
	}

	private VariableInfo mCustomVars;

	public VariableInfo getVarInfo()
	{
		// Created on first use; Serialize skips it while it is still null or holds no data.
		if (mCustomVars == null)
		{
			mCustomVars = new VariableInfo(this);
		}

		return mCustomVars;
	}

	private TimersInfo mTimers;

	public boolean getHasTimerInfo()
	{
		// Checks for timers without creating them, unlike getTimerInfo.
		return mTimers != null;
	}

	public TimersInfo getTimerInfo()
	{
		if (mTimers == null)
		{
			mTimers = new TimersInfo(this);
		}

		return mTimers;
	}

	private NavigationData mNavigationData;

	public ExecuteData()
	{
		mNavigationData = new NavigationData();
	}

	public NavigationData getNavigationData()
	{
		return mNavigationData;
	}

	public void setNavigationData(NavigationData value)
	{
		mNavigationData = value;
		mIsDirty = true;
	}

	/**
	 * Never returns null: on a parse error the error is logged and the parts read so far, or a
	 * fresh empty object, are returned.
	 */
	public static ExecuteData Deserialize(String inData)
	{
		ExecuteData retVal = new ExecuteData();

		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try{
				final  DocumentBuilder builder = factory.newDocumentBuilder();
				final  ByteArrayInputStream  byteArrayInputStream = new ByteArrayInputStream(inData.getBytes());
				final Document dom = builder.parse(byteArrayInputStream);

				final Element root = dom.getDocumentElement();

				if (root != null)
				{
					// setNavigationData sets the dirty flag, so any object read from a document
					// with a root is written out again by the next Serialize.
					retVal.setNavigationData(new NavigationData());

					NodeList children = root.getChildNodes();

					// Each part is recognized by its short or its long element name
					for (int i = 0 ; i< children.getLength(); i++)
					{
						// Both short and long element names are accepted, though Serialize writes
						// only the short ones; an SBV element falls through every branch and is
						// ignored.
						if (DotNetToJavaStringHelper.stringsEqual(children.item(i).getNodeName() , eExecuteDataPartsShortName.NES.toString()) ||
								DotNetToJavaStringHelper.stringsEqual(children.item(i).getNodeName() , eExecuteDataParts.NavigationEvents.toString()))
						{
							retVal.getNavigationData().FromXmlElement((Element)children.item(i));
						}
						else if (DotNetToJavaStringHelper.stringsEqual(children.item(i).getNodeName() ,eExecuteDataPartsShortName.ACVS.toString()) ||
								DotNetToJavaStringHelper.stringsEqual(children.item(i).getNodeName() , eExecuteDataParts.AllCustomDVars.toString()))
						{
							retVal.getVarInfo().FromXmlElement((Element)children.item(i));
						}
						else if (DotNetToJavaStringHelper.stringsEqual(children.item(i).getNodeName() , eExecuteDataPartsShortName.UTS.toString()) ||
								DotNetToJavaStringHelper.stringsEqual(children.item(i).getNodeName() , eExecuteDataParts.UserTimers.toString()))
						{
							// getTimerInfo creates the timers, so getHasTimerInfo turns true once
							// a UTS element is seen, even if it is empty.
							retVal.getTimerInfo().FromXmlElement((Element)children.item(i));
						}
						else if (DotNetToJavaStringHelper.stringsEqual(children.item(i).getNodeName() , eExecuteDataPartsShortName.FMS.toString()) ||
								DotNetToJavaStringHelper.stringsEqual(children.item(i).getNodeName() , eExecuteDataParts.FileMonitors.toString()))
						{
							// file monitors are not restored
						}
					}
				}
			}catch(Exception ex){	Logger.LogError(R.string.ERROR_ED005E, Utils.GetException(ex));}
		}catch(RuntimeException ex){	Logger.LogError(R.string.ERROR_ED006E, Utils.GetException(ex));}


		return retVal;
	}

	/**
	 * The constant names are the XML element names written to storage; renaming one changes the
	 * stored format. getValue is the ordinal, so reordering changes values too.
	 */
	private enum eExecuteDataPartsShortName
	{
		SBV,
		NES,
		ACVS,
		UTS,
		FMS;

		public int getValue() {
			return ordinal();
		}

		public static eExecuteDataPartsShortName forValue(int value) {
			// An out-of-range value throws ArrayIndexOutOfBoundsException.
			return values()[value];
		}
	}

	private enum eExecuteDataParts
	{
		SerBagVersion,
		NavigationEvents,
		AllCustomDVars,
		UserTimers,
		FileMonitors;

		public int getValue() {
			return this.ordinal();
		}

		public static eExecuteDataParts forValue(int value) {
			return values()[value];
		}
	}

	private void AfterDeserialize()
	{}

	private static int mSerBagSerializationVersion = 1;

	private void BeforeSerialize()
	{}

	public String Serialize()
	{
		String retVal = null;

		// Returns null when nothing was marked dirty. The flag is not cleared here, so every later
		// call serializes again.
		if (mIsDirty)
		{
			this.BeforeSerialize();

			try{
				XmlWriter writer = new XmlWriter();
				writer.startTag("Root"); //$NON-NLS-1$
				writer.Add(eExecuteDataPartsShortName.SBV.toString(), mSerBagSerializationVersion);

				if (getNavigationData() != null)
				{
					writer.startTag(eExecuteDataPartsShortName.NES.toString());
					getNavigationData().ToXmlElement(writer);
					writer.endTag(eExecuteDataPartsShortName.NES.toString());
				}

				// Variables and timers are written only if already created and holding data;
				// navigation is written whenever it is non-null.
				if (mCustomVars != null && mCustomVars.getHasData())
				{
					writer.startTag(eExecuteDataPartsShortName.ACVS.toString());
					getVarInfo().ToXmlElement(writer);
					writer.endTag(eExecuteDataPartsShortName.ACVS.toString());
				}

				if (mTimers != null && mTimers.getHasData())
				{
					writer.startTag(eExecuteDataPartsShortName.UTS.toString());
					getTimerInfo().ToXMLElement(writer);
					writer.endTag(eExecuteDataPartsShortName.UTS.toString());
				}

				writer.endTag("Root"); //$NON-NLS-1$
				writer.endDocument();
				retVal = writer.toString();
			}catch(Exception ex){	Logger.LogError(R.string.ERROR_ED001E, Utils.GetException(ex));	}
		}
		return retVal;
	}

	@Override
	public int[] GetScaleRandom(int inScaleID,RefObject<Boolean> outGroupRandom)
	{
		return null;
	}

	@Override
	public void SetScaleRandom(int inScaleID,int[] inRandom)
	{
		try
		{
			mIsDirty = true;
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_ED004E, Utils.GetException(ex));
		}
	}


}
