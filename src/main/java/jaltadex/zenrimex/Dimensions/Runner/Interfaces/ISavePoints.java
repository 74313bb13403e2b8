/*
 * Declares an iterable save point collection with lookup by name and a read/write
 * UseQuestionLabels flag.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface ISavePoints extends Iterable<ISavePoint> {
	int getCount();

	ISavePoint getItem(Object name);

	boolean getUseQuestionLabels();

	void setUseQuestionLabels(boolean value);
}
