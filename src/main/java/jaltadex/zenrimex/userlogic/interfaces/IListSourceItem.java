/*
 * Holds one list entry as a pair of display text and value strings.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IListSourceItem
{
	public String getText();

	public void setText(String Text);

	public String getValue();

	public void setValue(String Value);
}
