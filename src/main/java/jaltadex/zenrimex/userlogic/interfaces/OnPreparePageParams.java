/*
 * Wraps the array of questions on a page and finds one by question index and, optionally,
 * iteration index. GetQuestion and IsQuestionInPage both go through GetQuestionIter with iteration
 * -1.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public class OnPreparePageParams {
    public OnPreparePageParams(PageQuestion[] inQuestions) {
        mQuestions = inQuestions;
    }

    private PageQuestion[] mQuestions;

    public PageQuestion[] getQuestions() {
        return mQuestions;
    }

    public boolean IsQuestionInPage(int inQuestionIndex) {
        return GetQuestion(inQuestionIndex) != null;
    }

    public PageQuestion GetQuestion(int inQuestionIndex) {
        return GetQuestionIter(inQuestionIndex, -1);
    }

    /**
     * Scans in array order and returns the first match or null; -1 matches any iteration, so with
     * questions (5,0) and (5,1), GetQuestionIter(5, -1) returns (5,0) and GetQuestionIter(5, 1)
     * returns (5,1).
     */
    public PageQuestion GetQuestionIter(int inQuestionIndex, int inIterIndex) {
        PageQuestion retVal = null;
        for (PageQuestion q : mQuestions) {
            if ((q.getIndex() == inQuestionIndex) && ((inIterIndex == -1) || (inIterIndex == q.getIterationIndex()))) {
                retVal = q;
                break;
            }
        }
        return retVal;
    }

    /**
     * This base type reports index -1, iteration -1 and not entered; only visibility is stored,
     * starting true.
     */
    public static class PageQuestion {
        public int getIndex() {
            return -1;
        }

        public int getIterationIndex() {
            return -1;
        }

        public boolean getEntered() {
            return false;
        }

        private boolean mVisible = true;

        public boolean getVisible() {
            return mVisible;
        }

        public void setVisible(boolean inValue) {
            mVisible = inValue;
        }
    }
}
