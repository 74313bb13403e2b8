/*
 * Typed collection of TaskBatch records that reports table name TaskBatches and XML table name
 * TaskBatchs and gives the base collection empty TaskBatch instances.
 */
package jaltadex.zenrimex.logic;

public class TaskBatches extends SurveyObjectCollection<TaskBatch>
{
	public static String sTableName = "TaskBatches"; 
	public static String sXMLTableName = "TaskBatchs"; 

	 public String GetTableName()
	 {
		 return sTableName;
	 }

	 protected TaskBatch CreateNewObject()
	 {
		 return new TaskBatch();
	 }
	 
	 public String GetXMLTableName()
	 {
		return sXMLTableName;
	 }
	 
	 
    @Override
	public void Remove(int inIndex)
	{
        // Rejects any index outside 0..size-1 with its own message; on an empty collection every
        // index fails.
        if( (inIndex > this.size()-1) || (inIndex < 0))
        {
            throw new IndexOutOfBoundsException("TaskBatch does not exist");
        }
        super.remove( inIndex);
	}	
}
