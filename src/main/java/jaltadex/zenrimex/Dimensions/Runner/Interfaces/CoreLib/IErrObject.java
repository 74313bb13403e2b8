/*
 * Declares an error contract: Raise and SetErrorInfo overloads, each adding one trailing argument
 * to the one before, plus Clear and get/set pairs for number, description, help file, help
 * context, line number, source and location.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.CoreLib;

public interface IErrObject {
	void Raise(int errNumber);

	/**
	 * Raise passes source, description, help file and help context as Object, while SetErrorInfo
	 * types description as String and help context as int.
	 */
	void Raise(int errNumber, Object source);

	void Raise(int errNumber, Object source, Object description);

	void Raise(int errNumber, Object source, Object description,
			Object helpFile);

	void Raise(int errNumber, Object source, Object description,
			Object helpFile, Object helpContext);

	void SetErrorInfo(int errNumber, Object source);

	void SetErrorInfo(int errNumber, Object source, String description);

	void SetErrorInfo(int errNumber, Object source, String description,
			int helpContext);

	/**
	 * This is the only overload in the interface that takes a line number, and no Raise overload
	 * takes one.
	 */
	void SetErrorInfo(int errNumber, Object source, String description,
			int helpContext, int lineNumber);

	void Clear();

	int getNumber();

	void setNumber(int value);

	String getDescription();

	void setDescription(String value);

	String getHelpFile();

	void setHelpFile(String value);

	int getHelpContext();

	void setHelpContext(int value);

	int getLineNumber();

	void setLineNumber(int value);

	String getSource();

	void setSource(String value);

	String getLocation();

	void setLocation(String value);
}
