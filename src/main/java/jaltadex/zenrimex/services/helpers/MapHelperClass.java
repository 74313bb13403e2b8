/*
 * Builds the XML request for a map query. The caller sets the public fields, attaches
 * latest-locations or route details or both, and then calls ToXML. ToXML writes the settings
 * fields, then a UserInfo element, then LatestLocationsInfo and RouteInfo only when they are not
 * null, each declared in the service namespace. Enum fields are written by their constant names,
 * so eViewType.PolyLine becomes "PolyLine".
 */
package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class MapHelperClass 
{
	public eMapQueryType QueryType = eMapQueryType.GetLatestLocations;
	public eViewType ViewType = eViewType.PushPins;
	public eMapOutputType OutputType = eMapOutputType.BingHtml;
	public String LocaleName = "en_US"; 
	public boolean AddSurveyorNameToPoint = false;
	public boolean NewStyleKML = true;
	public int TimeDifference = 0;
	public UserLoginInfoHeader UserInfo;
	public GpsGetLatestLocationsWire LatestLocationsInfo;
	public GpsGetRouteWire RouteInfo;
	
	public MapHelperClass(UserLoginInfoHeader inUserInfo)
	{
		UserInfo = inUserInfo;
	}

	
	
	public String ToXML() throws Exception
	{
		String nameSpace = "http://jaltadex.net/STG_WebServices";
		XmlWriter writer = new XmlWriter();
		writer.startDocument("utf-16",false);
		writer.startTag("MapHelperClass");
		writer.attribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
		writer.attribute("xmlns:xsd","http://www.w3.org/2001/XMLSchema");		
		
		writer.Add(nameSpace, "QueryType" , QueryType.toString());
		writer.Add(nameSpace, "ViewType" , ViewType.toString());
		writer.Add(nameSpace, "OutputType" , OutputType.toString());
		writer.Add(nameSpace, "LocaleName" , LocaleName);
		writer.Add(nameSpace, "AddSurveyorNameToPoint" , AddSurveyorNameToPoint);
		writer.Add(nameSpace, "NewStyleKML" , NewStyleKML);
		writer.Add(nameSpace, "TimeDifference" , TimeDifference);
		// write user info
		writer.startTag("UserInfo");
		writer.attribute("xmlns",nameSpace);
		// The UserInfo element is always written; with null user info it is empty.
		if (UserInfo != null)
		{
			writer.Add("Organization" , UserInfo.GetOrganization());
			writer.Add("UserName" , UserInfo.GetUserName());
			writer.Add("Password" , UserInfo.GetPassword());
			writer.Add("ClientVersion" , UserInfo.GetClientVersion());
			writer.Add("DeviceID" , UserInfo.GetDeviceID());
			writer.Add("SID" , UserInfo.GetSID());
			// AppName and ClientType are fixed values here and are not taken from the header's own
			// type or app name.
			writer.Add("AppName", "Android");			
			writer.Add("ClientType", eAuthClientType.AndroidClient.toString());			
		}
		writer.endTag("UserInfo");
		if (LatestLocationsInfo != null)
		{
			writer.startTag("LatestLocationsInfo");
			writer.attribute("xmlns",nameSpace);		
			writer.Add("MaxTime" , LatestLocationsInfo.MaxTime);
			writer.Add("MinTime" , LatestLocationsInfo.MinTime);
			writer.Add("GroupID" , LatestLocationsInfo.GroupID);
			writer.Add("UserID" , LatestLocationsInfo.UserID);
			writer.Add("ProjectID" , LatestLocationsInfo.ProjectID);
			// SearchBy must not be null, since its toString is called; it defaults to All.
			writer.Add("SearchBy" , LatestLocationsInfo.SearchBy.toString());
			writer.endTag("LatestLocationsInfo");
		}
		if (RouteInfo != null)
		{
			writer.startTag("RouteInfo");
			writer.attribute("xmlns",nameSpace);				
			writer.Add("RouteBeginTime" ,RouteInfo.RouteBeginTime);
			writer.Add("RouteEndTime" ,RouteInfo.RouteEndTime);
			// GroupIds and UserIds default to null and must be set before route info is
			// serialised, because UserIds goes straight into Arrays.asList, which needs an array.
			writer.AddArray("GroupIds" , Utils.ToArrayList(RouteInfo.GroupIds) , "int");
			writer.AddArray("UserIds" , new ArrayList<String>(Arrays.asList(RouteInfo.UserIds)) , "string");
			writer.Add("ProjectID" ,RouteInfo.ProjectID);
			// Only UserId is skipped when null; the other route fields are written even when
			// empty.
			if (RouteInfo.UserId != null)
				writer.Add("UserId" ,RouteInfo.UserId);
			writer.endTag("RouteInfo");
		}
		writer.endTag("MapHelperClass");
		writer.endDocument();
		return writer.toString();
	}

	
	/**
	 * Filter values for a latest-locations query, all sent as text; empty strings are written as
	 * empty elements.
	 */
	public static class GpsGetLatestLocationsWire
	{
	    public String MaxTime = "";
	    public String MinTime = "";
	    public String GroupID = "";
	    public String UserID = "";
	    public String ProjectID = "";
	    public eSearchBy SearchBy = eSearchBy.All;    	
	
	}

/// <summary>
/// Helper class for the GpsGetRoute wire method.
/// </summary>
	public static class GpsGetRouteWire
	{
			public String RouteBeginTime = "";
			public String RouteEndTime = "";
			public int TimeDifference = 0;
			public String ProjectID = "";
			public String[] UserIds = null;
			public int[] GroupIds = null;
			public String UserId = null;				
	}
	
/// <summary>
/// Kind of map query to run.
/// </summary>
	public enum eMapQueryType
	{
		Subjects,
		GetLatestLocations,
		GetRoute,
	}


	/**
	 * The constant names of these enums are the values the server receives, so renaming a constant
	 * changes the request.
	 */
	public enum eViewType
	{
		PushPins,
		PolyLine
	}
	public enum eMapOutputType
	{
		BingHtml,
		GoogleKMLFile
	}
	public enum eSearchBy 
	{
		All,
		UserId,
		GroupId
	}

}
