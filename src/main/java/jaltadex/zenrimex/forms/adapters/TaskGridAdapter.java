/*
 * Binds Task objects into list rows showing a bracketed task ID with location and name, the survey
 * name, the due date, two optional info lines and a status icon. The constructor fetches subject
 * data for the task list once from TaskManager and keeps it keyed by task ID, so getView needs
 * only a map lookup per row. getView reuses a recycled row when one is given and otherwise
 * inflates the task row layout. It then rewrites the row's fields and visibilities so values from
 * the previous task do not show through.
 */
package jaltadex.zenrimex.forms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.ThreadSafeSimpleDateFormat;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.eTaskStatus;
import jaltadex.zenrimex.managers.TaskManager;

import java.util.Hashtable;
import java.util.List;

public class TaskGridAdapter extends ArrayAdapter<Task> 


{
	/**
	 * Subject data keyed by task ID, computed from the list passed to the constructor.
	 */
	Hashtable<Integer, String> mSubjectDatas;
	public TaskGridAdapter(Context context, int textViewResourceId,
			List<Task> inTasks) {
		super(context, textViewResourceId, inTasks);
		mSubjectDatas = TaskManager.GetInstance().GetTasksSubjectData(inTasks);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
				Task o = getItem(position);
				if (v == null) {
					LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.surveylistdisplay_task_row, null);
					v.setTag(o);
				}
				if (o != null) {
					ThreadSafeSimpleDateFormat format = UIHelper.getSimpleDateFormat();
					
					TextView rowText = (TextView) v.findViewById(R.id.surveylistdisplay_task_row_name);
					TextView tv = (TextView) v.findViewById(R.id.surveylistdisplay_task_row_due_date_value);
					TextView surveyTextView = (TextView) v.findViewById(R.id.surveylistdisplay_task_row_survey_value);
					TextView additionalInfoTextView = (TextView) v.findViewById(R.id.surveylistdisplay_task_row_additional_info_value);
					TextView aditionInfoLabelTextView=(TextView) v.findViewById(R.id.surveylistdisplay_task_row_additional_info);
					TextView taskAdditionalInfoTextView = (TextView) v.findViewById(R.id.surveylistdisplay_task_row_task_additional_info_value);
					TextView taskAditionInfoLabelTextView=(TextView) v.findViewById(R.id.surveylistdisplay_task_row_task_additional_info);
					
					ImageView image = (ImageView)v.findViewById(R.id.surveylistdisplay_task_row_icon);
					// The other text views are filled only inside this check, so the layout must
					// contain the name view for any of them to be set.
					if (rowText != null) 
					{
						
						// With task ID 42, location text "Main St" and an empty name, this reads
						// "[42] Main St: ". A null or empty name becomes an empty string rather
						// than "null".
						rowText.setText(String.format("[%s] %s: %s", Integer.toString(o.getTaskID()), o.getLocationText(), DotNetToJavaStringHelper.isNullOrEmpty(o.getName()) ? "" : o.getName()));
						surveyTextView.setText(UILogic.GetInstance().GetSurveyName(o.getSurveyID()));
						tv.setText(format.format(o.getDueDate()));
						
						// A task with no entry in the map yields null here, which hides the info
						// line just as an empty string does.
						String subjectData = mSubjectDatas.get(o.getTaskID());
												
						// Visibility is set in both branches because a recycled row may still show
						// the previous task's info line.
						if (!DotNetToJavaStringHelper.isNullOrEmpty(subjectData))
						{
							additionalInfoTextView.setText(subjectData);
							additionalInfoTextView.setVisibility(View.VISIBLE);
							aditionInfoLabelTextView.setVisibility(View.VISIBLE);
						}
						else
						{
							additionalInfoTextView.setVisibility(View.GONE);
							aditionInfoLabelTextView.setVisibility(View.GONE);
						}
						if (!DotNetToJavaStringHelper.isNullOrEmpty(o.getTaskData()))
						{
							taskAdditionalInfoTextView.setText(o.getTaskData());
							taskAdditionalInfoTextView.setVisibility(View.VISIBLE);
							taskAditionInfoLabelTextView.setVisibility(View.VISIBLE);
						}
						else
						{
							taskAdditionalInfoTextView.setVisibility(View.GONE);
							taskAditionInfoLabelTextView.setVisibility(View.GONE);
						}
						
					}
                    if (image != null) 			
                    {
                    	// Statuses not listed in the switch keep this default task icon.
                    	// ReturnToSurveyor shares the in-progress icon, and CanceledBySubject
                    	// shares the cancelled one.
                    	int imageid = R.drawable.ic_tasklist;
                    	eTaskStatus status = o.getStatus();
                    	
						switch (status) {
						case CancelRequest:
							imageid = R.drawable.ic_tasklist_cancelled;
							break;
						case Completed:
							imageid = R.drawable.ic_tasklist_completed;
							break;
						case InProgress:
							imageid = R.drawable.ic_tasklist_inprogress;
							break;
						case ReturnToSurveyor:
							imageid = R.drawable.ic_tasklist_inprogress;
		                    break;
		                case CanceledBySubject:
		                		imageid = R.drawable.ic_tasklist_cancelled;
							break;
						default:
							break;
						}            				
                    	image.setImageResource(imageid);
                    }
                    
                    // The tag holds the Task object itself, unlike the survey adapters, which
                    // store only an ID.
                    v.setTag(o);
				}
				return v;
	}
	 
}
