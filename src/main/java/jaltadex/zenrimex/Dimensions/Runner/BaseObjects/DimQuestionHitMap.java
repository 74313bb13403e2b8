/*
 * Handles a hit-map question whose placed topics are copied into other questions. Before asking,
 * properties that name attachments set the question's target image and load its area HTML from a
 * file. During pre-validation, the parsed answer's topics are matched by position to the
 * comma-separated target names: the i-th placed topic writes its X, Y and title to the i-th
 * target. Targets beyond the placed topics are cleared, and extra topics are ignored. Targets are
 * looked up among the parent question's children, or among top-level questions when there is no
 * parent.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.DimUtils;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestion;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.PositionTopicsOnImageAnswer;
import jaltadex.zenrimex.logic.Properties;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eQuestionCustomImages;

import java.util.TreeMap;

public class DimQuestionHitMap extends DimQuestion
{	
	
	// X|Y~title of a placed topic
	private static final String kFormat = "%1$s|%2$s~%3$s";
	
	public DimQuestionHitMap( DimScriptRunner inRunner, DimQuestion inParentQuestion, String inName, ExecuteQuestion inQuestion)  
	{
		super(inRunner, inParentQuestion, inName, inQuestion);
		String propName = eDimProps_QuestionRuntime.Jaltadex_Question_HitMap_Target_Questions.toString(); 
		if (inQuestion != null && inQuestion.getLogicQuestion().getProperties().Contains(propName))
		{
			// Names are split on commas and trimmed, e.g. "A, B" gives "A" and "B". If the
			// property is absent, mTargets stays empty.
			this.mTargets = ((String)inQuestion.getLogicQuestion().getProperties().get(propName)).split(",");
			for (int i = 0; i < mTargets.length; i++) 
			{
				this.mTargets[i] = mTargets[i].trim();
			}
		}
	}
	
	@Override
	public String toString()  
	{
		return String.format("DimQuestionHitMap - Name: %1$-30s    FullName: %2$s", this.getVarName(), this.getFullName());
	}
	
	@Override
	public void PreAsk()   
	{
		super.PreAsk();
		Properties props = this.getExecuteQuestion().getLogicQuestion().getProperties();
		// Target Source
		String propName;
		propName = eDimProps_QuestionRuntime.Jaltadex_Question_HitMap_Target_Source.toString(); 
		if (props.Contains(propName)) 
		{
			// The property text is expanded by DimUtils.Format against this question before it is
			// parsed as an attachment id.
			String id = DimUtils.Format(this, (String)props.get(propName));
			this.getExecuteQuestion().getLogicQuestion().SetAttachmentID(eQuestionCustomImages.dblTopicsOnImage_Target, new Guid(id));
		}
		propName = eDimProps_QuestionRuntime.Jaltadex_Question_HitMap_Map_HTML_Source.toString(); 
		if (props.Contains(propName)) 
		{
			String id = DimUtils.Format(this, (String)props.get(propName));
			// The area HTML is read from the attachment's file path. Any read failure is rethrown
			// unchecked, which ends PreAsk.
			String path = this.getExecuteEngine().InnerGetAttachmentFileName(new Guid(id));
			try 
			{
			this.getExecuteQuestion().getLogicQuestion().setPositionTopicsOnImageAreas(Utils.ReadFile(path));
			} 
			catch (Exception ex) 
			{
				throw new RuntimeException(ex);
			}
		}
	}
	
	/**
	 * Starts empty so both loops in DoPrepValidate do nothing when no targets are configured.
	 */
	private String[] mTargets = new String[0];
	
	@Override
	protected void DoPrepValidate()   
	{
		// The stored answer string of the current subject is parsed into placed topics each time
		// this runs.
		PositionTopicsOnImageAnswer answer = PositionTopicsOnImageAnswer.Parse(this.getExecuteQuestion().getCurrSubjectAnswer().getPositionTopicsOnImageAnswer());
		TreeMap<String, IQuestion> parent;
		if (this.mParentQuestion != null) 
		{
			parent = this.mParentQuestion.getQuestions();
		} 
		else 
		{
			parent = ((DimQuestions)this.getRunner().getIOM().getQuestions()).mQuestions;
        }
        int i;
        // Example: with three targets and two topics, targets 0 and 1 get values and the next loop
        // clears target 2. With one target and two topics, the second topic is dropped.
        for (i = 0; i < answer.Topics.size() && i < this.mTargets.length; i++) 
        {
            String ans = String.format(kFormat, answer.Topics.get(i).X, answer.Topics.get(i).Y, answer.Topics.get(i).RTit);
            if (parent.containsKey(this.mTargets[i])) 
            {

                parent.get(this.mTargets[i]).getResponse().setValue(ans);
            }
            else 
            {
                // A missing target only produces an emulator message, so validation carries on.
                this.getExecuteQuestion().DoEmulatorMessage(String.format("Could not find target variable [%1$s], did not set answer to [%2$s]", this.mTargets[i], ans));
            }
        }
        // Targets without a placed topic are cleared
        for (i = answer.Topics.size(); i < this.mTargets.length; i++) 
        {
            if (parent.containsKey(this.mTargets[i])) 
            {
                parent.get(this.mTargets[i]).getResponse().setValue(null);
            }
            else
            {
                this.getExecuteQuestion().DoEmulatorMessage(String.format("Could not find target variable [%1$s], did not clear answer", this.mTargets[i]));
            }
        }
	}
}
