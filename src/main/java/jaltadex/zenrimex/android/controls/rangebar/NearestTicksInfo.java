/*
 * Nearest left and right tick indexes with their distances; equal indexes mean the point is on a
 * tick.
 */
package jaltadex.zenrimex.android.controls.rangebar;

public class NearestTicksInfo 
{		
	public int LeftTickIndex;
	public float DistanceToLeftTick;
	
	public int RightTickIndex;
	public float DistanceToRightTick;

	public boolean IsOnTick() 
	{		
		return LeftTickIndex == RightTickIndex;		
	}

}
