/*
 * Shows one image file from the intent's "file" extra, with an optional description text below it.
 * The survey parameters looked up by the "CSPTicket" extra supply the engine and question that
 * UIHelper.GetImageAdvanced receives, and both are null when there is no such question. The
 * description comes from the "desc" extra or from the current multimedia collection, and the text
 * view is hidden when it ends up empty or when resolving it throws.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.execute_engine.IEngine;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.multimedia.CollectionItem;
import jaltadex.zenrimex.multimedia.MuMeHolder;

public class ImageViewer extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom-title setting is read before setContentView, but the title is only applied
		// after the layout is set.
		boolean askCustomTitle = Utils.AskCustomTitle(this);
		setContentView(R.layout.frm_imageviewer);

		if (askCustomTitle)
		{
			STGUtils.SetCustomTitle(this);
		}

		// getExtras() is dereferenced directly, so the intent must carry extras, while csp may
		// come back null and is checked further down.
		Guid cspTicket = (Guid)this.getIntent().getExtras().getParcelable("CSPTicket");
		ConductSurveyParameters csp = UILogic.GetInstance().GetCSPParams(
				cspTicket);

		TextView tv = (TextView)findViewById(R.id.imageviewer_tvDesc);
		try
		{
			String desc = getIntent().getStringExtra("desc");
			if (desc == null)
			{
				// The callers set no "desc": the description is the one collected with the file.
				for (CollectionItem item : MuMeHolder.MultiMedia().getCurrCollection())
				{
					// The loop never breaks, so if several collection items share the file path,
					// the last match's description is the one kept.
					if (item.getItemPath().equals(getIntent().getStringExtra("file")))
						desc = item.getDescription();
				}
			}
			if (GenInfo.IsDebug())
			{
				desc = "this is a long description.......";
			}
			// GONE rather than INVISIBLE, so an empty or missing description takes no layout space
			// and the image gets the room.
			if (desc == null || desc.length() == 0)
			{
				tv.setVisibility(View.GONE);
			}
			else
			{
				tv.setText(desc);
			}
		}
		catch (Exception ex)
		{
			// Any exception while resolving the description, such as a null collection or an item
			// with a null path, hides the text instead of stopping the screen.
			tv.setVisibility(View.GONE);
		}

		ImageView image = (ImageView)this.findViewById(R.id.imageviewer_iv_image);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String path = getIntent().getStringExtra("file");

		IEngine engine = null;
		Question ques = null;
		// Without parameters or without a question, engine and ques stay null and are passed to
		// the image loader as null.
		if (csp != null && csp.getQuestion() != null)
		{
			engine = csp.getQuestion().getEngine();
			ques = csp.getQuestion().getLogicQuestion();
		}
		image.setImageDrawable(UIHelper.GetImageAdvanced(this, engine, ques,
				path, false, -1));

	}

}
