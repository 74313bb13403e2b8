/*
 * Declares read access to a task: int IDs and a location ID, name and title strings, location and
 * due date as DVar values, and presence flags. The task data string is the only settable value.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ITask
{
    int getID();
    String getName() ;
    String getFreeScenarioName() ;
    String getTitle() ;  
    
    int getExtRefID();
    DVar getLocationName() ;
    DVar getLocationUnique() ;
    
    DVar getDueDate() ;
    
    String getTaskData() ;
	void setTaskData(String value);
	boolean getHasTask();
	boolean getHasLocationID();
    int getLocationID();
    
}
