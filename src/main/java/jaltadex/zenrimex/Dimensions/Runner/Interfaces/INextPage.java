/*
 * A page-level view with its label, title, errors, banners, styles, navigations and routing
 * context, plus a settable language, layout template and must-answer flag.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface INextPage {
	ILabel getLabel();
	void setLabel(ILabel value);
	ILabels getErrors();
	String getLanguage();
	void setLanguage(String value);
	String getLayoutTemplate();
	void setLayoutTemplate(String value);
	IStyles getStyles();
	ILabel getTitle();
	String getRoutingContext();
	INavigations getNavigations();	
	ILabels getBanners();
	boolean getMustAnswer();
	void setMustAnswer(boolean mustAnswer);
	}
