/*
 * Shows the surveys the user may open, choosing a simple or full layout and adapter by the
 * single-interview mode read once at construction. CreateData fetches all survey headers, drops
 * hidden ones and those without open assignments, optionally revalidates the rest, and appends
 * buddy-group assignments missing from the list. BindData then shows that list, or an empty-list
 * label. Item clicks go to the listener set through setSurveyListListner: a valid survey is run in
 * single-interview mode or opened otherwise, and an invalid one is reported.
 */
package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.forms.adapters.SurveyGridAdapter_FULL_MODE;
import jaltadex.zenrimex.forms.adapters.SurveyGridAdapter_SIMPLE_MODE;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.SrvAttachHeader;
import jaltadex.zenrimex.logic.SrvAttachHeaders;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSurveyFlags;
import jaltadex.zenrimex.managers.AssigningMgr;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.managers.SurveyManager;

import java.util.ArrayList;

public class SurveysListView extends LinearLayout
{

	private ListView							surveylistdisplay_layout_surveys_list;
	private TextView							surveylistdisplay_layout_surveys_listempty;
    private ArrayAdapter<SurveyHeaderInfo>  mSurveyGridAdapter = null;
    ISurveyListListner mList;
    boolean mSingleInterviewMode;

	
	public SurveysListView(Context inContext, AttributeSet inAttributes)
	{
		super(inContext, inAttributes);
  // In the layout editor the constructor stops before inflating, so the list fields stay null and
  // the view is empty.
  if (isInEditMode())
		{
			return;
		}
        // Read once, so a later mode change does not alter this instance's layout, adapter type or
        // click handling.
        mSingleInterviewMode = GenInfo.GetInstance().MODE_SingleIterview();
        if (mSingleInterviewMode)
            LayoutInflater.from(getContext()).inflate(R.layout.control_surveyslistview_simple_mode, this, true);
        else
            LayoutInflater.from(getContext()).inflate(R.layout.control_surveyslistview_full_mode, this, true);

        this.surveylistdisplay_layout_surveys_list = (ListView) findViewById(R.id.surveylistdisplay_control_layout_surveys_list);
        this.surveylistdisplay_layout_surveys_listempty = (TextView) findViewById(R.id.surveylistdisplay_control_layout_surveys_listempty);
        this.surveylistdisplay_layout_surveys_listempty.setVisibility(TextView.GONE);
        surveylistdisplay_layout_surveys_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                SurveyHeaderInfo item = (SurveyHeaderInfo) arg0.getItemAtPosition(position);
                // Clicks before a listener is set, or on a position with no item, are ignored.
                if (item != null && mList != null) {
                    if (item.IsValid) {
                        if (mSingleInterviewMode)
                            mList.OnRunSurvey(item.GID);
                        else
                            mList.OnOpenSurvey(item.GID);

                    } else {
                        mList.OnInvalidSurvey(item.GID);
                    }
                }
            }
        });
    }


    public void setSurveyListListner(ISurveyListListner inList)
    {
        mList = inList;
    }


    /**
     * The list returned by GetSurveyHeaderInfos is filtered and extended in place and returned,
     * ready to pass to BindData.
     */
    public ArrayList<SurveyHeaderInfo> CreateData(boolean inWithAttachValidation)
    {
        // Get all surveys
        ArrayList<SurveyHeaderInfo> surveyHeaderInfos = SurveyManager.GetInstance().GetSurveyHeaderInfos();
        FilterSurveys(surveyHeaderInfos, inWithAttachValidation);
        AddBuddyGroupAssignments(surveyHeaderInfos);
        return surveyHeaderInfos;
    }


    public void  BindData(ArrayList<SurveyHeaderInfo> inSurveyHeaderInfos)
    {
        // first reset the adapter, then update it
        surveylistdisplay_layout_surveys_list.setAdapter(null);

        // A null or empty list hides the ListView and shows the empty label; otherwise a new
        // adapter of the mode's type is built on every call.
        if (inSurveyHeaderInfos != null && inSurveyHeaderInfos.size() > 0){
            if (mSingleInterviewMode)
                mSurveyGridAdapter = new SurveyGridAdapter_SIMPLE_MODE(getContext(), inSurveyHeaderInfos);

            else
                mSurveyGridAdapter = new SurveyGridAdapter_FULL_MODE(getContext(), inSurveyHeaderInfos);

            surveylistdisplay_layout_surveys_list.setAdapter(mSurveyGridAdapter);
            surveylistdisplay_layout_surveys_listempty.setVisibility(TextView.GONE);
            surveylistdisplay_layout_surveys_list.setVisibility(ListView.VISIBLE);
        }else
        {
            surveylistdisplay_layout_surveys_list.setVisibility(ListView.GONE);
            surveylistdisplay_layout_surveys_listempty.setVisibility(TextView.VISIBLE);
        }
    }

    private void FilterSurveys(ArrayList<SurveyHeaderInfo> surveyHeaderInfos, boolean inWithAttachValidation)
    {
        // A single invalid attachment is enough to revalidate every survey kept below; otherwise
        // each header's IsValid keeps the value it already had.
        boolean bShouldValidateSurvey = false;
        if (inWithAttachValidation)
        {
    // if any attachment is invalid, the surveys have to be validated
            SrvAttachHeaders headers = AttachmentManager.GetInstance().getAttachmentHdrs();
            for (SrvAttachHeader srvAttachHeader : headers)
            {
                if (!AttachmentManager.GetInstance().ValidateAttachment(srvAttachHeader))
                {
                    bShouldValidateSurvey = true;
                    break;
                }
            }
            
        }
    
        // Walks backwards so remove(i) only shifts entries already visited; with three headers,
        // removing index 2 and then index 1 leaves index 0 where it was.
        for (int i = surveyHeaderInfos.size()-1; i >= 0; i--) {
            SurveyHeaderInfo header = surveyHeaderInfos.get(i);
                if (header.getNotVisibleInList() || !AssigningMgr.GetInstance().CheckSurveyHasOpenAssignments(header.GID)) {
                    // Hidden or no open assignments in this survey - don't show it
                    surveyHeaderInfos.remove(i);
                } else if (bShouldValidateSurvey) {
                    header.IsValid = SurveyManager.GetInstance().ValidateSurvey(header.GID);
                }
        }
    }

    protected void AddBuddyGroupAssignments(ArrayList<SurveyHeaderInfo> surveyHeaderInfos)
    {
        try
        {
            // Buddy group assignments (read from assigning manager) that are not already in the list will be added to the list
            if (LoginManager.getIsLoggedInAsCachedUser())
            {
                // Each assignment is matched to the headers by a linear search on GID, so the cost
                // grows with assignments times headers.
                for (Assigning a : AssigningMgr.GetInstance().GetAssignings(LoginManager.getUserID()))
                {
                    boolean bFound = false;
                    for (SurveyHeaderInfo srv : surveyHeaderInfos)
                    {
                        if (srv.GID.compareTo(a.getSurveyID()) == 0)
                        {
                            bFound = true;
                            break;
                        }
                    }

                    if (!bFound)
                    {
                        // Assignments flagged not visible in the list, or that cannot be executed,
                        // are skipped, mirroring the hidden-survey filter above.
                        if (Utils.IsFlagSet(a.getSurveyFlags(), eSurveyFlags.NotVisibleInList.getValue()) ||
                            !a.getCanExecute()) 
                            continue;
                        // The header for an assignment-only survey is filled from the assignment,
                        // with the version stored as text, e.g. 3 becomes "3".
                        SurveyHeaderInfo hdr = new SurveyHeaderInfo(a.getSurveyID(), true);
                        hdr.Flags = a.getSurveyFlags();
                        hdr.Name = a.getSurveyName();
                        hdr.Version = Integer.toString(a.getVersion());
                        hdr.ID = a.getSurveyID().toString();
                        surveyHeaderInfos.add(hdr);
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Any exception is only logged, and the list keeps whatever entries were added before
            // it occurred.
            Logger.LogException("Exceptin in SurveyListShower::AddBuddyGroupAssignments", e);
        }

    }


}
