/*
 * Looks up an enum constant from its int value for a fixed set of enum types, keyed by each enum
 * class's fully qualified name. Init must run first to register each type's getMappings() table.
 * Before Init, or for any type not registered there, getForInt returns null.
 */
package jaltadex.zenrimex.compatability;

import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eDeviceType;
import jaltadex.zenrimex.userlogic.interfaces.eFontSize;
import jaltadex.zenrimex.userlogic.interfaces.eInterviewExtraField;
import jaltadex.zenrimex.userlogic.interfaces.eNetworkState;
import jaltadex.zenrimex.userlogic.interfaces.ePlatform;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaExceedActionType;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaExceedType;
import jaltadex.zenrimex.userlogic.interfaces.eRenderGridAlignment;
import jaltadex.zenrimex.userlogic.interfaces.eULSurveyMode;
import jaltadex.zenrimex.userlogic.interfaces.eUploadOfStoppedInterviewStatus;

import java.util.HashMap;

public class EnumFromInt {
	
	static HashMap<String, HashMap<Integer, Enum> > sMap = new HashMap<String, HashMap<Integer, Enum> >();
	
	/**
	 * An exception part way through is swallowed, so the types registered before it stay in place
	 * and the rest remain unregistered.
	 */
	public static void Init(){
		try {
			sMap.put(ePlatform.class.getName(), ePlatform.getMappings());
			sMap.put(eRenderGridAlignment.class.getName(), eRenderGridAlignment.getMappings());
			sMap.put(eInterviewExtraField.class.getName(), eInterviewExtraField.getMappings());
			sMap.put(eFontSize.class.getName(), eFontSize.getMappings());
			sMap.put(eAttachmentType.class.getName(), eAttachmentType.getMappings());
			sMap.put(eQuotaExceedActionType.class.getName(), eQuotaExceedActionType.getMappings());
			sMap.put(eQuotaExceedType.class.getName(), eQuotaExceedType.getMappings());
			sMap.put(eUploadOfStoppedInterviewStatus.class.getName(), eUploadOfStoppedInterviewStatus.getMappings());
			sMap.put(eDeviceType.class.getName(), eDeviceType.getMappings());
			sMap.put(eULSurveyMode.class.getName(), eULSurveyMode.getMappings());
			sMap.put(eNetworkState.class.getName(), eNetworkState.getMappings());
		} catch (Exception ex){
			
		}
	}

	/**
	 * Returns null when the class is unregistered or the value has no constant. A null inClass
	 * throws inside the try, gets its stack trace printed, and also yields null.
	 */
	public static Enum getForInt(Class<?> inClass, int inValue){
		Enum retVal = null;
		
		try {
			if (sMap.containsKey(inClass.getName())){
				HashMap<Integer,Enum> map = sMap.get(inClass.getName());
				retVal = map.get(inValue);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}

		return(retVal);
	}
}
