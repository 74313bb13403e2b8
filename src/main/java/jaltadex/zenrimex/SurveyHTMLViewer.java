/*
 * Activity that shows a survey or a subject's results in HTML by hosting a
 * SurveyHTMLViewerFragment subclass, which reads subjects and attachment counts and saves
 * supervisor state through the Database singleton. Callers go through ShowResult or ShowSurvey.
 * These set the fragment's static survey, header and subject fields, then start this activity with
 * boolean extras that onCreate passes to the fragment constructor. The static fields must be set
 * before the activity starts. They are cleared on destroy only when the activity is finishing.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.fragments.SurveyHTMLViewerFragment;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSubjectSupervisorState;

public class SurveyHTMLViewer extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean CustomTitle = Utils.AskCustomTitle(this);
        setContentView(R.layout.frm_fragment_container);
        if (CustomTitle)
            STGUtils.SetCustomTitle(this);

        // Use override providers for loading data from the Database or Archive db
        SurveyHTMLViewerFragmentDB newFragment = new SurveyHTMLViewerFragmentDB(getIntent().getBooleanExtra("ShowSurvey", false), getIntent().getBooleanExtra("JustAnswers", false), getIntent().getBooleanExtra("IsSupervisorApprove", false));

        // The extras read above default to false when absent. ShowSurvey sets only ShowSurvey, so
        // JustAnswers and IsSupervisorApprove arrive false.
        getSupportFragmentManager().beginTransaction().replace
                (R.id.frm_fragment_container, newFragment).commit();
    }

    /**
     * Static and given an empty constructor because Android re-creates fragments by reflection
     * through the no-argument constructor, and a non-static inner class would need an outer
     * activity instance.
     */
    public static class SurveyHTMLViewerFragmentDB extends SurveyHTMLViewerFragment {

        public SurveyHTMLViewerFragmentDB() {
        }

        public SurveyHTMLViewerFragmentDB(boolean inShowSurvey, boolean inJustAnswers, boolean inIsSupervisorApprove) {
            super(inShowSurvey, inJustAnswers, inIsSupervisorApprove);
        }

        /**
         * Each override forwards its arguments unchanged to the Database singleton; inFromArchive
         * tells it whether to read the archive.
         */
        @Override
        protected Subject GetSubject(Guid inSurveyID, Guid inSurveyorID, int inSubjectID, boolean inFromArchive) {
            return Database.GetInstance().GetSubject(inSurveyID, inSurveyorID, inSubjectID, inFromArchive);
        }

        @Override
        protected int GetSubjectAttachmentsCountForQuestion(int inSubjectID, int inQuestionID, String inIterationValue) {
            return Database.GetInstance().GetSubjectAttachmentsCountForQuestion(inSubjectID, inQuestionID, inIterationValue);
        }

        @Override
        protected boolean UpdateSubjectSupervisorState(int inSubjectID, eSubjectSupervisorState inSubjectSupervisorState, String inComment) {
            return Database.GetInstance().UpdateSubjectSupervisorState(inSubjectID, inSubjectSupervisorState, inComment);
        }
    }

    /**
     * JustAnswers is the inverse of inIsFullSubject, so a full subject shows everything. A request
     * code of -1 means no result is wanted and uses startActivity; any other value goes to
     * startActivityForResult.
     */
    public static void ShowResult(Activity inContext, Survey inSurvey, SubjectHeader inSubjectHeader, boolean inIsFullSubject, boolean inIsSupervisorApprove, int inActivityRequestCode) {
        // Setting the data in the static members of the fragment
        SurveyHTMLViewerFragment.sSurvey = inSurvey;
        SurveyHTMLViewerFragment.sSubjectHeader = inSubjectHeader;
        SurveyHTMLViewerFragment.sSubject = null;

        // Creating the intent
        Intent intent = new Intent(inContext, SurveyHTMLViewer.class);

        intent.putExtra("ShowSurvey", false);
        intent.putExtra("JustAnswers", !inIsFullSubject);
        intent.putExtra("IsSupervisorApprove", inIsSupervisorApprove);

        if (inActivityRequestCode != -1) {
            inContext.startActivityForResult(intent, inActivityRequestCode);
        } else {
            inContext.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the static data so the survey, header and subject are not held after the viewer
        // closes. A viewer destroyed to be re-created (e.g. on rotation) still needs them.
        super.onDestroy();

        // Releasing the Static data
        if (isFinishing()) {
            SurveyHTMLViewerFragment.sSurvey = null;
            SurveyHTMLViewerFragment.sSubjectHeader = null;
            SurveyHTMLViewerFragment.sSubject = null;
        }
    }

    /**
     * Shows the survey alone, with header and subject cleared. It takes a plain Context, so no
     * result can be requested.
     */
    public static void ShowSurvey(Context inContext, Survey inSurvey) {
        // Setting the data in the static members of the fragment
        SurveyHTMLViewerFragment.sSurvey = inSurvey;
        SurveyHTMLViewerFragment.sSubjectHeader = null;
        SurveyHTMLViewerFragment.sSubject = null;

        // Creating the intent
        Intent intent = new Intent(inContext, SurveyHTMLViewer.class);

        intent.putExtra("ShowSurvey", true);

        inContext.startActivity(intent);
    }
}
