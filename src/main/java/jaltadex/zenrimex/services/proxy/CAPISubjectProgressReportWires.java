/*
 * Typed collection of progress reports under the ArrayOfCAPISubjectProgressReportWire element. The
 * base class does all reading and writing, calling CreateNewObject for each item it finds.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

import java.util.Collection;

public class CAPISubjectProgressReportWires extends XMLSerializableCollection<CAPISubjectProgressReportWire>
{
	public static final String CollectionName = "ArrayOfCAPISubjectProgressReportWire";
	
	/**
	 * This is the only constructor; it needs an existing collection, whose items are added in
	 * order.
	 */
	public CAPISubjectProgressReportWires(Collection<CAPISubjectProgressReportWire> inData)
	{
		super(inData);
	}
	@Override
	public String GetCollectionName()
	{
		return CollectionName;
	}

	@Override
	protected CAPISubjectProgressReportWire CreateNewObject()
	{
		return new CAPISubjectProgressReportWire();
	}
	
	@Override
	public CAPISubjectProgressReportWire[] GetArray()
	{
		return this.toArray(new CAPISubjectProgressReportWire[this.size()]);
	}


}
