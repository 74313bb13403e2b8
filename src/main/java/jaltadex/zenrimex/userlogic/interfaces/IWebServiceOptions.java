/*
 * Declares no members of its own and only extends IWebServiceOptionsBase.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.services.helpers.IWebServiceOptionsBase;

public interface IWebServiceOptions extends IWebServiceOptionsBase {
}
