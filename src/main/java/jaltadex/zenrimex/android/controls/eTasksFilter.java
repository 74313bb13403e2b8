/*
 * Lists the fields the task list can be filtered on, each with an integer code. The constructor
 * registers every constant in a static map so forValue can turn a code back into a constant.
 * getName supplies the localized label from the context held by UILogic.
 */
package jaltadex.zenrimex.android.controls;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;

import java.util.HashMap;

public enum eTasksFilter
{
	None(0), Survey(1), Status(2), LocationName(3),
	TaskName(4), DueDate(5), StartDate(6), TaskID(7), LocationID(8);

	private static HashMap<Integer, eTasksFilter>	mappings;

	/**
	 * Created lazily because enum constants are built before the class's other statics are
	 * initialized. Each constant's constructor calls this to register itself.
	 */
	private static synchronized HashMap<Integer, eTasksFilter> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eTasksFilter>();
		}
		return mappings;
	}

	private int	intValue;

	eTasksFilter(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Returns null for a code with no constant, such as 9.
	 */
	public static eTasksFilter forValue(int value)
	{
		return getMappings().get(value);
	}

	/**
	 * None has no case here, so it returns null.
	 */
	public String getName() {
		String retVal = null;
		switch (this) {
			case Survey:
				retVal = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_survey);
				break;
			case Status:
				retVal = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_status);
				break;
			case LocationName:
				retVal = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_location_name);
				break;
			case TaskName:
				retVal = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_task_name);
				break;
			case DueDate:
				retVal = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_due_date);
				break;
			case StartDate:
				retVal = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_start_date);
				break;
			case TaskID:
				retVal = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_taskID);
				break;
			case LocationID:
				retVal = UILogic.GetInstance().GetContext().getString(R.string.tasksFilter_tasks_locationID);
				break;
		}
		return retVal;
	}

}
