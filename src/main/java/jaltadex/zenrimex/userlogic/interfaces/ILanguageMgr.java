/*
 * Reports the current language and UI net codes, ID, name and default or startup IDs. It fills a
 * list with the available languages, controls whether the language menu is visible, and sets the
 * language by ID or net code.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ILanguageMgr
{

	public String getCurrentNetCode();

	public int FillLanguageList(IListSource list);

	public String getCurrLanguageNetCode();

	public String getCurrLanguageID();

	public String getCurrLanguageName();

	public String getCurrentUINetCode();

	public boolean getIsDefaultLanguage();

	public int getDefaultLanguageID();

	public int getStartupLanguageID();

	public boolean TryToSetLangByCurrentSetting();

	public boolean getLanguageMenuVisible();

	public void setLanguageMenuVisible(boolean value);

	public boolean SetLanguageByID(String LID);

	public boolean SetLanguageByNetCode(String netCode);

}
