/*
 * Script-facing hub for engine-wide settings and services: variable sets, formatting cultures,
 * platform name, stored locations and GPS. Each call goes straight to the runner's engine. Where a
 * value is returned to scripts, it is wrapped in a new Dim object, so repeated calls give separate
 * wrappers around whatever the engine returns.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;

public class DimGeneral extends DimWrapper {

	public DimGeneral(DimScriptRunner inRunner) {
		super(inRunner);
	}

	public DimSTGVariablesRO getInputParams() {
		// Input parameters come back through the read-only wrapper, while the other three variable
		// sets use the writable DimSTGVariables.
		return new DimSTGVariablesRO(getRunner(),getRunner().getEngine().getInputParams());
	}
	public DimSTGVariables getOutputParams() {
		return new DimSTGVariables(getRunner(),getRunner().getEngine().getOutputParams());
	}
	public DimSTGVariables getGlobalVars() {
		return new DimSTGVariables(getRunner(),getRunner().getEngine().getGlobals());
	}
	public DimSTGVariables getVars() {
		return new DimSTGVariables(getRunner(),getRunner().getEngine().getVars());
	}

	public int getFormattingCulture()
	{
		return getRunner().getEngine().getFormattingCulture();
	}

	public void setFormattingCulture(int inValue)
	{
		getRunner().getEngine().setFormattingCulture(inValue);
	}

	public int getFormattingResponseCulture()
	{
		return getRunner().getEngine().getFormattingResponseCulture();
	}

	public void setFormattingResponseCulture(int inValue)
	{
		getRunner().getEngine().setFormattingResponseCulture(inValue);
	}

	public String getPlatform() {
		// The engine's platform value is turned into text with toString.
		return getRunner().getEngine().GetPlatform().toString();
	}

	public DimSTGLocationProps FindLocationByID(int inLocationID)
	{
		// Location lookups go through the engine's user logic object, not through the engine
		// itself.
		return new DimSTGLocationProps(getRunner(),getRunner().getEngine().getUserAccesiableUserLogic().FindLocationByID(inLocationID));
	}


	public DimSTGLocationProps GetLocationProps()
	{
		return new DimSTGLocationProps(getRunner(),getRunner().getEngine().getUserAccesiableUserLogic().GetLocationProps());
	}

	public boolean OpenGPS()
	{
		return getRunner().getEngine().OpenGPS();
	}

	public boolean CloseGPS()
	{
		return getRunner().getEngine().CloseGPS();
	}

	public ICoordinates GetGPSLocation()
	{
		// Unlike GetSubjectGPSLocation, the result is wrapped as DimGPSLocation, so scripts also
		// see satellites, altitude, speed and heading.
		return new DimGPSLocation(getRunner(),getRunner().getEngine().GetGPSCoordinates());
	}

	public DimLocation CreateCoords(double inLatitude, double inLongitude)
	{
		// The new coordinates are wrapped as a plain DimLocation, so the GPS-only properties are
		// not exposed.
		return new DimLocation(getRunner(),getRunner().getEngine().CreateCoordinates(inLatitude,inLongitude,""));
	}

	public DimLocation GetSubjectGPSLocation()
	{
		return new DimLocation(getRunner(),getRunner().getEngine().GetSubjectGPSCoordinates());
	}

	public void SetSubjectGPSLocation(ISimpleCoordinates inLocation)
	{
		// The location is handed to the engine as is, without wrapping or a null check.
		getRunner().getEngine().SetSubjectGPSCoordinates(inLocation);
	}

}
