/*
 * Calls the server's XML-over-HTTP methods. Most request methods build an XMLParams named after a
 * server method, add parameters, send it through a SendMethod overload to WebUtils.SendMethod, and
 * read the retval, named params and auth header from an XMLRetval. Host, port, URL and post path
 * are static and shared by every instance. The login header and compression flag belong to the
 * object that GetInstance creates once. Init must supply the login header before calls that use
 * mUserInfo. Several calls start a pending-messages fetch when the returned auth header reports
 * waiting messages.
 */
package jaltadex.zenrimex.services;

import jaltadex.zenrimex.AdminOptions;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.eRegisterResult;
import jaltadex.zenrimex.services.helpers.AuthInfoHeader;
import jaltadex.zenrimex.services.helpers.IWebMethodParams;
import jaltadex.zenrimex.services.helpers.UserLoginInfoHeader;
import jaltadex.zenrimex.services.helpers.WebUtils;
import jaltadex.zenrimex.services.helpers.XMLParams;
import jaltadex.zenrimex.services.helpers.XMLRetval;
import jaltadex.zenrimex.services.helpers.eAuthClientType;
import jaltadex.zenrimex.services.helpers.eLoginError;
import jaltadex.zenrimex.services.proxy.CAPISubjectProgressReportWire;
import jaltadex.zenrimex.services.proxy.CAPISubjectProgressReportWires;
import jaltadex.zenrimex.services.proxy.ItemRemovingInfos;
import jaltadex.zenrimex.services.proxy.ItemVerInfos;
import jaltadex.zenrimex.services.proxy.ResultAttachmentWires;
import jaltadex.zenrimex.services.proxy.SearchAddressPlaceWire;
import jaltadex.zenrimex.services.proxy.SearchAddressWires;
import jaltadex.zenrimex.services.proxy.ServerLogWire;
import jaltadex.zenrimex.services.proxy.ServerLogWires;
import jaltadex.zenrimex.services.proxy.SubjectReturnWires;
import jaltadex.zenrimex.services.proxy.TransferBlock;
import jaltadex.zenrimex.services.proxy.User;
import jaltadex.zenrimex.services.proxy.UserLocationWire;
import jaltadex.zenrimex.services.proxy.UserLocationWires;
import jaltadex.zenrimex.services.proxy.UserPendingMessagesWire;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.StatusLine;

public class WebService {
	/**
	 * The single instance handed out by GetInstance; it stays null until the first call.
	 */
	private static WebService sInstance;
    /**
     * Server-relative post path that SetServerURL derives from the URL and the GenInfo mode;
     * getHttpPostAddress may append a per-method suffix to it.
     */
    private static String sHttpPostAddress;
    /**
     * Host used by every send and connectivity test. Like the other setters here, SetServerAddress
     * changes static state, so the change is seen through any instance.
     */
    private static String sHttpHostIPAddress;
    /**
     * Passed to WebUtils as the port, and it also picks the scheme: exactly 80 gives http, and any
     * other value gives https.
     */
    private static int sPort;
    /**
     * URL fragment exactly as given to SetServerURL, untrimmed. GetServerURL and both
     * TestConnection paths use it.
     */
    private static String sURL;
    /**
     * Organisation id exposed through GetOrgID and SetOrgID; it starts as Guid.Empty's string
     * form, and none of the request methods here read it.
     */
    private static String sOrgID = Guid.Empty.toString();
    /**
     * User id, kept in lower case by SetUserID; empty until set.
     */
    private static String sUserID = "";
    
    /**
     * Picks the post path for one request. In either single-endpoint mode every method shares
     * sHttpPostAddress. Otherwise the method name is appended, so after SetServerURL("app/") in
     * the default mode a Login request posts to "/app/WSJClients_Login.ashx". The mode is read
     * again on each call, and the base path must already be set by SetServerURL, which GetInstance
     * does.
     */
    private static String getHttpPostAddress(IWebMethodParams inParams){
        if (GenInfo.GetInstance().MODE_SingleIterview() || GenInfo.GetInstance().MODE_SingleASHX()) {
            return sHttpPostAddress;
        } else {
            return String.format("%1$s_%2$s.ashx", sHttpPostAddress, inParams.getMethodName());
        }
    }
    /**
     * Login header sent with most requests. It is null until Init stores the caller's header and
     * stamps the key, client type and app name onto it.
     */
    private UserLoginInfoHeader mUserInfo;
    /**
     * Per-instance flag passed to WebUtils.SendMethod on every send; GetInstance sets it to the
     * inverse of GenInfo's do-not-compress setting.
     */
    private boolean sUseCompression = true;

    public static String GetOrgID() {
        return sOrgID;
    }

    public static void SetOrgID(String inOrgID) {
        sOrgID = inOrgID;
    }

    public static String GetUserID() {
        return sUserID;
    }

    public static void SetUserID(String inUserID) {
        // Stored through Utils.toLowerInvariant, so GetUserID returns the lower-cased form rather
        // than the caller's casing.
        sUserID = Utils.toLowerInvariant(inUserID);
    }

    public UserLoginInfoHeader GetUserInfo() {
        return mUserInfo;
    }

    public void SetServerAddress(String inServerAddress) {
        sHttpHostIPAddress = inServerAddress;
    }

    public void SetCompression(boolean inCompress) {
        sUseCompression = inCompress;
    }

    public String GetServerURL() {
        return String.format("%1$s://%2$s/%3$s", sPort == 80 ? "http" : "https", sHttpHostIPAddress, sURL);
    }

    public void SetServerURL(String inURL) {
        // The raw URL is kept for GetServerURL and the test paths, but the post path uses a
        // trimmed copy. With "app/ " the path becomes "/app/WSJClientSelf.ashx" in
        // single-interview mode, "/app/WSJClients.ashx" in single-ASHX mode and "/app/WSJClients"
        // otherwise. The last form is the stem that getHttpPostAddress extends per method.
        sURL = inURL;
        if (GenInfo.GetInstance().MODE_SingleIterview()) {
            sHttpPostAddress = String.format("/%sWSJClientSelf.ashx", inURL.trim());
        } else if (GenInfo.GetInstance().MODE_SingleASHX()) {
            sHttpPostAddress = String.format("/%sWSJClients.ashx", inURL.trim());
        } else {
            sHttpPostAddress = String.format("/%sWSJClients", inURL.trim());
        }
    }

    public void SetServerPort(int inPort) {
        sPort = inPort;
    }

    /**
     * Returns an instance of the service. It will create such instance with the
     * default properties set
     */
    public static WebService GetInstance() {
        // The instance is created and configured from GenInfo only on the first call. Later calls
        // return the same object without rereading GenInfo, so settings that change afterwards
        // must be pushed through the setters.
        if (sInstance == null) {
            sInstance = new WebService();
            GenInfo genInfo = GenInfo.GetInstance();
            sInstance.SetServerAddress(genInfo.GetServerAddress());
            sInstance.SetServerURL(genInfo.GetURL());
            sInstance.SetServerPort(genInfo.GetPort());
            // Compression stays on unless GenInfo says not to use it.
            sInstance.SetCompression(!genInfo.GetDONOTUseCompression());
        }
        return sInstance;
    }

    /**
     * The caller's header object itself is kept and modified, so the caller's reference also sees
     * the new key, type and app name afterwards. A null header throws here.
     */
    public void Init(UserLoginInfoHeader inUserInfo, eAuthClientType inType, String inUnique, String inAppName) {
        mUserInfo = inUserInfo;
        mUserInfo.SetKey(inUnique);
        mUserInfo.SetType(inType);
        mUserInfo.SetAppName(inAppName);
    }

    /**
     * Checks the connection by requesting only the headers of the server's
     * test page
     * 
     * @return whether the server could be successfully connected or not
     */
    public boolean TestConnectivity() {
        boolean retVal = false;
        try {
            RefObject<String> outErrors = new RefObject<String>(null);
            RefObject<StatusLine> outErrorCode = new RefObject<StatusLine>(null);
            RefObject<String> outContentOrErrorText = new RefObject<String>(null);
            XMLParams lParam = new XMLParams(new UserLoginInfoHeader(), "Test");

            // The result is WebUtils.GetHeaders' answer for "/<URL>TestConnection.ashx" on the
            // configured host and port. The error holders are local, so the caller only learns
            // true or false.
            retVal = WebUtils.GetHeaders(sHttpHostIPAddress, sPort, String.format("/%1$sTestConnection.ashx", sURL),
                    outErrors, outErrorCode);

        } catch (Exception lEx) {
            // Any exception, including one raised inside WebUtils, is reported only as false.
            retVal = false;
        }
        return retVal;
    }

