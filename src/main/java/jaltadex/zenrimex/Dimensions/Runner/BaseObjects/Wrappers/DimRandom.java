/*
 * Keeps an integer seed for scripts, hands out Random instances built from it, and saves that seed
 * through Save and Restore. getRandom gives a fresh generator on the current seed and leaves the
 * seed unchanged. getNextRandom and getNextSeed move the seed on to the first nextInt of a
 * generator built on the old seed, so a chain of calls repeats the same seed sequence from the
 * constructor's value. getNextRandom returns the generator on the old seed, while getNextSeed
 * returns the new seed.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSaveableData;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;

import java.util.Random;

public class DimRandom extends DimWrapper {

    private int mSeed;
    private Random mRandom;
    /**
     * Set only in the constructor; setSeed and Restore leave it alone, so getInitialMetaDataRandom
     * restarts from the first seed every time.
     */
    private int mInitialSeed;

    public DimRandom(DimScriptRunner inRunner, int inRandomSeed) {
        super(inRunner);
        mSeed = inRandomSeed;
        mRandom = new Random(mSeed);
        mInitialSeed = mSeed;
    }

    public int getSeed() {
        return mSeed;
    }

    public void setSeed(int value) {
        mSeed = value;
        mRandom = new Random(mSeed);
    }

    public Random getInitialMetaDataRandom() {
        return new Random(mInitialSeed);
    }

    public Random getRandom() {
        return new Random(mSeed);
    }

    public Random getNextRandom() {
        Random retVal = new Random(mSeed);
        mSeed = retVal.nextInt();
        return retVal;
    }

    /// Gets the next seed; calling this advances the stored seed as well
    public int getNextSeed() {
        Random retVal = new Random(mSeed);
        mSeed = retVal.nextInt();
        return mSeed;
    }

    @Override
    public DimSaveableData Save() {
        DimSaveableData retVal = super.Save();
        retVal.setItem("Seed", mSeed);
        return retVal;
    }

    @Override
    public void Restore(DimSaveableData inRestoreInformation) {
        super.Restore(inRestoreInformation);
        setSeed((Integer) inRestoreInformation.getItem("Seed"));
    }
}
