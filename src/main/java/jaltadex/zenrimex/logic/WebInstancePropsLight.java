/*
 * Typed collection of WebInstancePropLight records under table name WebInstanceProps that creates
 * empty records for the base collection.
 */
package jaltadex.zenrimex.logic;

public class WebInstancePropsLight extends SurveyObjectCollection<WebInstancePropLight>
{
	private static String sTableName = "WebInstanceProps";

	@Override
	public String GetTableName() 
	{
		return sTableName;
	}

	@Override
	protected WebInstancePropLight CreateNewObject() 
	{
		return new WebInstancePropLight();
	}
	
	@Override
    public void Add(WebInstancePropLight inItem)
	{
		super.Add( inItem);
	}

	@Override
	public void Remove( int index )
	{
        // Rejects any index outside 0..size-1 before the base Remove.
        if( (index > this.size()-1) || (index < 0))
        {
            throw new IndexOutOfBoundsException("WebInstanceProp does not exist");
        }
        super.Remove( index);
	}
}
