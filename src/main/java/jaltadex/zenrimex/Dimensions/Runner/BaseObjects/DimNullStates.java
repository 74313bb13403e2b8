package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;

import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

/**
 * Stack of null-answer changes, one level per Push; the constructor pushes the bottom level so
 * NotifyNullStateChange has somewhere to write.
 */
public class DimNullStates {
    private DimScriptRunner mRunner;
    private Stack<DimNullState> mNullStates;

    /**
     * The Constructor.
     *
     * @param inRunner the Runner
     */
    public DimNullStates(DimScriptRunner inRunner) {
        this.mRunner = inRunner;
        mNullStates = new Stack<DimNullState>();
        mNullStates.push(new DimNullState());
    }

    /**
     * Restore.
     */
    public void Restore() {
        // Pops and applies the current level, then reapplies the level below so its recorded
        // answers win over anything set in between.
        if (mNullStates.size() > 0)
            mNullStates.pop().Restore();
        if (mNullStates.size() > 0)
            mNullStates.peek().Restore();
    }

    /**
     * Push.
     */
    public void Push() {
        // Freezes the current level into an array before starting a new one; later notifications
        // go only to the new top.
        if (mNullStates.size() > 0)
            mNullStates.peek().Shrink();
        mNullStates.push(new DimNullState());
    }

    /**
     * Notify null state change.
     *
     * @param inIndex  the in index
     * @param inIsNull the in is null
     */
    public void NotifyNullStateChange(int inIndex, boolean inIsNull) {
        // Needs a non-empty stack: peek on an empty Stack throws EmptyStackException, and Restore
        // can pop the last level.
        mNullStates.peek().SetNullState(inIndex, inIsNull);
    }

    /**
     * The type Dim null state.
     */
    private class DimNullState {
        private Hashtable<Integer, Boolean> mSetItems;
        private SetObject[] mSetItemsStore;

        /**
         * Instantiates a new Dim null state.
         */
        public DimNullState() {
        }

        /**
         * Set null state.
         *
         * @param inIndex the in index
         * @param inState the in state
         */
        public void SetNullState(int inIndex, boolean inState) {
            if (mSetItems == null)
                mSetItems = new Hashtable<Integer, Boolean>();
            // Repeated notifications for one index keep only the last state.
            mSetItems.put(inIndex, inState);
        }

        /**
         * Shrink.
         */
        public void Shrink() {
            if (mSetItems != null) {
                int index = 0;
                this.mSetItemsStore = new SetObject[mSetItems.size()];
                for (Map.Entry<Integer, Boolean> kvp : mSetItems.entrySet())
                    this.mSetItemsStore[index++] = new SetObject(kvp.getKey(), kvp.getValue());
                mSetItems.clear();
                mSetItems = null;
            }
        }

        /**
         * Restore.
         */
        public void Restore() {
            ExecuteQuestion ques;
            if (mSetItemsStore != null) {
                for (SetObject kvp : mSetItemsStore) {
                    ques = mRunner.getEngine().GetQuestionByIdx(kvp.Index);
                    // The stored state is inverted: a recorded true clears the null-answer flag.
                    ques.getCurrSubjectAnswer().setIsNullAnswer(!kvp.State);
                }
                // Both stores are dropped after applying, so a level's changes are applied at most
                // once.
                mSetItemsStore = null;
            }
            if (mSetItems != null) {
                for (Map.Entry<Integer, Boolean> kvp : mSetItems.entrySet()) {
                    ques = mRunner.getEngine().GetQuestionByIdx(kvp.getKey());
                    ques.getCurrSubjectAnswer().setIsNullAnswer(!kvp.getValue());
                }
                mSetItems.clear();
                mSetItems = null;
            }
        }
    }

    private class SetObject {
        /**
         * The Index.
         */
        public int Index;
        /**
         * The State.
         */
        public boolean State;

        /**
         * Instantiates a new Set object.
         *
         * @param inIndex the in index
         * @param inState the in state
         */
        public SetObject(int inIndex, boolean inState) {
            Index = inIndex;
            State = inState;
        }
    }
}
