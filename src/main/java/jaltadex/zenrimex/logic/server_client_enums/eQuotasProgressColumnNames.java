/*
 * Column positions of a quotas progress row, where each number is the declaration index, so
 * BucketName is 0 and UserName is 9. forValue throws for any index outside 0 to 9.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eQuotasProgressColumnNames {
	BucketName,InstanceID,SurveyID,UserID,BucketID,CountCurr,CountTarget,CountExceedUnits,ExceedAction,UserName;
	
	
	public int getValue() {
		return this.ordinal();
	}
	public static eQuotasProgressColumnNames forValue(int value) {
		return values()[value];
	}
}
