/*
 * Typed collection of Task objects under table name Tasks that creates empty Task instances and
 * adds single tasks or whole Tasks collections.
 */
package jaltadex.zenrimex.logic;

public class Tasks extends SurveyObjectCollection<Task>
{
	private static String sTableName = "Tasks"; 

	public String GetTableName() { return sTableName;}

	protected Task CreateNewObject()
	{
		return new Task();
	}
	
	public void Add(Task inTask)
	{
		super.Add(inTask);
	}	
	
	/**
	 * Appends the whole collection through the list's addAll rather than through the single-item
	 * Add.
	 */
	public void Add(Tasks inTasks )
	{
		super.addAll( inTasks);
	}	
	
    public void Remove(int inIndex)
	{
        // Checks that the index lies in 0..size-1 before handing it to the base Remove.
        if( (inIndex > this.size()-1) || (inIndex < 0))
        {
            throw new IndexOutOfBoundsException("Task does not exist");
        }
        super.Remove( inIndex);
	}
}
