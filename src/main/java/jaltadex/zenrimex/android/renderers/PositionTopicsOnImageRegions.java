/*
 * Holds the regions of a target image as an array sorted by index, parsed from a JSON object that
 * has a Regions array.
 */
package jaltadex.zenrimex.android.renderers;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionTopicsOnImageRegions
{

    PositionTopicsOnImageRegion[] mRegions;

    public PositionTopicsOnImageRegion[] getRegions()
    {
        return mRegions;
    }

    public PositionTopicsOnImageRegions(PositionTopicsOnImageRegion[] inRegions)
    {
        mRegions = inRegions;
    }

    /**
     * Each array element is reparsed by PositionTopicsOnImageRegion.Parse, and null results are
     * dropped. A JSON error keeps the regions read so far, so the result is never null but may be
     * empty.
     */
    public static PositionTopicsOnImageRegions Parse(String inJson)
    {
        ArrayList<PositionTopicsOnImageRegion> regions = new ArrayList<PositionTopicsOnImageRegion>();

        if (!DotNetToJavaStringHelper.isNullOrEmpty(inJson))
        {
            try
            {
                JSONObject o = new JSONObject(inJson);
                JSONArray arr = o.getJSONArray("Regions");
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject o1 = arr.getJSONObject(i); //Each one of these is a region
                    PositionTopicsOnImageRegion reg = PositionTopicsOnImageRegion.Parse(o1.toString());
                    if (reg != null)
                    {
                        regions.add(reg);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        Collections.sort(regions); //Sort the regions by index

        PositionTopicsOnImageRegions retVal = new PositionTopicsOnImageRegions(regions.toArray(new PositionTopicsOnImageRegion[regions.size()]));
        return retVal;
    }

}
