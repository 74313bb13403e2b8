/*
 * Lets scripts ask whether the engine holds an attachment under a given name, where a null or
 * empty lookup result counts as absent.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

public class DimSTGAttachments extends DimWrapper {

    public DimSTGAttachments(DimScriptRunner inRunner) {
        super(inRunner);
    }

    public boolean HasAttachment(String inName) {
        return !DotNetToJavaStringHelper.isNullOrEmpty(getRunner().getEngine().GetAttachmentByName(inName));
    }
}
