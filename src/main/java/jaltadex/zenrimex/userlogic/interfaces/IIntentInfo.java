/*
 * Describes an intent to launch. It has settable action, package, class name and int flags, extras
 * held as an IVariables, and a boolean-returning setup for a package's launch intent.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IIntentInfo
{


	public void setAction(String action);

	public void setPackageName(String packageName);

	public void setClassName(String className);

	public void setFlags(int flags);

	public boolean SetLaunchIntentForPackage(String packageName);

	public String getAction();

	public int getFlags();

	public String getClassName();

	public String getPackageName();

	public IVariables getExtras();

}
