/*
 * Declares a loadable extension with a load mode, Init and Shutdown calls that return success, and
 * functions picked by an int descriptor that take DVar arguments.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IExtensionDll
{

	public eLoadMode getLoadMode();

	public boolean Init();

	public boolean Shutdown();

	public DVar DoFunction(IUserAccessiable access, int extFuncDescriptor, DVar[] inArguments);

	public DVar[] DoFunctionArray(IUserAccessiable access, int extFuncDescriptor, DVar[] inArguments);

}
