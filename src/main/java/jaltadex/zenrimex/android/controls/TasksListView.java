/*
 * Android compound view that lists the current user's tasks, with buttons to filter the list or
 * clear the filter, a toggle that hides tasks not yet started, and a pending-sync indicator. The
 * constructor inflates the layout and wires the listeners. BindData and the listeners call
 * LoadTasks, which passes the cached task list to the static LoadTasksData. LoadTasksData reads
 * the filter state from UILogic static fields, drops hidden or filtered tasks and tasks whose
 * survey is absent, sorts the rest and publishes them in UILogic.CurrentTasks. LoadTasks then
 * builds a fresh adapter from that list.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.forms.adapters.TaskGridAdapter;
import jaltadex.zenrimex.logic.LocationProp;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.Tasks;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.managers.LocationPropsManager;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.SurveyManager;
import jaltadex.zenrimex.managers.TaskManager;
import jaltadex.zenrimex.managers.UploadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class TasksListView extends LinearLayout
{
	private Context				mContext;
	private ListView			surveylistdisplay_layout_tasks_list;
	private TextView			surveylistdisplay_layout_tasks_listempty;
	private Button				mClearFilter;
	private Button				mFilterbtn;
	private ToggleButton		mHideFutureTasks;
	private TextView			lblBuddyGroup;
	private final LinearLayout	mTasksSync;
	private final ImageView		mTasksSyncImage;
	/**
	 * Receiver for row clicks and the filter button. Row clicks are ignored while it is null.
	 */
	ISurveyListListner			mList;
	/**
	 * Task list as last fetched from TaskManager, before the hide and filter rules are applied.
	 * LoadTasks(false) re-filters this list instead of fetching again.
	 */
	private Tasks				mCompleteTasksList;
	private TaskGridAdapter		mTaskGridAdapter;
	/**
	 * True while BindData sets the toggle from the saved setting, so the toggle's listener does
	 * not start a second load ahead of BindData's own.
	 */
	private boolean				mLoading	= false;

	public TasksListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.control_taskslistview, this, true);
		surveylistdisplay_layout_tasks_list = (ListView) findViewById(R.id.surveylistdisplay_control_layout_tasks_list);
		surveylistdisplay_layout_tasks_listempty = (TextView) findViewById(R.id.surveylistdisplay_control_layout_tasks_listempty);
		mClearFilter = (Button) findViewById(R.id.surveylistdisplay_clear_filter);
		mFilterbtn = (Button) findViewById(R.id.surveylistdisplay_filter);
		mHideFutureTasks = (ToggleButton) findViewById(R.id.surveylistdisplay_hide_future_tasks);
		lblBuddyGroup = (TextView) findViewById(R.id.surveylistdisplay_control_tasks_buddygroup_user);
		mTasksSync = (LinearLayout) findViewById(R.id.surveylistdisplay_tasks_pending_sync);
		mTasksSyncImage = (ImageView) findViewById(R.id.surveylistdisplay_tasks_pending_sync_icon);
		// Stays hidden until LoadTasks finds pending results.
		mTasksSync.setVisibility(View.GONE);
		UIHelper.ConvertToTransSLD(this.mClearFilter);
		UIHelper.ConvertToTransSLD(this.mFilterbtn);

		surveylistdisplay_layout_tasks_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (mList != null)
				{
					mList.OnStartTask(position);
				}
			}
		});
		mFilterbtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mList.OnFilterTasks();
			}
		});
		mClearFilter.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clearing all three fields makes LoadTasksData treat the field filter and the
				// location-property filter as both absent. The reload fetches with an empty survey
				// ID, because the cached list may have been fetched for one survey only.
				UILogic.CurrentTasksFilter = null;
				UILogic.CurrentTaskFilterValues = null;
				UILogic.CurrentLocationPropsTasksFilter = null;
				LoadTasks(true);
			}
		});
		mHideFutureTasks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (!mLoading)
				{
					// Passing false only re-filters the cached list against the new toggle state.
					LoadTasks(false);
				}
			}
		});

	}

	/**
	 * The toggle is set inside the mLoading window, so only the LoadTasks(true) call below loads
	 * the list.
	 */
	public void BindData(boolean inReloadSurveys)
	{
		mLoading = true;
		mHideFutureTasks.setChecked(GenInfo.GetInstance().GetHideFutureTasks());
		LoadTasks(true);
		LoginManager.GetInstance();
		if (!LoginManager.getIsLoggedInAsCachedUser())
		{
			lblBuddyGroup.setVisibility(View.GONE);
		}
		else
		{
			lblBuddyGroup.setVisibility(View.VISIBLE);
		}
		mLoading = false;
	}

	public void setSurveyListListner(ISurveyListListner inList)
	{
		mList = inList;
	}

	/**
	 * Builds the label as the prefix string followed by "Name- value" pairs. With two filters, i
	 * is 1 and then 2, so ", " is added only after the first pair. If the survey lookup throws,
	 * only the name and "- " are written for that filter. Location-property pairs are appended in
	 * the map's iteration order.
	 */
	private static String CreateFilterText(Context inContext, List<eTasksFilter> inFilters, Task inFilterValues, Map<LocationProp, String> inLocationPropsFilter)
	{
		String retVal = inContext.getString(R.string.surveylistdisplay_current_filter) + " ";
		if (inFilters != null)
		{
			int i = 1;
			for (eTasksFilter filter : inFilters)
			{
				retVal += filter.getName() + "- ";
				switch (filter)
				{
				case Survey:
					try
					{
						retVal += Database.GetInstance().GetSurveyHeaderInfo(inFilterValues.getSurveyID()).Name;
					}
					catch (Exception ex)
					{

					}
					break;
				case Status:
					retVal += inFilterValues.getStatus().toString();
					break;
				case LocationName:
					retVal += inFilterValues.getLocationText();
					break;
				case TaskName:
					retVal += inFilterValues.getName();
					break;
				case DueDate:
					retVal += SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(inFilterValues.getDueDate());
					break;
				case StartDate:
					retVal += SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(inFilterValues.getStartDate());
					break;
				case TaskID:
					retVal += inFilterValues.getTaskID();
					break;
				case LocationID:
					retVal += inFilterValues.getLocationID();
					break;
				}

				if (i < inFilters.size())
				{
					retVal += ", ";
				}
				i++;
			}
		}
		if (inLocationPropsFilter != null)
		{
			int i = 1;
			for (Entry<LocationProp, String> entry : inLocationPropsFilter.entrySet())
			{
				retVal += entry.getKey().getPropName() + "- " + entry.getValue() + (i < inLocationPropsFilter.size() ? ", " : "");
				i++;
			}
		}

		return retVal;
	}

	/**
	 * ioTasks is in/out: it is refilled from TaskManager only when inReloadTasks is true,
	 * otherwise its current list is reused. The field filter counts as absent when the list is
	 * null or empty or the filter values are null. A location-property filter can still apply
	 * without it. The result is stored in UILogic.CurrentTasks even when it is empty.
	 */
	public static void LoadTasksData(RefObject<Tasks> ioTasks, TextView inFilter, boolean inReloadTasks, boolean inHideFutureTasks)
	{
		List<Task> tasksToShow = new ArrayList<>();
		HashMap<Guid, Boolean> surveyMap = new HashMap<Guid, Boolean>();
		String surveyID = "";
		List<eTasksFilter> filters = UILogic.CurrentTasksFilter;
		Map<LocationProp, String> locationPropsFilters = UILogic.CurrentLocationPropsTasksFilter;
		Task filterVals = UILogic.CurrentTaskFilterValues;
		boolean noFilter = (filters == null) || (filters.size() == 0) || (filterVals == null);
		boolean noLocationPropFilter = (locationPropsFilters == null) || (locationPropsFilters.size() == 0);
		if (!noFilter || !noLocationPropFilter)
		{
			// When no filter is active, the label keeps whatever text the caller set (LoadTasks
			// sets the empty-filter string first).
			if (inFilter != null)
			{
				inFilter.setText(CreateFilterText(inFilter.getContext(), filters, filterVals, locationPropsFilters));
			}
			if (!noFilter && filters.contains(eTasksFilter.Survey))
			{
				// A Survey filter also narrows the fetch itself. Without it the fetch uses the
				// empty string.
				surveyID = filterVals.getSurveyID().toString();
			}
		}
		if (inReloadTasks)
		{
			ioTasks.argvalue = TaskManager.GetInstance().GetTasks(surveyID);
		}

		if (ioTasks.argvalue != null)
		{
			for (Task t : ioTasks.argvalue)
			{
				// Skip future tasks (when hidden) and tasks excluded by the current filter
				if ((inHideFutureTasks && (DateTimeComparator.getDateOnlyInstance().compare(t.getStartDate(), DateTime.now()) > 0)) || ((!noFilter || !noLocationPropFilter) && IsTaskFiltered(t, filterVals, noFilter ? Collections.<eTasksFilter> emptyList() : filters, locationPropsFilters)))
				{
					continue;
				}
				// surveyMap caches HasSurvey by survey ID, so each distinct survey is queried once
				// per call however many tasks share it.
				Guid srvID = t.getSurveyID();
				boolean surveyFound;
				if (!surveyMap.containsKey(srvID))
				{
					surveyFound = SurveyManager.GetInstance().HasSurvey(srvID, -1);
					surveyMap.put(srvID, surveyFound);
				}
				else
				{
					surveyFound = surveyMap.get(srvID);
				}
				if (surveyFound)
				{
					tasksToShow.add(t);
				}
			}
		}
		// Sorts by Task's own natural ordering.
		Collections.sort(tasksToShow);
		UILogic.CurrentTasks = tasksToShow;
	}

	private void LoadTasks(boolean inReloadTasks)
	{
		// Reset to the empty-filter text first. LoadTasksData replaces it only when a filter is
		// active.
		TextView filter = (TextView) findViewById(R.id.surveylistdisplay_current_filter);
		filter.setText(mContext.getString(R.string.surveylistdisplay_current_filter_empty));

		RefObject<Tasks> tasks = new RefObject<Tasks>(this.mCompleteTasksList);
		LoadTasksData(tasks, filter, inReloadTasks, mHideFutureTasks.isChecked());
		// Keep the possibly refetched list for later re-filtering.
		this.mCompleteTasksList = tasks.argvalue;

		// Stop any earlier spin and hide the indicator, so both are shown again only if results
		// are still pending below.
		mTasksSyncImage.clearAnimation();
		mTasksSync.setVisibility(View.GONE);
		// Detach the old adapter before deciding between the list and the empty message.
		surveylistdisplay_layout_tasks_list.setAdapter(null);
		if ((UILogic.CurrentTasks != null) && (UILogic.CurrentTasks.size() > 0))
		{
			this.mTaskGridAdapter = new TaskGridAdapter(getContext(), R.layout.surveylistdisplay_task_row, UILogic.CurrentTasks);
			surveylistdisplay_layout_tasks_list.setAdapter(this.mTaskGridAdapter);
			surveylistdisplay_layout_tasks_listempty.setVisibility(View.GONE);
			surveylistdisplay_layout_tasks_list.setVisibility(View.VISIBLE);
		}
		else
		{
			surveylistdisplay_layout_tasks_list.setVisibility(View.GONE);
			surveylistdisplay_layout_tasks_listempty.setVisibility(View.VISIBLE);
		}
		// Counts results not yet uploaded for the current surveyor. Any count above zero shows the
		// sync row.
		int resultsPending = Database.GetInstance().GetResultsCountSilent(Guid.Empty, UILogic.GetInstance().GetSurveyor().getID());
		if (resultsPending > 0)
		{
			if (UploadManager.GetInstance().IsSyncingAttachments())
			{
				// Spins the icon about its centre (0.5 of its own width and height), one turn per
				// 2500 ms, repeating until the next LoadTasks clears it.
				RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

				rotate.setDuration(2500);
				rotate.setInterpolator(new LinearInterpolator());
				rotate.setRepeatCount(Animation.INFINITE);
				mTasksSyncImage.startAnimation(rotate);
			}

			mTasksSync.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns true when the task should be hidden. Every listed field filter must match, so a
	 * single mismatching field hides the task. For example, with Status and TaskName set, a task
	 * with the right status but another name is hidden. Location-property pairs work the other
	 * way: one pair matching in any location store path is enough to keep the task.
	 */
	private static boolean IsTaskFiltered(Task inTask, Task inVals, List<eTasksFilter> inFilters, Map<LocationProp, String> inLocationPropsFilter)
	{
		boolean retVal = false;
		for (eTasksFilter filter : inFilters)
		{
			switch (filter)
			{
			case Survey:
				if (!inTask.getSurveyID().equals(inVals.getSurveyID()))
				{
					retVal = true;
				}
				break;
			case Status:
				if (inTask.getStatus() != inVals.getStatus())
				{
					retVal = true;
				}
				break;
			case LocationName:
				if (!inTask.getLocationText().equals(inVals.getLocationText()))
				{
					retVal = true;
				}
				break;
			case TaskName:
				if (!inTask.getName().equals(inVals.getName()))
				{
					retVal = true;
				}
				break;
			case DueDate:

				if (DateTimeComparator.getDateOnlyInstance().compare(inTask.getDueDate(), inVals.getDueDate()) != 0)
				{
					retVal = true;
				}
				break;
			case StartDate:
				if (DateTimeComparator.getDateOnlyInstance().compare(inTask.getStartDate(), inVals.getStartDate()) != 0)
				{
					retVal = true;
				}
				break;
			case TaskID:
				if (inTask.getTaskID() != inVals.getTaskID())
				{
					retVal = true;
				}
				break;
			case LocationID:
				if (inTask.getLocationID() != inVals.getLocationID())
				{
					retVal = true;
				}
				break;
			}
		}
		if (inLocationPropsFilter != null && inLocationPropsFilter.size() > 0)
		{
			boolean isLocation = false;
			for (Entry<LocationProp, String> entry : inLocationPropsFilter.entrySet())
			{
				for (Entry<Integer, String> path : AttachmentManager.GetInstance().GetAllLocationStoreSDFPaths().entrySet())
				{
					if (LocationPropsManager.GetInstance().IsTaskInLocationProp(inTask, entry.getKey(), entry.getValue(), path.getValue()))
					{
						isLocation = true;
						break;
					}
				}
				if (isLocation)
				{
					break;
				}
			}
			// Hidden if a field filter excluded it, or if no property pair matched.
			retVal = retVal || !isLocation;
		}

		return retVal;
	}
}