    /**
     * Variant that fetches the TestConnection page with WebUtils.GetMethod and hands outServerDate
     * to it to be filled, so the caller gets the server's answer as well as the outcome.
     */
    public boolean TestConnectivity(RefObject<String> outServerDate) {
        boolean retVal = false;
        try {
            RefObject<String> outErrors = new RefObject<String>(null);
            RefObject<String> outContentOrErrorText = new RefObject<String>(null);
            String finalUrl = (sPort == 80 ? "http://" : "https://").concat(sHttpHostIPAddress).concat(
                    String.format("/%1$sTestConnection.ashx", sURL));
            RefObject<StatusLine> outStatusCode = new RefObject<StatusLine>(null);
            RefObject<String> outContentType = new RefObject<String>(null);
            retVal = WebUtils.GetMethod(finalUrl, false, null, outServerDate, outErrors, outStatusCode, outContentType);

        } catch (Exception lEx) {
            // Failures are reported only as false; outServerDate then holds whatever WebUtils had
            // set, if anything.
            retVal = false;
        }
        return retVal;
    }

    /**
     * Uploads the given results on behalf of the given surveyor
     * 
     * @param inSurveyor
     *            the surveyor whose ID is sent along with the results
     */
    public int[] AddResultsDataPDA(STGObjectsHashmap inToSend, Surveyor inSurveyor, RefObject<String> outServerVer,
            RefObject<AuthInfoHeader> outAuthInfoHeader, RefObject<SubjectReturnWires> outSubjectReturn) {
        int[] retVal = null;
        // The outs are reset before anything can fail. On any failure the caller therefore sees an
        // empty server version, a fresh AuthInfoHeader and no subject returns, alongside a null
        // result.
        outServerVer.argvalue = "";
        outAuthInfoHeader.argvalue = new AuthInfoHeader();
        outSubjectReturn.argvalue = null;
        try {
            // The legacy setting selects how the dataset enters the request. In legacy mode the
            // whole dataset XML is built as one string parameter; otherwise the hashmap writes its
            // data straight into lParam. The flag given to XMLParams is the inverse of the
            // setting, matching which path is taken.
            boolean useLegacy = GenInfo.GetInstance().GetUseLegacyMemoryManagement();
            XMLParams lParam = new XMLParams(mUserInfo, "AddResultsDataPDA", !useLegacy);
            lParam.Add("otherSurveyorID", inSurveyor.mUserID);
            if (useLegacy){
                lParam.Add("dataset", inToSend.AddResultsDataPDA_SaveToXML_Legacy());
            } else{
                inToSend.AddResultsDataPDA_SaveToXML(lParam);
            }
            // Both dataset paths end with plain additions, so the request is finished with
            // endDocument here rather than by an AddLast call.
            lParam.endDocument();
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                outAuthInfoHeader.argvalue = outReturnedValue.argvalue.GetAuthInfoHeader();
                // The retval is a list of integers split by Utils.SplitStringToIntArray. The auth
                // header, ServerVer and SubjectReturn params come from the same response.
                retVal = Utils.SplitStringToIntArray(outReturnedValue.argvalue.GetRetval());
                outServerVer.argvalue = outReturnedValue.argvalue.GetParam("ServerVer");
                outSubjectReturn.argvalue = new SubjectReturnWires();
                outSubjectReturn.argvalue.LoadFromXML(outReturnedValue.argvalue.GetParam("SubjectReturn"));
                // A pending-messages flag in the returned auth header starts the
                // UserPendingMessagesService fetch with the application context. The same check
                // follows several other calls in this class.
                if (outReturnedValue.argvalue.GetAuthInfoHeader().HasPendingMessages()) {
                    UserPendingMessagesService.HandleAction(STGApp.getInstance().getApplicationContext(),
                            UserPendingMessagesService.eAction.GetPendingMessages);
                }
            }

        } catch (Exception lEx) {
            // Any exception, including one while reading a response that arrived, logs
            // ERROR_WS003E and yields null even if the send itself succeeded.
            Logger.LogError(R.string.ERROR_WS003E, new Object[] { Utils.GetException(lEx) });
            retVal = null;
        }
        return retVal;
    }

    /**
     * Get all the client designs and their respective subjects in a packaged
     * way, prepared as blocks to be fetched with GetBlock.
     * 
     * @param inClientSurveys
     *            The current client designs that the client has
     * @param refioLogicVer
     *            The version of the logic sent to the client; updated with the
     *            server's version
     * @param inCutScales
     *            Whether to return also the cut scales
     * @param inBreakQuotasToFiles
     *            Whether to break all quotas in files as well
     * @param inBreakServerSubjectsToFiles
     *            Whether to break server data information in files as well.
     * @param outSurveysToRemove
     *            Client designs which need to be deleted on the device
     * @param outCookie
     *            the ID of the transaction.
     * @param outNumOfBlocks
     *            Number of blocks the server prepared.
     * @param outNumOfItems
     *            Number of items.
     */
    public STGObjectsHashmap GetSurveyorPackageByVerBlocks(ItemVerInfos inClientSurveys,
            RefObject<String> refioLogicVer, int inRetry, int inPlatform, boolean inCutScales,
            boolean inPartialQuotas, boolean inBreakQuotasToFiles, boolean inBreakServerSubjectsToFiles,
            String inProfileVersion, RefObject<Boolean> refGetAttachmentsAsURL,
            RefObject<Boolean> refGetSubjectAnswersAsURL, RefObject<Boolean> refGetBlocksASync,
            RefObject<ItemRemovingInfos> outSurveysToRemove, RefObject<String> outCookie,
            RefObject<Integer> outNumOfBlocks, RefObject<Integer> outNumOfItems,
            RefObject<String> outServerProfileVersion, RefObject<AuthInfoHeader> outAuthInfoHeader) {
        STGObjectsHashmap retVal = null;
        // Defaults are set before the request. A failed call therefore leaves an empty cookie,
        // zero blocks and items, an empty removal list and a null auth header.
        outCookie.argvalue = "";
        outNumOfBlocks.argvalue = 0;
        outNumOfItems.argvalue = 0;
        outSurveysToRemove.argvalue = new ItemRemovingInfos();
        outAuthInfoHeader.argvalue = null;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "GetSurveyorPackageByVerBlocks");
            lParam.Add("ClientSurveys", inClientSurveys.SaveToXML());
            lParam.Add("LogicVer", refioLogicVer.argvalue);
            lParam.Add("Retry", inRetry);
            // These flags go out as the strings "True" and "False". The three URL and async flags
            // come from the ref holders, and the server's answer overwrites those holders below.
            lParam.Add("CutScales", inCutScales ? "True" : "False");
            lParam.Add("BreakQuotasToFiles", inBreakQuotasToFiles ? "True" : "False");
            lParam.Add("supportsPartialQuotas", inPartialQuotas ? "True" : "False");
            lParam.Add("BreakServerSubjectsToFiles", inBreakServerSubjectsToFiles ? "True" : "False");
            lParam.Add("GetAttachmentsAsURL", refGetAttachmentsAsURL.argvalue ? "True" : "False");
            lParam.Add("GetSubjectAnswersAsURL", refGetSubjectAnswersAsURL.argvalue ? "True" : "False");
            lParam.Add("GetBlocksASync", refGetBlocksASync.argvalue ? "True" : "False");
            // ProfileVersion is sent only when the caller has one; null leaves the parameter out
            // entirely.
            if (inProfileVersion != null) {
                lParam.Add("ProfileVersion", inProfileVersion);
            }
            // Platform is added last through AddLast, so any new parameter belongs above this
            // line.
            lParam.AddLast("Platform", inPlatform);

            RefObject<String> outError = new RefObject<String>(null);
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);

            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = new STGObjectsHashmap();
                // The retval loads the hashmap of designs and subjects. The named params carry
                // what the rest of the transfer needs: Cookie for GetBlock and
                // UpdateSurveyorsSyncCompleted, and NumOfBlocks for how many blocks to request.
                retVal.LoadFromXML(outReturnedValue.argvalue.GetRetval());
                outAuthInfoHeader.argvalue = outReturnedValue.argvalue.GetAuthInfoHeader();
                refioLogicVer.argvalue = outReturnedValue.argvalue.GetParam("LogicVer");
                outCookie.argvalue = outReturnedValue.argvalue.GetParam("Cookie");
                // Integer.parseInt throws on a missing or non-numeric value. That falls to the
                // catch below and turns the whole call into a null result, even though the hashmap
                // was already loaded.
                outNumOfBlocks.argvalue = Integer.parseInt(outReturnedValue.argvalue.GetParam("NumOfBlocks"));
                outNumOfItems.argvalue = Integer.parseInt(outReturnedValue.argvalue.GetParam("NumOfItems"));
                outSurveysToRemove.argvalue.LoadFromXML(outReturnedValue.argvalue.GetParam("SurveysToRemove"));
                outServerProfileVersion.argvalue = outReturnedValue.argvalue.GetParam("ProfileVersion");
                // Boolean.parseBoolean ignores case and returns false for null. The server's
                // "True" therefore reads as true, and an absent flag switches the caller's option
                // off.
                refGetAttachmentsAsURL.argvalue = Boolean.parseBoolean(outReturnedValue.argvalue
                        .GetParam("GetAttachmentsAsURL"));
                refGetSubjectAnswersAsURL.argvalue = Boolean.parseBoolean(outReturnedValue.argvalue
                        .GetParam("GetSubjectAnswersAsURL"));
                refGetBlocksASync.argvalue = Boolean.parseBoolean(outReturnedValue.argvalue.GetParam("GetBlocksASync"));
                if (outAuthInfoHeader.argvalue.HasPendingMessages()) {
                    UserPendingMessagesService.HandleAction(STGApp.getInstance().getApplicationContext(),
                            UserPendingMessagesService.eAction.GetPendingMessages);
                }
            } else {
                // In diagnostic mode a failed send is recorded in the log and appended to
                // LoginManager's mDiagnosticModeError text. Otherwise it just returns null.
                if (GenInfo.GetInstance().GetDiagnostigMode()) {
                    Logger.LogError("WebService::GetSurveyorPackageByVerBlocks SendMethod returned false. ReturnedValue[%s]",
                            new Object[] { outReturnedValue.argvalue.GetRetval() });
                    LoginManager manager = LoginManager.GetInstance();
                    manager.mDiagnosticModeError += " WebService::GetSurveyorPackageByVerBlocks SendMethod returned false";
                }
            }

        } catch (Exception lEx) {
            // Errors log ERROR_WS002E. In diagnostic mode the raw XML of a partly loaded hashmap
            // is also logged when there is one, and then the result is dropped to null.
            Logger.LogError(R.string.ERROR_WS002E, new Object[] { Utils.GetException(lEx) });
            if (GenInfo.GetInstance().GetDiagnostigMode()) {
                if (retVal != null && retVal.RawXML != null) {
                    Logger.LogError("Exception in WebService::GetSurveyorPackageByVerBlocks:: RawXML[%s]",
                            new Object[] { retVal.RawXML });
                } else {
                    Logger.LogError("Exception in WebService::GetSurveyorPackageByVerBlocks. RawXML is null");
                }
                LoginManager manager = LoginManager.GetInstance();
                manager.mDiagnosticModeError += "Exception in WebService::GetSurveyorPackageByVerBlocks";
            }
            retVal = null;
        }
        return retVal;
    }

    /**
     * Get a specific block which was previously prepared
     * 
     * @param inCookie The transaction key returned from the call to
     *        'GetSurveyorPackageByVerBlocks'
     * @param inBlockIdx
     *            The specific index that we want
     * @param inGetAttachmentsAsURL
     *            Whether to get attachments in a URL format
     * @param inGetSubjectAnswersAsURL
     *            Whether to get subject answers in a URL format
     * @param out_bNoUnit
     *            The server's "NoUnit" flag
     */
    public TransferBlock GetBlock(String inCookie, int inBlockIdx, boolean inGetAttachmentsAsURL,
            boolean inGetSubjectAnswersAsURL, boolean inGetBlocksASync, RefObject<Boolean> out_bNoUnit,
            RefObject<AuthInfoHeader> out_AuthInfoHeader) {
        TransferBlock retVal = null;
        // out_bNoUnit starts false, and out_AuthInfoHeader is left untouched unless the send
        // succeeds.
        out_bNoUnit.argvalue = false;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "GetBlock");
            lParam.Add("Cookie", inCookie);
            lParam.Add("GetAttachmentsAsURL", inGetAttachmentsAsURL);
            lParam.Add("GetSubjectAnswersAsURL", inGetSubjectAnswersAsURL);
            lParam.Add("GetBlocksASync", inGetBlocksASync);
            // BlockIdx is the final parameter and goes through AddLast; the cookie ties the
            // request to the transaction prepared earlier.
            lParam.AddLast("BlockIdx", inBlockIdx);

            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                String blockData = outReturnedValue.argvalue.GetRetval();
                // An empty or null retval leaves the result null even after a successful send, so
                // null covers both a failed call and an empty block. NoUnit and the auth header
                // are still read in the latter case.
                if (!DotNetToJavaStringHelper.isNullOrEmpty(blockData)) {
                    retVal = new TransferBlock();
                    retVal.LoadFromXML(blockData);
                }
                // parseBoolean gives false when the NoUnit param is absent.
                out_bNoUnit.argvalue = Boolean.parseBoolean(outReturnedValue.argvalue.GetParam("NoUnit"));
                out_AuthInfoHeader.argvalue = outReturnedValue.argvalue.GetAuthInfoHeader();
            }
        } catch (Exception lEx) {
            // Any exception logs ERROR_WS001E and returns null; out_bNoUnit keeps whatever value
            // had been set.
            retVal = null;
            Logger.LogError(R.string.ERROR_WS001E, new Object[] { Utils.GetException(lEx) });
        }
        return retVal;
    }

    /*
     * Tells the server that the synchronization identified by the cookie has
     * completed.
     */
    public boolean UpdateSurveyorsSyncCompleted(String inCookie, RefObject<AuthInfoHeader> outAuthInfoHeader) {
        // The result is the server's retval parsed as a boolean. A failed send or any exception
        // gives false, and the auth header is then left unset.
        boolean retVal = false;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "UpdateSurveyorsSyncCompleted");
            lParam.AddLast("Cookie", inCookie);
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);

            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                outAuthInfoHeader.argvalue = outReturnedValue.argvalue.GetAuthInfoHeader();
            }
        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_WS024E, new Object[] { Utils.GetException(ex) });
        }

        return retVal;
    }

    /**
     * Sends the current version, the White flag and the version info to the server's
     * GetLatestVersionURL method. The retval becomes the result. NeedUpgrade, MustUpgrade and URL
     * fill the outs whenever the send succeeds, whatever the retval says. On a failed send the
     * outs are left as the caller passed them.
     */
    public boolean GetVersionURL(String inCurrentVersion, boolean inIsWhite, String inVersionInfo,
            RefObject<Boolean> out_bHasNewVersion, RefObject<Boolean> outMustUpgrade, RefObject<String> out_sURL,
            RefObject<String> out_Error) {
        RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
        boolean retVal = false;

        try {
            XMLParams lParam = new XMLParams(mUserInfo, "GetLatestVersionURL");
            lParam.Add("Version", inCurrentVersion);
            lParam.Add("White", inIsWhite);
            lParam.Add("VInfo", inVersionInfo);
            lParam.endDocument();
            // Diagnostic mode logs the inputs before the request and the raw response XML after
            // it.
            if (GenInfo.GetInstance().GetDiagnostigMode()) {
                Logger.LogMessage(String.format("Calling GetLatestVersionURL: CurrentVersion[%1$s], IsWhite[%2$s], VersionInfo[%3$s]",
                    inCurrentVersion, inIsWhite, inVersionInfo));
            }
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, out_Error)) {
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                out_bHasNewVersion.argvalue = Boolean.parseBoolean(outReturnedValue.argvalue.GetParam("NeedUpgrade"));
                outMustUpgrade.argvalue = Boolean.parseBoolean(outReturnedValue.argvalue.GetParam("MustUpgrade"));
                out_sURL.argvalue = outReturnedValue.argvalue.GetParam("URL");
                if (GenInfo.GetInstance().GetDiagnostigMode()) {
                    Logger.LogMessage("Finished GetLatestVersionURL:" + outReturnedValue.argvalue.GetRawXml());
                }
                if (outReturnedValue.argvalue.GetAuthInfoHeader().HasPendingMessages()) {
                    UserPendingMessagesService.HandleAction(STGApp.getInstance().getApplicationContext(),
                            UserPendingMessagesService.eAction.GetPendingMessages);
                }
            }
        } catch (Exception ex) {
            retVal = false;
            // outReturnedValue itself is never null here. Its argvalue is set only after a
            // successful send, so the XML is logged only when the failure came while reading the
            // response.
            if (outReturnedValue != null && outReturnedValue.argvalue != null) {
                Logger.LogError("Error in GetVersionURL: xml = [%s]", new Object[] { outReturnedValue.argvalue });
            }
            Logger.LogError(R.string.ERROR_WS012E, new Object[] { Utils.GetException(ex) });
        }

        return retVal;

    }

    /**
     * Sends each RegisterParam as a parameter named "RE_" plus its Prop, in list order, so Prop
     * "Name" goes out as RE_Name. The result is the parsed retval, and the User, ErrorCode and
     * ErrorText params fill the outs.
     */
    public boolean Register(ArrayList<RegisterParam> inParams, RefObject<User> out_User, RefObject<String> out_Error,
            RefObject<eRegisterResult> out_RegResult) {

        boolean retVal = false;
        out_User.argvalue = null;
        RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "Register");

            // An empty list still sends a Register request that carries only the login header.
            for (RegisterParam p : inParams) {
                lParam.Add("RE_".concat(p.Prop), p.Value);
            }
            lParam.endDocument();
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, out_Error)) {
                if (GenInfo.IsDebug()) {
                    Logger.AddDebugTrace("return from Register: xml = [%s]", outReturnedValue.argvalue);
                }
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                out_User.argvalue = new User();
                out_User.argvalue.LoadFromXML(outReturnedValue.argvalue.GetParam("User"));
                // ErrorCode must be numeric. A missing or non-numeric code throws and is caught,
                // and the call returns false even though out_User was already filled.
                int regVal = Integer.parseInt(outReturnedValue.argvalue.GetParam("ErrorCode"));
                out_RegResult.argvalue = eRegisterResult.forValue(regVal);
                // On a successful send out_Error is replaced by the server's ErrorText,
                // overwriting whatever SendMethod left there.
                out_Error.argvalue = outReturnedValue.argvalue.GetParam("ErrorText");
            }
        } catch (Exception ex) {
            retVal = false;
            if (outReturnedValue != null && outReturnedValue.argvalue != null) {
                Logger.LogError("*!*Error in Register: outReturnedValue = [%s]", new Object[] { outReturnedValue.argvalue });
            }
            if (out_Error != null && out_Error.argvalue != null) {
                Logger.LogError("*!!*Error in Register: outError = [%s]", new Object[] { out_Error.argvalue });
            }
            Logger.LogError(R.string.ERROR_WS004E, new Object[] { Utils.GetException(ex) });
        }

        return retVal;

    }

    /**
     * Sends only the login header held in mUserInfo, to PasscodeLogin or Login depending on
     * inPassocde. The outs start as null, None and an empty org name, and a failed send leaves
     * them so. The retval decides the result; the auth header's login error, the User param and
     * OrgName fill the outs.
     */
    public boolean Login(boolean inPassocde, RefObject<User> out_User, RefObject<String> out_Error,
            RefObject<eLoginError> out_LoginError, RefObject<String> out_OrgName) {
        boolean retVal = false;
        out_User.argvalue = null;
        RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
        out_LoginError.argvalue = eLoginError.None;
        out_OrgName.argvalue = "";
        try {
            XMLParams lParam = new XMLParams(mUserInfo, inPassocde ? "PasscodeLogin" : "Login");
            lParam.endDocument();
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, out_Error)) {
                if (GenInfo.IsDebug()) {
                    Logger.AddDebugTrace("return from login: xml = [%s]", outReturnedValue.argvalue);
                }
                // In diagnostic mode the whole response is logged and appended to LoginManager's
                // diagnostic text.
                if (GenInfo.GetInstance().GetDiagnostigMode()) {
                    String msg = String.format("return from login: xml = [%s]", outReturnedValue.argvalue);
                    Logger.LogMessage(msg);
                    LoginManager manager = LoginManager.GetInstance();
                    manager.mDiagnosticModeError += msg;
                }

                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                // The login error comes from the auth header, not from a named param, so it is
                // available even when the retval is false.
                out_LoginError.argvalue = outReturnedValue.argvalue.GetAuthInfoHeader().GetLoginError();
                out_User.argvalue = new User();
                out_User.argvalue.LoadFromXML(outReturnedValue.argvalue.GetParam("User"));
                out_OrgName.argvalue = outReturnedValue.argvalue.GetParam("OrgName");
            }
        } catch (Exception ex) {
            // Exceptions return false after logging whichever of the response and error text
            // exist, followed by ERROR_WS004E.
            retVal = false;
            if (outReturnedValue != null && outReturnedValue.argvalue != null) {
                Logger.LogError("*!*Error in login: outReturnedValue = [%s]", new Object[] { outReturnedValue.argvalue });
            }
            if (out_Error != null && out_Error.argvalue != null) {
                Logger.LogError("*!!*Error in login: outError = [%s]", new Object[] { out_Error.argvalue });
            }
            Logger.LogError(R.string.ERROR_WS004E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Posts a parameterless Test request with a blank UserLoginInfoHeader instead of mUserInfo, so
     * it can run before Init. Only the success of the send matters and the response content is not
     * inspected; the status line comes back through outErrorCode.
     */
    public boolean Test(RefObject<StatusLine> outErrorCode, RefObject<String> outError) {
        boolean retVal = false;
        RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
        RefObject<String> outContentType = new RefObject<String>(null);
        RefObject<Boolean> outIsResponseDecompressed = new RefObject<Boolean>(null);
        try {
            XMLParams lParam = new XMLParams(new UserLoginInfoHeader(), "Test");
            lParam.endDocument();
            Logger.DebugLogMessage("Testing connection Address[%1$s]", new Object[] { GetServerURL() });
            // The full SendMethod overload exposes the status line and content type, with the
            // response decompressed as usual.
            if (SendMethod(lParam.getMethodName(), lParam, null, false, outReturnedValue, outError,
                    outErrorCode, outContentType, outIsResponseDecompressed)) {
                retVal = true;
            }
        } catch (Exception ex) {
            retVal = false;
            if (outReturnedValue != null && outReturnedValue.argvalue != null) {
                Logger.LogError("*+*Error in Test: outReturnedValue = [%s]", new Object[] { outReturnedValue.argvalue });
            }
            if (outError != null && outError.argvalue != null) {
                Logger.LogError("*++*Error in Test: outError = [%s]", new Object[] { outError.argvalue });
            }
            if (outErrorCode != null && outErrorCode.argvalue != null) {
                Logger.LogError("*+++*Error in Test: outErrorCode = [%s]", new Object[] { outErrorCode.argvalue });
            }
            Logger.LogError(R.string.ERROR_WS006E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Sends a collection of result attachments to the server.
     *
     * @return the IDs returned by the server
     */
    public int[] AddResultsAttachments(ResultAttachmentWires inAttachments, RefObject<AuthInfoHeader> out_AuthInfoHeader) {
        // Sends all attachments as one XML param and returns the integer list from the retval, or
        // null when the send fails or anything throws.
        int[] retVal = null;
        RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "AddResultsAttachments");
            lParam.AddLast("Attachments", inAttachments.SaveToXML());

            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Utils.SplitStringToIntArray(outReturnedValue.argvalue.GetRetval());
                // out_AuthInfoHeader may be null, in which case the returned header is dropped.
                if (out_AuthInfoHeader != null && outReturnedValue != null && outReturnedValue.argvalue != null) {
                    out_AuthInfoHeader.argvalue = outReturnedValue.argvalue.GetAuthInfoHeader();
                }
            }
        } catch (Exception ex) {
            if (outReturnedValue != null && outReturnedValue.argvalue != null) {
                Logger.LogError("Error in AddResultsAttachments: xml = [%s]", new Object[] { outReturnedValue.argvalue });
            }
            Logger.LogError(R.string.ERROR_WS008E, new Object[] { Utils.GetException(ex) });
            retVal = null;
        }
        return retVal;
    }

    /**
     * Appends data to an attachment on the server.
     *
     * @param inIsLast
     *            Whether this is the last part of the attachment
     * @param out_iLastKnownPos
     *            The last position in the file known to the server
     */
    public boolean AppendResultAttachment(int inAttachmentID, Guid inSurveyID, int inBytesTransfered, Boolean inIsLast, byte[] inData,
            RefObject<Integer> out_iLastKnownPos, RefObject<AuthInfoHeader> out_AuthInfoHeader) {
        boolean retVal = false;
        // -1 is the position reported when the send fails or the response cannot be read.
        out_iLastKnownPos.argvalue = -1;
        RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "AppendResultAttachment");
            lParam.Add("AttachID", inAttachmentID);
            lParam.Add("SurveyID", inSurveyID);
            lParam.Add("BytesTransfered", inBytesTransfered);
            // inIsLast is unboxed here, so a null value throws, is caught below, and makes the
            // call return false.
            lParam.Add("IsLast", inIsLast.booleanValue());
            // The byte data goes last through AddLast; how the bytes are encoded into the request
            // is left to XMLParams.
            lParam.AddLast("Data", inData);

            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                // The server's position comes from the outLastKnownPos param. A parse failure
                // reaches the catch, so the call returns false and the position stays -1.
                out_iLastKnownPos.argvalue = Integer.parseInt(outReturnedValue.argvalue.GetParam("outLastKnownPos"));

                if (out_AuthInfoHeader != null && outReturnedValue != null && outReturnedValue.argvalue != null) {
                    out_AuthInfoHeader.argvalue = outReturnedValue.argvalue.GetAuthInfoHeader();
                }
            }
        } catch (Exception ex) {
            if (outReturnedValue != null && outReturnedValue.argvalue != null) {
                Logger.LogError("Error in AppendResultAttachment: xml = [%s]", new Object[] { outReturnedValue.argvalue });
            }
            retVal = false;
            Logger.LogError(R.string.ERROR_WS009E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Each constant is sent by name through toString(), so Log goes out as "Log". Renaming a
     * constant changes what the server receives.
     */
    public enum eDataType {
        DataBase, Log, SubjectActionLog, DeviceInfo, TaskActionLog, SubjectActionLogFile;
    }

    /**
     * 102400. In the File upload it caps raw bytes per chunk before Base64 encoding; in the String
     * uploads it caps characters per chunk.
     */
    private static int kChunkSize = 100 * 1024; //100K

    /**
     * Uploads a whole string in one request, together with its type, tag and this device's SID
     * from GenInfo. The server's boolean retval is the result, and a pending-messages fetch
     * follows when the header asks for one.
     */
    public boolean UploadData(eDataType inDataType, String inDataTag, String inData) {
        boolean retVal = false;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "UploadData");
            lParam.Add("DataType", inDataType.toString());
            lParam.Add("DataTag", inDataTag);
            lParam.Add("SID", GenInfo.GetSID());
            lParam.AddLast("Data", inData);

            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);

            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                if (outReturnedValue.argvalue.GetAuthInfoHeader().HasPendingMessages()) {
                    UserPendingMessagesService.HandleAction(STGApp.getInstance().getApplicationContext(),
                            UserPendingMessagesService.eAction.GetPendingMessages);
                }
             }
        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_WS013E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Reads the file in kChunkSize-byte pieces and Base64-encodes each one. The first piece goes
     * through UploadDataInitiateChunks, which returns the ticket; each later piece goes through
     * UploadDataChunks with that ticket, and the last one is marked completed. A file no larger
     * than one chunk is sent as a single completed initiate call with plain percentage progress.
     */
    public boolean UploadDataAsChunks(eDataType inDataType,
                        String inDataTag,
                        File inData,
                        final AdminOptions.IPublishProgress inPublishProgress) {
        boolean retVal = false;
        RefObject<String> outTicket = new RefObject<String>(null);
        String debugNameFormat = "%1$s[%2$s/%3$s]";
        // Progress for the single-chunk case, for example 512 of 2048 bytes reports 25.
        WebUtils.IProgressTransferred progressTransferred = new WebUtils.IProgressTransferred() {
            @Override
            public void transferred(long inProgress, long inTotal) {
                if (inPublishProgress != null) {
                    inPublishProgress.PublishProgress((int) ((float)inProgress / inTotal * 100));
                }
            }
        };
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(inData);
            byte[] buffer = new byte[kChunkSize];
            String chunk;
            String debugName;
            int numRead;
            //io chunks
            if (inData.length() <= kChunkSize){
                //only one chunk
                int offset = 0;
                // A single read may return fewer bytes than requested, so reading repeats until
                // the buffer is full or the stream ends.
                while (offset < buffer.length) {
                    numRead = fis.read(buffer, offset, buffer.length - offset);
                    if (numRead < 0){
                        break;
                    }
                    offset += numRead;
                }
                // The data is sent only if exactly the file's length was read. Otherwise retVal
                // stays false and nothing is uploaded.
                if (offset == inData.length()) {
                    chunk = Base64.encodeBytesPart(buffer, offset);
                    debugName = String.format(debugNameFormat, inDataType.toString(), 1, 1);
                    retVal = UploadDataInitiateChunks(debugName, inDataType, inDataTag, chunk, true, progressTransferred,
                            null, null, null, outTicket, null, null);
                }
            } else {
                // A 256000-byte file gives ceil(2.5) = 3 chunks, normally 102400, 102400 and 51200
                // bytes.
                int chunkCount = (int) Math.ceil((double) inData.length() / kChunkSize);
                MyProgressTransferred progressTransferredChunk = new MyProgressTransferred(inPublishProgress, chunkCount);
                debugName = String.format(debugNameFormat, inDataType.toString(), 1, chunkCount);
                numRead = fis.read(buffer);
                // An empty first read returns false at once; the finally block still closes the
                // stream.
                if (numRead < 0) {
                    return false;
                }
                chunk = Base64.encodeBytesPart(buffer, numRead);
                retVal = UploadDataInitiateChunks(debugName, inDataType, inDataTag, chunk, false,
                        progressTransferredChunk, null, null, null, outTicket, null, null);
                // i counts chunks already sent, and a chunk is marked completed when i equals
                // chunkCount - 1. For 3 chunks, the initiate chunk and index 1 go with false, and
                // index 2 goes with true.
                int i = 1;
                // The loop stops on a failed chunk or at the end of the stream. The result is the
                // status of the last chunk sent.
                while (retVal) {
                    numRead = fis.read(buffer);
                    if (numRead < 0) {
                        break;
                    }
                    chunk = Base64.encodeBytesPart(buffer, numRead);
                    // Tells the shared progress object how many chunks come before the one now
                    // being sent.
                    progressTransferredChunk.chunkCurr = i;
                    boolean isCompleted = i == chunkCount - 1;
                    debugName = String.format(debugNameFormat, inDataType.toString(), i + 1, chunkCount);
                    retVal = UploadDataChunks(debugName, inDataType, inDataTag, outTicket.argvalue, chunk, isCompleted,
                        progressTransferredChunk, null);
                    ++i;
                }
            }
        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_WS013E, new Object[] { Utils.GetException(ex) });
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return retVal;
    }

    /**
     * Uploads the data in chunks of up to kChunkSize characters
     */
    public boolean UploadDataAsChunks(eDataType inDataType, String inDataTag, String inData, AdminOptions.IPublishProgress inPublishProgress) {
        // The string is wrapped as a one-element list, so the list overload decides between a
        // single request and several chunks.
        ArrayList<String> largeChunks = new ArrayList<String>();
        largeChunks.add(inData);
        return UploadDataAsChunks(inDataType, inDataTag, largeChunks, inPublishProgress);
    }

    /**
     * Starts a chunked upload with the given data; does nothing when the data
     * is empty
     */
    public boolean UploadInitialChunk(eDataType inDataType, String inDataTag, String inData, boolean isCompleted,
                                      String inUniqueInstallationID, int inSIDs[], String inDeviceInfo,
                                      RefObject<Boolean> outIsNewSubjectLogVersion,
                                      RefObject<Boolean> outBlockSubjectActionLogFileUpload,
                                      RefObject<String> outTicket) {
        boolean retVal;
        // Null or empty data counts as success without any request and leaves outTicket unset.
        // Otherwise the data goes out in one initiate call without progress, so the caller does
        // any splitting and must keep the ticket for UploadDataChunk.
        if (DotNetToJavaStringHelper.isNullOrEmpty(inData)) {
            retVal = true;
        } else {
            retVal = UploadDataInitiateChunks(inDataType.toString(), inDataType, inDataTag, inData, isCompleted, null,
                    inUniqueInstallationID, inSIDs, inDeviceInfo, outTicket, outIsNewSubjectLogVersion, outBlockSubjectActionLogFileUpload);
        }
        return retVal;
    }

    /**
     * Continues a chunked upload identified by the ticket; does nothing when
     * the data is empty
     */
    public boolean UploadDataChunk(eDataType inDataType, String inDataTag, String inData, boolean isCompleted,
                                   String inUniqueInstallationID, String inTicket) {
        boolean retVal;
        // Null or empty data succeeds without a request. Otherwise this sends one follow-up chunk
        // under the ticket returned by UploadInitialChunk, with the data type name as the trace
        // label.
        if (DotNetToJavaStringHelper.isNullOrEmpty(inData)) {
            retVal = true;
        } else {
            retVal = UploadDataChunks( inDataType.toString(), inDataType, inDataTag, inTicket, inData, isCompleted, null, inUniqueInstallationID);
        }
        return retVal;
    }

    /**
     * Uploads several large strings as one piece of data, split into chunks of
     * up to kChunkSize characters.
     */
    public boolean UploadDataAsChunks(eDataType inDataType,
                                             String inDataTag,
                                             ArrayList<String> inDataLargeChunks,
                                             final AdminOptions.IPublishProgress inPublishProgress) {
        boolean retVal;
        // An empty list uploads nothing and returns true.
        if (inDataLargeChunks.size() == 0) {
            retVal = true;
        } else {
            RefObject<String> outTicket = new RefObject<String>(null);
            WebUtils.IProgressTransferred progressTransferred = new WebUtils.IProgressTransferred() {
                @Override
                public void transferred(long inProgress, long inTotal) {
                    if (inPublishProgress != null) {
                        inPublishProgress.PublishProgress((int) ((float) inProgress / inTotal * 100));
                    }
                }
            };
            String debugNameFormat = "%1$s[%2$s/%3$s]";
            // A single string of at most kChunkSize characters goes out as one completed initiate
            // call.
            if (inDataLargeChunks.size() == 1 && inDataLargeChunks.get(0).length() <= kChunkSize) {
                //only one chunk
                String chunk = inDataLargeChunks.get(0);
                String debugName = String.format(debugNameFormat, inDataType.toString(), 1, 1);
                retVal = UploadDataInitiateChunks(debugName, inDataType, inDataTag, chunk, true,
                        progressTransferred, null, null, null, outTicket, null, null);
            } else {
                int chunkTotal = 0;
                int totalSize = 0;
                // Chunk counts are summed per string because no chunk spans two strings. Strings
                // of 150000 and 50000 characters give ceil(1.46) + ceil(0.49) = 2 + 1 = 3 chunks.
                for (String largeChunk : inDataLargeChunks) {
                    totalSize +=  largeChunk.length();
                    int count = (int) Math.ceil((double) largeChunk.length() / kChunkSize);
                    chunkTotal += count;
                }
                MyProgressTransferred progressTransferredChunk = new MyProgressTransferred(inPublishProgress, chunkTotal);
                String debugName = String.format(debugNameFormat, inDataType.toString(), 1, chunkTotal);
                //go in chunks of kChunkSize size and pass it to upload jobs
                int i = 0;
                //this is the first piece of data, we must upload it before sending the rest
                String largeChunk = inDataLargeChunks.get(i);
                // With the example above the initiate call carries characters 0 to 102400 of the
                // first string and is not marked completed, because more chunks follow.
                int currLocBegin = 0;
                int currLocEnd = Math.min(kChunkSize, largeChunk.length());
                String chunk = largeChunk.substring(currLocBegin, currLocEnd);
                retVal = UploadDataInitiateChunks(debugName, inDataType, inDataTag, chunk, false,
                        progressTransferredChunk, null, null, null, outTicket, null, null);

                // If the first string fits in that chunk, the walk moves to the next string. That
                // string must exist, since a lone short string took the branch above. Otherwise
                // the walk continues at offset kChunkSize of the same string.
                if (currLocEnd == largeChunk.length()) {
                    ++i; //skip to next chunk
                    largeChunk = inDataLargeChunks.get(i);
                    currLocBegin = 0;
                } else {
                    currLocBegin += kChunkSize;
                }
                // currLocEnd is the exclusive end of the next slice, capped at the string's
                // length; in the example it becomes 150000.
                currLocEnd = Math.min(kChunkSize + currLocBegin, largeChunk.length());
                // j counts chunks already sent across all strings, starting at 1 for the initiate
                // chunk.
                int j = 1;
                for (; i < inDataLargeChunks.size(); i++) {
                    largeChunk = inDataLargeChunks.get(i);
                    // Each pass sends one slice and moves both bounds forward by kChunkSize. A
                    // failed send stops all further sends, including those of later strings, and
                    // the result stays false.
                    while (retVal && currLocBegin < largeChunk.length()) {
                        chunk = largeChunk.substring(currLocBegin, currLocEnd);
                        currLocBegin += kChunkSize;
                        currLocEnd = Math.min(kChunkSize + currLocBegin, largeChunk.length());
                        int debugNum = j + 1;
                        progressTransferredChunk.chunkCurr = j;
                        // Only the overall last chunk is marked completed. In the example, chunk 2
                        // (characters 102400 to 150000 of the first string) goes with false and
                        // chunk 3 (all of the second string) goes with true.
                        boolean isCompleted = debugNum == chunkTotal;
                        debugName = String.format(debugNameFormat, inDataType.toString(), debugNum, chunkTotal);
                        retVal = UploadDataChunks( debugName, inDataType, inDataTag, outTicket.argvalue, chunk,
                                isCompleted, progressTransferredChunk, null);
                        ++j;
                    }
                    // Moving to the next string resets the slice to its start and its first
                    // kChunkSize characters.
                    currLocBegin = 0;
                    if (i + 1 < inDataLargeChunks.size()) {
                        String nextChunk = inDataLargeChunks.get(i + 1);
                        currLocEnd = Math.min(kChunkSize, nextChunk.length());
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Progress reporter shared by all chunks of one upload; it turns byte progress within the
     * current chunk into an overall percentage.
     */
    private class MyProgressTransferred implements WebUtils.IProgressTransferred {

        public AdminOptions.IPublishProgress publishProgress;
        public int chunkTotal;
        /**
         * Number of chunks finished before the one in flight. It starts at 0 for the initiate
         * chunk and the upload loops set it before each later chunk.
         */
        public int chunkCurr;

        public MyProgressTransferred(AdminOptions.IPublishProgress inProg, int total) {
            publishProgress = inProg;
            chunkTotal = total;
        }

        @Override
        public void transferred(long inProgress, long inSize) {
            if (publishProgress != null) {
                // Overall percent = 100 × (fraction of this chunk + chunks done) / all chunks. For
                // 4 chunks with chunkCurr 1 and half the chunk sent, this gives 100 × 1.5 / 4 = 37
                // after truncation.
                int progress = (int) ((float) 100 * ((float)inProgress / inSize + chunkCurr) / chunkTotal);
                publishProgress.PublishProgress(progress);
            }
        }
    }

    /**
     * Starts a chunked upload of data to the server and returns the ticket
     * used for the following chunks
     *
     * @param inIsCompleted Whether this is the last chunk
     *
     * @return Whether uploading the data succeeded or not
     */
    private boolean UploadDataInitiateChunks(String inChunkIdentifier
                                            ,eDataType inDataType
                                            ,String inDataTag
                                            ,String inData
                                            ,boolean inIsCompleted
                                            ,WebUtils.IProgressTransferred inProgressTransferred
                                            , String inUniqueInstallationID
                                            , int[] inSIDs
                                            , String inDeviceInfo
                                            , RefObject<String> outTicket
                                            , RefObject<Boolean> outIsNewSbujectActionLogVersion
                                            , RefObject<Boolean> outBlockSubjectActionLogFileUpload) {
        boolean retVal;
        try {
            retVal = false;
            // The ticket is cleared first, so a failed call never leaves an earlier upload's
            // ticket in the caller's holder.
            outTicket.argvalue = null;

            XMLParams lParam = new XMLParams(mUserInfo, "UploadDataInitiateChunks");

            lParam.Add("DataType", inDataType.toString());
            lParam.Add("DataTag", inDataTag);
            lParam.Add("SID", GenInfo.GetSID());
            lParam.Add("IsCompleted", inIsCompleted);
            // The installation id, SID list and device info are sent only when all three are
            // given. If any of them is null, none is sent and Data becomes the final parameter.
            if (inUniqueInstallationID != null && inSIDs != null && inDeviceInfo != null) {
                lParam.Add("Data", inData);
                lParam.Add("uniqueInstallationID", inUniqueInstallationID);
                lParam.Add("SIDs", Utils.IntArrayToString(inSIDs));
                lParam.AddLast("deviceInfo", inDeviceInfo);
            } else {
                lParam.AddLast("Data", inData);
            }
    
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            // The trace name joins the server method and the chunk label, for example
            // "UploadDataInitiateChunks Log[1/3]"; it is used only for logging.
            String debugName = String.format("%1$s %2$s", lParam.getMethodName(), inChunkIdentifier);
            if (SendMethod(debugName, lParam, inProgressTransferred, outReturnedValue, outError)) {
                // A successful send whose retval is false still hands back the ticket.
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                outTicket.argvalue = outReturnedValue.argvalue.GetParam("Ticket");
                if (outIsNewSbujectActionLogVersion != null) {
                    // Each optional flag is read in its own try, so a problem reading it leaves
                    // that flag unchanged instead of failing the upload.
                    try {
                        outIsNewSbujectActionLogVersion.argvalue
                                = Boolean.parseBoolean(outReturnedValue.argvalue.GetParam("IsNewSbujectActionLogVersion"));
                    } catch (Exception lEx) {}
                }
                if (outBlockSubjectActionLogFileUpload != null) {
                    try {
                        outBlockSubjectActionLogFileUpload.argvalue
                                = Boolean.parseBoolean(outReturnedValue.argvalue.GetParam("BlockSubjectActionLogFile"));
                    } catch (Exception lEx) {}
                }
                // Pending messages are checked only on the last chunk, so a chunked upload
                // triggers the fetch at most once, from its final request.
                if (inIsCompleted && outReturnedValue.argvalue.GetAuthInfoHeader().HasPendingMessages()) {
                    UserPendingMessagesService.HandleAction(STGApp.getInstance().getApplicationContext(),
                            UserPendingMessagesService.eAction.GetPendingMessages);
                }
            }

        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_WS019E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Sends one follow-up chunk of an upload started by UploadDataInitiateChunks, identified by
     * its ticket; the installation id is added only when given. The server's boolean retval is the
     * result, and any exception logs ERROR_WS020E and returns false.
     */
    private boolean UploadDataChunks(String inChunkIdentifier
                                    ,eDataType inDataType
                                    ,String inDataTag
                                    ,String inTicket
                                    ,String inData
                                    ,boolean inIsCompleted
                                    ,WebUtils.IProgressTransferred inProgressTransferred
                                    ,String inUniqueInstallationID) {
        boolean retVal;
        try {
            retVal = false;

            XMLParams lParam = new XMLParams(mUserInfo, "UploadDataChunks");

            lParam.Add("DataType", inDataType.toString());
            lParam.Add("DataTag", inDataTag);
            lParam.Add("Ticket", inTicket);
            lParam.Add("IsCompleted", inIsCompleted);
            if (inUniqueInstallationID != null) {
                lParam.Add("Data", inData);
                lParam.AddLast("uniqueInstallationID", inUniqueInstallationID);
            } else {
                lParam.AddLast("Data", inData);
            }

            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            String debugName = String.format("%1$s %2$s", lParam.getMethodName(), inChunkIdentifier);
            if (SendMethod(debugName, lParam, inProgressTransferred, outReturnedValue, outError)) {
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                if (inIsCompleted && outReturnedValue.argvalue.GetAuthInfoHeader().HasPendingMessages()) {
                    UserPendingMessagesService.HandleAction(STGApp.getInstance().getApplicationContext(),
                            UserPendingMessagesService.eAction.GetPendingMessages);
                }
            }

        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_WS020E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Wraps the log entries in ServerLogWires and sends them as one XML param. Returns the
     * server's integer retval, or -1 when the send fails or any step throws.
     */
    public int InsServerLogs(List<ServerLogWire> inData) {
        int retVal = -1;
        try {
            ServerLogWires wires = new ServerLogWires(inData);
            XMLParams lParam = new XMLParams(mUserInfo, "InsServerLogs");
            lParam.AddLast("Data", wires.SaveToXML());

            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Integer.parseInt(outReturnedValue.argvalue.GetRetval());
            }

        } catch (Exception ex) {
            retVal = -1;
            Logger.LogError(R.string.ERROR_WS016E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Reads the UserPendingMessages param into a new wire object after a successful send; returns
     * null on a failed send or any exception.
     */
    public UserPendingMessagesWire GetUserPendingMessages() {
        UserPendingMessagesWire retVal = null;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "GetUserPendingMessages");
            lParam.endDocument();
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = new UserPendingMessagesWire();
                retVal.LoadFromXML(outReturnedValue.argvalue.GetParam("UserPendingMessages"));
            }
        } catch (Exception lEx) {
            retVal = null;
            Logger.LogError(R.string.ERROR_WS015E, new Object[] { Utils.GetException(lEx) });
        }
        return retVal;
    }

    /**
     * Same shape as InsServerLogs for location records: one XML param, the integer retval, and -1
     * on any failure.
     */
    public int InsMapLocations(List<UserLocationWire> inData) {
        int retVal = -1;
        try {
            UserLocationWires wires = new UserLocationWires(inData);
            XMLParams lParam = new XMLParams(mUserInfo, "InsMapLocations");
            lParam.AddLast("Data", wires.SaveToXML());

            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Integer.parseInt(outReturnedValue.argvalue.GetRetval());
            }

        } catch (Exception ex) {
            retVal = -1;
            Logger.LogError(R.string.ERROR_WS017E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Same shape for subject progress reports, logging ERROR_WS026E on exceptions; -1 marks
     * failure.
     */
    public int UploadSubjectProgressReport(Collection<CAPISubjectProgressReportWire> inData) {
        int retVal = -1;
        try {
            CAPISubjectProgressReportWires wires = new CAPISubjectProgressReportWires(inData);
            XMLParams lParam = new XMLParams(mUserInfo, "UploadSubjectProgressReport");
            lParam.AddLast("Data", wires.SaveToXML());

            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Integer.parseInt(outReturnedValue.argvalue.GetRetval());
            }

        } catch (Exception ex) {
            retVal = -1;
            Logger.LogError(R.string.ERROR_WS026E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Asks the server for a new SID with no parameters beyond the header. Returns the integer
     * retval, or -1 on failure or on a non-numeric answer.
     */
    public int GenerateSID() {

        int retVal = -1;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "GenerateSID");
            lParam.endDocument();
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Integer.parseInt(outReturnedValue.argvalue.GetRetval());
            }
        } catch (Exception ex) {
            retVal = -1;
            Logger.LogError(R.string.ERROR_WS010E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Like GenerateSID but for a device id, with -1 on failure.
     */
    public int GenerateDeviceID() {

        int retVal = -1;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "GenerateDeviceID");
            lParam.endDocument();
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Integer.parseInt(outReturnedValue.argvalue.GetRetval());
            }
        } catch (Exception ex) {
            retVal = -1;
            Logger.LogError(R.string.ERROR_WS018E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * GetBucketData - Returns bucket data for a survey, either as information
     * or as data, according to the 'inAsInfo' parameter
     *
     * @param inSurveyID The ID of the survey to get bucket information about
     * @param out_bIsResponseFilePath Whether the bucket data was written to a
     * file and out_sBucketData holds its path
     */
    public boolean GetBucketData(Guid inSurveyID, boolean inAsInfo, boolean inSupportsPartialQuotas,
            List<String> inSubjectUniqueNums, RefObject<Boolean> out_bIsResponseFilePath,
            RefObject<String> out_sBucketData, RefObject<List<String>> out_sBucketsToRemove) {
        boolean retVal = false;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "GetBucketData");
            lParam.Add("SurveyID", inSurveyID);
            lParam.Add("supportsPartialQuotas", inSupportsPartialQuotas);
            // The subject unique numbers go as an array param, and AsInfo is the final parameter.
            lParam.AddArray("subjectUniqueNums", inSubjectUniqueNums);
            lParam.AddLast("AsInfo", inAsInfo);

            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outContentOrErrorText = new RefObject<String>(null);
            RefObject<StatusLine> outErrorCode = new RefObject<StatusLine>(null);
            RefObject<String> outContentType = new RefObject<String>(null);
            RefObject<Boolean> outIsResponseDecompressed = new RefObject<Boolean>(null);
            out_bIsResponseFilePath.argvalue = false;
            out_sBucketsToRemove.argvalue = null;
            out_sBucketData.argvalue = null;
            // The full overload is used with decompression switched off so that a large compressed
            // answer can stay compressed; out_bIsResponseDecompressed then tells which form
            // arrived. The outs are cleared just before the send.
            if (SendMethod(lParam.getMethodName(), lParam, null, true, outReturnedValue, outContentOrErrorText,
                    outErrorCode, outContentType, outIsResponseDecompressed)) {
                //Still compressed and not using legacy memory management: dump the data to a file
                if (!outIsResponseDecompressed.argvalue &&
                        !GenInfo.GetInstance().GetUseLegacyMemoryManagement(outReturnedValue.argvalue.length())) {
                    // The response's "retval" field is written out by Utils.DumpXmlFieldToFile,
                    // and the path returned in its place; the flag tells the caller to read the
                    // path as a file. Whether this happens also depends on the response length
                    // given to GenInfo.
                    out_sBucketData.argvalue = Utils.DumpXmlFieldToFile.Process(outReturnedValue.argvalue.GetRawXml(), "retval", false);
                    out_bIsResponseFilePath.argvalue = true;
                } else {
                    out_sBucketData.argvalue = outReturnedValue.argvalue.GetRetval();
                }
                // The server's subjectUniqueNums array lists the buckets to remove and is read in
                // both branches.
                out_sBucketsToRemove.argvalue = outReturnedValue.argvalue.GetParamArray("subjectUniqueNums");
                if (outReturnedValue.argvalue.GetAuthInfoHeader().HasPendingMessages()) {
                    UserPendingMessagesService.HandleAction(STGApp.getInstance().getApplicationContext(),
                            UserPendingMessagesService.eAction.GetPendingMessages);
                }
                // Success here means the exchange worked; unlike most calls, the retval is not
                // parsed as a boolean.
                retVal = true;
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_WS011E, new Object[] { Utils.GetException(ex) });
            retVal = false;
        } finally {
            // A QuotasFetched entry with the success flag is logged for the survey on every path.
            // Errors from that logging are swallowed so they never change the result.
            try {
                SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.QuotasFetched, inSurveyID, "",
                        String.format("Fetching Quotas, Success[%1$s]", retVal));
            } catch (Exception e) {
            }
        }
        return retVal;
    }

    /**
     * Sends attachment, survey, subject and reason. Returns the server's boolean retval, or false
     * after a failed send or a logged exception.
     */
    public boolean DeleteResultAttachment(int inAttachID, Guid inSurveyID, int inSubjectID, String inReason) {
        boolean retVal = false;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "DeleteResultAttachment");
            lParam.Add("AttachID", inAttachID);
            lParam.Add("SurveyID", inSurveyID);
            lParam.Add("SubjectID", inSubjectID);
            lParam.AddLast("Reason", inReason);
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_WS014E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * The SID comes from the caller here, unlike the uploads, which read GenInfo.GetSID(). The
     * result is the server's boolean retval.
     */
    public boolean UpdateGcmToken(String inGcmToken, int inSID) {
        boolean retVal = false;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "UpdateGcmToken");
            lParam.Add("SID", inSID);
            lParam.Add("GcmToken", inGcmToken);
            lParam.endDocument();
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
            }
        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_WS023E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Passes every message field to the server's SendEmail method. On a successful send outError
     * is replaced by the server's Error param, whatever SendMethod had put there.
     */
    public boolean SendEmail(String inProviderName, String inSubject, String inFrom, String inTo, String inCC,
            String inBCC, String inMessage, boolean inIsMessageHTML, Guid inSurveyID, RefObject<String> outError) {
        boolean retVal = false;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "SendEmail");
            lParam.Add("ProviderName", inProviderName);
            lParam.Add("Subject", inSubject);
            lParam.Add("From", inFrom);
            lParam.Add("To", inTo);
            lParam.Add("CC", inCC);
            lParam.Add("BCC", inBCC);
            lParam.Add("Message", inMessage);
            lParam.Add("IsMessageHTML", inIsMessageHTML);
            lParam.Add("SurveyID", inSurveyID);
            lParam.endDocument();
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                outError.argvalue = outReturnedValue.argvalue.GetParam("Error");
            }
        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_WS025E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * The Addresses param is loaded into a new SearchAddressWires whenever the send succeeds, even
     * if the retval is false; on failure outAddressWires is left untouched.
     */
    public boolean SearchAddress(String inSession, String inText, RefObject<SearchAddressWires> outAddressWires) {
        boolean retVal = false;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "SearchAddress");
            lParam.Add("Session", inSession);
            lParam.Add("Text", inText);
            lParam.endDocument();
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                outAddressWires.argvalue = new SearchAddressWires();
                outAddressWires.argvalue.LoadFromXML(outReturnedValue.argvalue.GetParam("Addresses"));
            }
        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_WS027E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Like SearchAddress, but loads one place by id from the Place param.
     */
    public boolean SearchAddressPlace(String inSession, String inPlaceID, RefObject<SearchAddressPlaceWire> outPlace) {
        boolean retVal = false;
        try {
            XMLParams lParam = new XMLParams(mUserInfo, "SearchAddressPlace");
            lParam.Add("Session", inSession);
            lParam.Add("PlaceID", inPlaceID);
            lParam.endDocument();
            RefObject<XMLRetval> outReturnedValue = new RefObject<XMLRetval>(null);
            RefObject<String> outError = new RefObject<String>(null);
            if (SendMethod(lParam.getMethodName(), lParam,  outReturnedValue, outError)) {
                retVal = Boolean.parseBoolean(outReturnedValue.argvalue.GetRetval());
                outPlace.argvalue = new SearchAddressPlaceWire();
                outPlace.argvalue.LoadFromXML(outReturnedValue.argvalue.GetParam("Place"));
            }
        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_WS028E, new Object[] { Utils.GetException(ex) });
        }
        return retVal;
    }

    /**
     * Sends through WebUtils with its own status, content-type and decompression holders, so
     * callers see only the wrapped response and the error text. On success the raw text and its
     * decompressed flag are wrapped in an XMLRetval. Debug builds trace the sizes and elapsed
     * milliseconds. Diagnostic mode also logs every call and appends it to LoginManager's text.
     */
    private boolean SendMethod(String inDEBUGMethodName
                              ,IWebMethodParams inData  //By Value
                              ,WebUtils.IProgressTransferred inProgress  //By Value
                              ,RefObject<XMLRetval> outReturnedValue   //By  Reference
                              ,RefObject<String> outErrors
                              ) throws  Exception{

        // Start time for the elapsed milliseconds in the traces; a call started at 1000 ms and
        // ended at 1450 ms reports 450.
        Date lStart = new Date();
        RefObject<StatusLine> outStatusCode = new RefObject<StatusLine>(null);
        RefObject<String> outContentType = new RefObject<String>(null);
        RefObject<Boolean> out_bIsResponseDecompressed = new RefObject<Boolean>(null);
        RefObject<String> returnedValue = new RefObject<String>(null);
        boolean lRetval = WebUtils.SendMethod(sHttpHostIPAddress
                                    ,sPort
                                    ,getHttpPostAddress(inData)
                                    ,inData
                                    ,sUseCompression
                                    ,inProgress
                                    ,false
                                    ,returnedValue    //By  Reference
                                    ,outErrors
                                    ,outStatusCode
                                    ,outContentType
                                    ,out_bIsResponseDecompressed);
        if(lRetval) {
            if (GenInfo.IsDebug()){
                Logger.AddDebugTraceTag(
                    "STG_WSPERFTRACE", 
                    "%s sent: %s, received: %s time: %s", 
                    inDEBUGMethodName,
                    inData.length(),
                    returnedValue.argvalue.length(),
                    (new Date().getTime() - lStart.getTime()));
            }
            // The XMLRetval is built only after a successful send, so callers read
            // outReturnedValue only when true is returned.
            outReturnedValue.argvalue = new XMLRetval(returnedValue.argvalue, out_bIsResponseDecompressed.argvalue);
        }
        // This block runs whether or not the send succeeded, recording each call's name, sizes and
        // duration.
        if(GenInfo.GetInstance().GetDiagnostigMode()){
            Logger.LogError("WebService::SendMethod %s sent: %s, received: %s time: %s",
                new Object[] {
                inDEBUGMethodName,
                inData.length(),
                returnedValue.argvalue.length(),
                (new Date().getTime() - lStart.getTime()) });
            LoginManager manager = LoginManager.GetInstance();
            manager.mDiagnosticModeError += String.format(" SendMethod %s sent: %s, received: %s time: %s",
                inDEBUGMethodName,
                inData.GetStringData(),
                returnedValue.argvalue.length(),
                (new Date().getTime() - lStart.getTime()));            
        }
        return lRetval;
    }

    /**
     * Actual Sending of the Method to the WebServer
     *
     * @param inDEBUGMethodName Used only for measuring the timing of a method
     */
    private boolean SendMethod(String inDEBUGMethodName
                              ,IWebMethodParams inData  //By Value
                              ,WebUtils.IProgressTransferred inProgress  //By Value
                              ,boolean inDontDecompressResponse
                              ,RefObject<XMLRetval> outReturnedValue    //By  Reference
                              ,RefObject<String> outErrors
                              ,RefObject<StatusLine> outErrorCode
                              ,RefObject<String> outContentType
                              ,RefObject<Boolean> out_bIsResponseDecompressed) throws  Exception{

        // Unlike the five-argument form, this overload returns the status line, content type and
        // decompressed flag to the caller, can keep the response compressed, and does no
        // diagnostic-mode logging.
        Date lStart = new Date();
        RefObject<String> returnedValue = new RefObject<String>(null);
        boolean lRetval = WebUtils.SendMethod(sHttpHostIPAddress
                                   ,sPort
                                   ,getHttpPostAddress(inData)
                                   ,inData  //By Value
                                   ,sUseCompression
                                   ,inProgress  //By Value
                                   ,inDontDecompressResponse
                                   ,returnedValue    //By  Reference
                                   ,outErrors
                                   ,outErrorCode    //By  Reference
                                   ,outContentType    //By  Reference
                                   ,out_bIsResponseDecompressed   //By  Reference
                                   );
        if(lRetval) {
            if (GenInfo.IsDebug()){
                Logger.AddDebugTraceTag("STG_WSPERFTRACE", 
                    "%s sent: %s, received: %s time: %s", 
                    inDEBUGMethodName,
                    inData.length(),
                    returnedValue.argvalue.length(),
                    (new Date().getTime() - lStart.getTime()));
            }
            // The decompressed flag is stored with the text so XMLRetval can tell whether it holds
            // compressed data.
            outReturnedValue.argvalue = new XMLRetval(returnedValue.argvalue, out_bIsResponseDecompressed.argvalue);
        }
        return lRetval;
    }

    /**
     * Shorthand used by most request methods: the five-argument overload without progress
     * reporting.
     */
    private boolean SendMethod(String inDEBUGMethodName
                              ,IWebMethodParams inData
                              ,RefObject<XMLRetval> outReturnedValue
                              ,RefObject<String> outErrors) throws  Exception
    {
        return this.SendMethod(inDEBUGMethodName
                              ,inData  //By Value
                              ,null    //By Value
                              ,outReturnedValue    //By  Reference
                              ,outErrors
                              );
    }

    /**
     * Name/value pair for Register; Prop receives the "RE_" prefix when sent. The empty
     * constructor allows the public fields to be filled in afterwards.
     */
    public static class RegisterParam{
        
        public RegisterParam(String inProp, String inValue){
            Prop = inProp;
            Value = inValue;
            
        }
        
        public RegisterParam(){}
        public String Prop;
        public String Value;
        
    }
    
   
}
