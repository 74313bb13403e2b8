/*
 * Runs one job per start request on the IntentService worker thread. One job fetches pending user
 * messages from the web service and sets the send-log flag in GenInfo when any message asks for
 * it. The other sends the database, general and subject/task logs. HandleAction packs the action
 * ordinal into the "Action" extra, and onHandleIntent maps it back.
 */
package jaltadex.zenrimex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import jaltadex.zenrimex.LogSender;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.services.proxy.UserPendingMessageWire;
import jaltadex.zenrimex.services.proxy.UserPendingMessagesWire;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UserPendingMessagesService extends IntentService {

	public enum eAction {
		None,
		GetPendingMessages,
		SendLog;

		/**
		 * Looks up the constant by ordinal; a value outside 0 to 2 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static eAction forValue(int inAction) {
			return values()[inAction];
		}
	}

	public static void HandleAction(Context inContext, eAction inAction) {
		Intent intent = new Intent(inContext, UserPendingMessagesService.class);
		intent.putExtra("Action", inAction.ordinal());
		inContext.startService(intent);
	}


	public UserPendingMessagesService() {
		super("UserPendingMessagesService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra defaults to 0, which maps to None and does nothing.
		eAction action = eAction.forValue(intent.getIntExtra("Action", 0));
		switch (action) {
		case GetPendingMessages:
			WebService web = WebService.GetInstance();
			
			UserPendingMessagesWire msg = web.GetUserPendingMessages();
			boolean shouldSendLog = false;
			// Any number of SendLog messages sets the flag once; other message types are ignored.
			for (UserPendingMessageWire item : msg){
				switch (item.GetMessageType()){

				case SendLog:
					shouldSendLog = true;
					break;
				}
			}
			if (shouldSendLog)
				GenInfo.SetShouldSendLog(true);
			break;
		case SendLog:
			RefObject<StringBuilder> outLog = new RefObject<StringBuilder>(null);
			// The database log, the general log and the subject/task log are sent in that order;
			// the log built into outLog is not used afterwards.
			LogSender.sendDBProcess(null);
			LogSender.ProcessLog(outLog);
			LogSender.sendSubjectTaskLogProcess(null);
			break;
		case None:
		default:
			break;
		}
	}

}
