package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The child-interview display format: every placeholder, $SDI included, takes its own value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UILogicChildSurveResultTest
{
	@Test
	public void surveyDeviceIndexIsNotTakenForSubjectData()
	{
		String format = UILogic.ChildSurveResult.CreateFinalFormat("$SN $SI [$SD] $DI/$SDI");
		UILogic.ChildSurveResult result = new UILogic.ChildSurveResult(format);
		result.SurveyName = "Visit";
		result.SubjectID = 12;
		result.SubjectData = "data";
		result.DeviceIndex = "D1-3";
		result.SurveyDeviceIndex = "S7";
		result.Completed = false;
		result.TimeStamp = new Date();
		assertEquals("* Visit 12 [data] D1-3/S7", result.toString());
	}
}
