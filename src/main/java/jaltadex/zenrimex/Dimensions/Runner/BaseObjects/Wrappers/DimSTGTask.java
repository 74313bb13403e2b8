/*
 * Gives scripts the engine's current task through ITask. Each call fetches getTask() again and
 * passes on to it, so values reflect whatever task the engine holds at that moment.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.ITask;

public class DimSTGTask extends DimWrapper implements ITask {
	public DimSTGTask(DimScriptRunner inRunner) {
		super(inRunner);
	}

	/**
	 * Only this member allows for a missing task and reports false when getTask() is null. Every
	 * other member dereferences getTask() directly, so scripts should check this before reading
	 * task fields.
	 */
	@Override
	public boolean getHasTask() {
		return getRunner().getEngine().getTask() != null && getRunner().getEngine().getTask().getHasTask();
	}

	@Override
	public String getTitle() {
		return getRunner().getEngine().getTask().getTitle();
	}

	@Override
	public String getName() {
		return getRunner().getEngine().getTask().getName();
	}

	@Override
	public String getFreeScenarioName() {
		return getRunner().getEngine().getTask().getFreeScenarioName();
	}

	@Override
	public int getExtRefID() {
		return getRunner().getEngine().getTask().getExtRefID();
	}

	@Override
	public int getID() {
		return getRunner().getEngine().getTask().getID();
	}

	@Override
	public boolean getHasLocationID() {
		return getRunner().getEngine().getTask().getHasLocationID();
	}

	@Override
	public int getLocationID() {
		return getRunner().getEngine().getTask().getLocationID();
	}

	@Override
	public DVar getLocationName() {
		return getRunner().getEngine().getTask().getLocationName();
	}

	@Override
	public DVar getLocationUnique() {
		return getRunner().getEngine().getTask().getLocationUnique();
	}

	@Override
	public String getTaskData() {
		return getRunner().getEngine().getTask().getTaskData();
	}

	/**
	 * Writes through to the engine's task object, so later getTaskData calls see the new value.
	 */
	@Override
	public void setTaskData(String value) {
		getRunner().getEngine().getTask().setTaskData(value);
	}

	@Override
	public DVar getDueDate() {
		return getRunner().getEngine().getTask().getDueDate();
	}

}
