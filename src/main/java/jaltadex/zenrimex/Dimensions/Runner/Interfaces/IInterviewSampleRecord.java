package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

/// <summary>
/// The provider object of a sample record
/// </summary>
public interface IInterviewSampleRecord extends Iterable<IInterviewSampleField> {

	int getCount();
	/**
	 * Fields are found by name or index through one Object parameter.
	 */
	IInterviewSampleField getItem(Object objNameOrIndex);

}
