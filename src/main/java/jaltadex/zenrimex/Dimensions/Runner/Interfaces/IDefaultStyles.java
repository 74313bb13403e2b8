/*
 * Default styles grouped as default, navigation, labels, grids, questions and categories, plus an
 * XML export that can skip defaults.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IDefaultStyles {
	Object GetDefaultStylesXML();
	Object GetDefaultStylesXML(boolean bSkipDefaults);
	IStyle getDefault();
	IStyle getNavigation();
	IStyles getLabels();
	IStyles getGrids();
	IQuestionStyles getQuestions();
	ICategoryStyles getCategories();
}
