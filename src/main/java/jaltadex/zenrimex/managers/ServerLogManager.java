/*
 * Queues log messages through MiscDataManager under the ServerLog type for upload to the server.
 * CreateInstance builds the singleton and registers an upload handler, which rebuilds queued
 * entries from XML and sends them in batches through WebService. AddServerLog formats a message,
 * logs it locally and to the subject log, then on a new thread wraps it with collected log info
 * before queuing it. AddServerLogRegular queues on the caller's thread without that wrapping.
 * GetInstance returns null until CreateInstance has run.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.extras.MiscDataUploadHandler;
import jaltadex.zenrimex.managers.extras.eMiscDataType;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.proxy.ServerLogWire;

import java.util.Date;
import java.util.List;

public class ServerLogManager {
	private ServerLogManager(Context inContext) {
		this.mContext = inContext;
	}

	private static ServerLogManager sInstance;
	private Context mContext;

	/**
	 * Each call replaces the instance and registers a new handler.
	 */
	public static ServerLogManager CreateInstance(Context inContext) {
		sInstance = new ServerLogManager(inContext);
		sInstance.DoRegister();
		return sInstance;
	}

	public static ServerLogManager GetInstance() {
		return sInstance;
	}

	private void DoRegister() {
		MiscDataManager.Manager().RegisterMiscData(eMiscDataType.ServerLog,
				new UploadHandler());
	}

	/**
	 * A batch counts as uploaded only when the server reports inserting exactly as many entries as
	 * were sent; for example, 9 of 10 returns false. An exception also gives false.
	 */
	private boolean UploadData(List<ServerLogWire> inData) {
		boolean retVal = false;
		try {
			int i = WebService.GetInstance().InsServerLogs(inData);
			Logger.LogMessage(R.string.ERROR_SERLLM001I, i);
			if (i == inData.size())
				retVal = true;
			else
				retVal = false;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_SERLLM003E, new Object[] { Utils.GetException(ex) });
		}
		Logger.LogMessage(R.string.ERROR_SERLLM002I, retVal);
		return retVal;
	}

	public void AddServerLog(int inMessage, Object... inFormatArgs) {
		try {
			// If the resource lookup or the formatting fails, the resource id is queued instead,
			// so a bad format never throws to the caller.
			AddServerLog(String.format(mContext.getString(inMessage), inFormatArgs));
		} catch (Exception ex) {
			AddServerLog("Error in message: ".concat(Integer.toString(inMessage)));
		}
	}

	public void AddServerLog(String inMessage, Object... inFormatArgs) {
		try {
			AddServerLog(String.format(inMessage, inFormatArgs));
		} catch (Exception ex) {
			AddServerLog("Error in message: ".concat(inMessage));
		}
	}

	public void AddServerLogRegular(String inMessage){	
		// Only the local log line is cut to 1024 characters plus "..."; the full text is queued. A
		// null message throws here.
		Logger.LogError(inMessage.length() < 1024 ? inMessage : inMessage.substring(0, 1024) + "...");
		DoAddServerLog(inMessage);
	}
	
	public void AddServerLog(String inMessage) {

		try {
			Logger.LogMessage(R.string.ERROR_SERLLM004I, inMessage);
			try{
				// Subject logging is best effort, and its failure does not stop the upload.
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.ServerLog,
					UILogic.GetInstance().GetCurrSurvey(), inMessage);
			}catch(Exception ex){}
			// Collecting the log and the info string runs off the caller's thread; the outer catch
			// swallows any failure to start the thread.
			new Thread(new ParaRunnable<String>(inMessage) {
				@Override
				public void PaRun(String inMessage) {
					DoAddServerLog(Logger.CollectLog(inMessage, STGApp.CreateInfoString()));
				}
			}).start();
		} catch (Exception ex) {
		}
	}

	private boolean DoAddServerLog(String inMessage) {
		boolean retVal = false;
		try {
			ServerLogWire log = new ServerLogWire();
			String deviceIndex = "Unknown";
			String surveyID = "Unknown";
			// When no survey or current subject is available, both fields stay "Unknown".
			try {
				ConductSurveyParameters csp = UILogic.GetInstance().GetCurrentCSP();
				if (csp != null && csp.getSurvey() != null
						&& csp.getSurvey().getCurrentSubject() != null) {
					deviceIndex = csp.getSurvey().getCurrentSubject().GetDisplayDeviceIndex();
					surveyID = csp.getSurvey().getSurvey().getID().toString();
				}
			} catch (Exception e) {
				// this may fail if a survey is not running
			}
			log.SetMessage(String.format("\nSurveyID[%1$s]\nDeviceIndex[%2$s]\nMessage[%3$s]", surveyID,
					deviceIndex, inMessage));
			log.SetSID(GenInfo.GetSID());
			log.SetUpdateTime(new Date());
			retVal = AddServerLog(log);
		} catch (Exception e) {
			Logger.LogException("ServerLogManager::AddServerLog", e);
		}
		return retVal;
	}
	
	private boolean AddServerLog(ServerLogWire inLocationData) {
		boolean retVal = MiscDataManager.Manager().AddMiscData(eMiscDataType.ServerLog, inLocationData);
		return retVal;
	}

	private class UploadHandler extends MiscDataUploadHandler<ServerLogWire> {

		@Override
		public boolean CallBack(List<ServerLogWire> data) {
			return UploadData(data);
		}

		@Override
		public ServerLogWire CreateObject(String inXML) {
			ServerLogWire retVal = new ServerLogWire();
			try {
				retVal.LoadFromXML(inXML);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retVal;
		}

	}

}
