/*
 * One region of the target image, with an index, a title, a shape and outline points. It can be
 * built empty, from a flat comma-separated coordinate list, or from JSON, and orders by index so
 * region lists can be sorted.
 */
package jaltadex.zenrimex.android.renderers;

import android.graphics.Point;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionTopicsOnImageRegion implements Comparable
{
    private ArrayList<Point> mPoints;
    private int mIdx;
    private String mTitle;
    private eShape mShape;
    public enum eShape
    {
        poly,
        rect,
        circle
    }
    public PositionTopicsOnImageRegion(int inIndex, String inTitle)
    {
        this(new ArrayList<Point>(), inIndex, inTitle, eShape.poly);
    }

    /**
     * inPoints alternates x and y, so "10,20,30,40" yields the points (10,20) and (30,40).
     */
    public PositionTopicsOnImageRegion(String inPoints, int inIndex, String inTitle, String inShape)
    {
        mPoints = new ArrayList<Point>();
        String[] pointsString = inPoints.split(",");
        for (int i = 0; i < pointsString.length; i=i+2)
        {
            Point p = new Point(Integer.parseInt(pointsString[i]), Integer.parseInt(pointsString[i+1]));
            mPoints.add(p);
        }
        // An unknown shape name leaves mShape null, while the points, index and title are still
        // set.
        try{
            mShape = eShape.valueOf(inShape);
        } catch (Exception e){

        }

        mIdx = inIndex;
        mTitle = inTitle;
    }


    private PositionTopicsOnImageRegion(ArrayList<Point> inPoints, int inIndex, String inTitle, eShape inShape)
    {
        mPoints = inPoints;
        mIdx = inIndex;
        mTitle = inTitle;
        mShape = inShape;
    }


    /**
     * Expects Points (objects with X and Y), Index, Title and Shape, where Shape is an ordinal
     * into poly, rect, circle. Returns null for null or empty input, a JSON error, or an empty
     * point list.
     */
    public static PositionTopicsOnImageRegion Parse(String inJson)
    {
        PositionTopicsOnImageRegion region = null;
        ArrayList<Point> points = new ArrayList<Point>();

        if ((inJson != null) && inJson.length() > 0)
        {
            try
            {
                JSONObject jRoot = new JSONObject(inJson);
                JSONArray arr = jRoot.getJSONArray("Points");
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject o = arr.getJSONObject(i);
                    points.add(new Point(o.getInt("X"), o.getInt("Y")));
                }
                int idx = jRoot.getInt("Index");
                String title = jRoot.getString("Title");
                eShape shape=eShape.values()[jRoot.getInt("Shape")];
                if (points.size() > 0)
                {
                    region = new PositionTopicsOnImageRegion(points, idx, title, shape);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return region;
    }

    public ArrayList<Point> getPoints()
    {
        return mPoints;
    }

    public int getIndex()
    {
        return mIdx;
    }

    public String getTitle()
    {
        return mTitle;
    }

    @Override
    public int compareTo(Object obj)
    {
        PositionTopicsOnImageRegion mObj = (PositionTopicsOnImageRegion) obj;
        // Orders ascending by index, so a region with index 2 sorts before one with index 5.
        return this.getIndex() - mObj.getIndex();
    }

    public eShape getShape()
    {
        return mShape;
    }
}
