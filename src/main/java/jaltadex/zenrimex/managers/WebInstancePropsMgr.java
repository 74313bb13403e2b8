/*
 * Keeps the web instance properties stored in the database in step with those delivered in a
 * package. Update takes the "WebInstanceProps" entry out of the package and replaces all stored
 * properties with it, while lookups go straight to the database. GetInstance returns null until
 * CreateInstance has run.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.WebInstancePropLight;
import jaltadex.zenrimex.logic.WebInstancePropsLight;

public class WebInstancePropsMgr
{
	private static WebInstancePropsMgr sInstance;
	private Context mContext;

	private WebInstancePropsMgr(Context inContext)
	{
		mContext = inContext;
	}

	public static WebInstancePropsMgr CreateInstance(Context inContext)
	{
		sInstance = new WebInstancePropsMgr(inContext);
		return sInstance;
	}

	public static WebInstancePropsMgr GetInstance()
	{
		return sInstance;
	}

	/**
	 * A null package, or one without the entry, leaves the database untouched. Because the entry
	 * is removed, a second Update with the same package does nothing. Insertion is attempted only
	 * after the delete succeeds, so a failed delete keeps the old properties.
	 */
	public void Update(STGObjectsHashmap inPackageDS)
	{
		if (inPackageDS == null)
		{
			return;
		}

		WebInstancePropsLight item = (WebInstancePropsLight) inPackageDS.get("WebInstanceProps");
		if (item != null)
		{
			// remove the props from the package
			inPackageDS.remove("WebInstanceProps");
			// delete all WebInstanceProp items in the DB
			boolean deleted = Database.GetInstance().DeleteAllWebInstanceProps();
			if (deleted)
			{
				// insert the new props into the DB
				if (!Database.GetInstance().InsertWebInstanceProps(item))
				{
				}
			}

		}
	}

	/**
	 * Delegates directly to the database, with no caching here.
	 */
	public boolean GetWebInstanceProp(double inInstanceID, RefObject<WebInstancePropLight> outValue)
	{
		return Database.GetInstance().GetWebInstanceProp(inInstanceID, outValue);
	}
}
