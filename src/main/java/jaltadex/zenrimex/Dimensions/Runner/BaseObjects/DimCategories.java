/*
 * Builds the category collection of a survey question, either from the question's answers or
 * topics, from a chapter's iteration scale, or from a given array of sub-categories. Every
 * category goes into two holders. mAll serves lookups by name, code, key and index. mFiltered
 * backs the visible view, the count, iteration and ordering. Assigning a filter first hides every
 * category and then shows only the matched ones, their sub-categories and their ancestors. Order
 * changes carry a random seed, clear the random order of ancestor collections and pass to an
 * optional order buddy. Save and Restore persist categories, filter, order and seed.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OrderConstants;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.IFindable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategories;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategory;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableCategories;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.compatability.NotSupportedException;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class DimCategories extends DimBasePropertiesObject implements ICategories, IFindable {
    /**
     * Order chosen at construction; Save omits the order when it equals this, and Restore falls
     * back to it.
     */
    private OrderConstants mDefaultOrder;
    /**
     * Last value passed to setInnerFilter, returned as-is by getInnerFilter and written by Save.
     */
    private Object mFilter;
    /**
     * Another collection that receives every order change made here, with the same seed.
     */
    private DimCategories mOrderBuddy;
    /**
     * Header categories that were given sub-categories while filling; getOrderAll also checks
     * their orders.
     */
    private ArrayList<DimCategory> mSubCatOwners;
    private DimCategoriesHolder mAll;
    private DimCategoriesHolder mFiltered;
    private DimQuestion mQuestion;
    /**
     * Assigned only by the sub-category constructor; in the other constructors it is still null
     * when the holders are built.
     */
    private DimCategory mParentCat;

    public DimCategories(DimQuestion inQuestion) {
        super(inQuestion);
        // mParentCat has not been assigned yet here, so both holders get a null parent category.
        this.mAll = new DimCategoriesHolder(this.getRunner(), inQuestion, this.mParentCat, true);
        this.mFiltered = new DimCategoriesHolder(this.getRunner(), inQuestion, this.mParentCat, false);
        this.mQuestion = inQuestion;
        this.InitOrder(OrderConstants.oNormal, null);
    }

    public DimCategories(DimQuestion inQuestion, boolean inOnlyOtherSpec, boolean inForceUseAnswers, Boolean inMatchCodes) {
        super(inQuestion);
        this.mQuestion = inQuestion;
        RefObject<OrderConstants> refOrder=new RefObject<OrderConstants>(OrderConstants.oNormal);
        RefObject<Object> refEnumOrder=new RefObject<Object>(null);
        this.mAll = new DimCategoriesHolder(this.getRunner(), inQuestion, this.mParentCat, true);
        this.mFiltered = new DimCategoriesHolder(this.getRunner(), inQuestion, this.mParentCat, false);
        // Without an executing question nothing is filled, and the order stays oNormal with no
        // property override.
        if (inQuestion.getExecuteQuestion() != null) {
            // A topics question that is not a DimQuestionTopic lists its topics unless answers are
            // forced; the other-specify and code filters then do not apply.
            if (!inForceUseAnswers && inQuestion.getExecuteQuestion().getLogicQuestion().getIsTopicsQuestion() && !(inQuestion instanceof DimQuestionTopic)) {
                this.FillCategories(inQuestion, false, false, null, refOrder, refEnumOrder);
            } else {
                this.FillCategories(inQuestion, true, inOnlyOtherSpec, inMatchCodes, refOrder, refEnumOrder);
            }
        }
        this.InitOrder(refOrder.argvalue, refEnumOrder.argvalue);
    }

    /**
     * Fills both holders in source order and groups categories under headers, reporting the
     * default order and the order-property value through the two RefObject arguments.
     */
    private void FillCategories(DimQuestion inQuestion, boolean inIsAnswers, boolean inOnlyOtherSpec, Boolean inMatchCodes, RefObject<OrderConstants> order, RefObject<Object> orderEnum) {
        DimCategory parent = null;
        ArrayList<DimCategory> cats = null;
        Chapter chapter;
        // The chapter comes from the question itself, not from any chapter passed to a
        // constructor.
        if (inQuestion instanceof DimQuestionChapter) {
            chapter = ((DimQuestionChapter) inQuestion).getLogicChapter();
        } else {
            chapter = null;
        }
        IAnswer[] answers;
        if (chapter != null) {
            answers = chapter.getIterationScale().getAnswers().GetIAnswerArray();
        } else {
            answers = (IAnswer[]) (inIsAnswers ? inQuestion.getExecuteQuestion().GetOriginalAnswerOrder() : inQuestion.getExecuteQuestion().GetOriginalTopicOrder());
        }
        int length = answers.length;
        for (int i = 0; i < length; i++) {
            IAnswer answer = answers[i];
            // An answer is skipped when only other-specify answers are wanted and it is not one,
            // or when inMatchCodes is given and differs from the answer's code flag.
            if ((!inOnlyOtherSpec || answer.getIsOtherSpecify()) && (inMatchCodes == null || inMatchCodes.booleanValue() == ((Answer) answer).getIsCode())) {
                boolean changeParent;
                // The group ends when an answer's parent ID differs from the open header's ID. For
                // example, with header H, then A and B under H, then C with another parent: A and
                // B collect into cats, and C closes H with subs [A, B] and gets no parent.
                if (parent != null && parent.getIAnswer().getID() != answer.getParentAnswerID()) {
                    changeParent = true;
                } else {
                    changeParent = false;
                }
                DimCategory nextParent;
                if (changeParent) {
                    nextParent = null;
                } else {
                    nextParent = parent;
                }
                DimCategory cat = new DimCategory(inQuestion, answer, nextParent, this);
                // A header or a change of parent closes the open group before this category is
                // handled.
                if (answer.getIsHeader() || changeParent) {
                    if (parent != null) {
                        parent.SetSubs(cats.toArray(new DimCategory[cats.size()]));
                        if (this.mSubCatOwners == null) {
                            this.mSubCatOwners = new ArrayList<DimCategory>();
                        }
                        this.mSubCatOwners.add(parent);
                    }
                    if (answer.getIsHeader()) {
                        // A header opens a new group and becomes the parent for the answers that
                        // follow.
                        cats = new ArrayList<DimCategory>();
                        parent = cat;
                    } else {
                        // A non-header that broke the group is left without a group, so later
                        // answers are not collected until the next header.
                        cats = null;
                        parent = nextParent;
                    }
                } else {
                    // cats is null when no header is open, so top-level answers are added to the
                    // holders only.
                    if (cats != null) {
                        cats.add(cat);
                    }
                }
                this.mAll.Add(cat);
                this.mFiltered.Add(cat);
            }
        }
        // The last open group is closed here, since no later answer triggers it.
        if (parent != null) {
            parent.SetSubs(cats.toArray(new DimCategory[cats.size()]));
            if (this.mSubCatOwners == null) {
                this.mSubCatOwners = new ArrayList<DimCategory>();
            }
            this.mSubCatOwners.add(parent);
        }
        if (chapter != null) {
            if (chapter.getRandomizeIterations()) {
                // The chapter's order property, read next, can still override this when it names
                // an OrderConstants value.
                order.argvalue = OrderConstants.oRandomize;
            }
            orderEnum.argvalue = chapter.getProperties().get(eDimProps_QuestionInternal.MDD_Chapter_Order.toString());
        } else {
            // Answers of a topics question ignore the random-answer flags, but the answer-order
            // property is still read below.
            if (inIsAnswers && inQuestion.getExecuteQuestion().getLogicQuestion().getIsTopicsQuestion()) {
            } else {
                if (inQuestion.getExecuteQuestion().getLogicQuestion().getRandomAnswers()) {
                    order.argvalue = OrderConstants.oRandomize;
                }
                // Checked after the randomize flag, so a question with both flags ends up rotated.
                if (inQuestion.getExecuteQuestion().getLogicQuestion().getRandomAnswersAsCyclic()) {
                    order.argvalue = OrderConstants.oRotate;
                }
            }
            orderEnum.argvalue = inQuestion.getExecuteQuestion().getLogicQuestion().getProperties().get(inIsAnswers ? eDimProps_QuestionInternal.MDD_Answer_Order.toString() : eDimProps_QuestionInternal.MDD_Topic_Order.toString());
        }
    }

    public DimCategories(DimQuestion inQuestion, Chapter inChapter) {
        super(inQuestion);
        this.mQuestion = inQuestion;
        this.mAll = new DimCategoriesHolder(this.getRunner(), inQuestion, this.mParentCat, true);
        this.mFiltered = new DimCategoriesHolder(this.getRunner(), inQuestion, this.mParentCat, false);
        RefObject<OrderConstants> order=new RefObject<OrderConstants>(OrderConstants.oNormal);
        RefObject<Object> orderEnum=new RefObject<Object>(null);
        // Only a chapter iterating over a scale gets categories; otherwise the collection stays
        // empty with normal order.
        if (inChapter.getHasIteration() && inChapter.getIterationSourceIsScale()) {
            this.FillCategories(inQuestion, true, false, null, order, orderEnum);
        }
        this.InitOrder(order.argvalue, orderEnum.argvalue);
    }

    public void SetOrderBuddy(DimCategories inCats) {
        this.mOrderBuddy = inCats;
    }

    /**
     * A non-empty orderEnum whose text names an OrderConstants value replaces the given order; an
     * unparsable name leaves the given order in place.
     */
    private void InitOrder(OrderConstants order, Object orderEnum) {
        this.mDefaultOrder = order;
        // Clears any filter, so every category starts visible with no custom order.
        this.setInnerFilter(null);
        if (orderEnum != null) {
            try {
                String s = orderEnum.toString();
                if (s.length() > 0) {
                    this.mDefaultOrder = OrderConstants.valueOf(s);
                }
            } catch (Exception ex) {
            }
        }
        // Seed -1 with the initializing flag stores neither a seed nor the AfterInit mark.
        SetOrderInner(this.mDefaultOrder, -1, true);
    }

    public DimCategories(DimQuestion inQuestion, DimCategory[] inCats, DimCategory inParentCat) {
        super(inQuestion);
        this.mQuestion = inQuestion;
        this.mParentCat = inParentCat;
        this.mAll = new DimCategoriesHolder(this.getRunner(), inQuestion, this.mParentCat, true);
        this.mFiltered = new DimCategoriesHolder(this.getRunner(), inQuestion, this.mParentCat, false);
        for (DimCategory dc : inCats) {
            this.mAll.Add(dc);
            this.mFiltered.Add(dc);
        }
        this.setInnerFilter(null);
        // Goes through the seed-choosing overload, so a sub-collection initialized here uses the
        // survey's current seed.
        SetOrderInner(OrderConstants.oNormal, true);
    }

    @Override
    public final int getCount() {
        return this.mFiltered.getCount();
    }

    /**
     * Reads the random order as full indices from the filtered holder; SetRandomOrder writes it
     * the same way.
     */
    public int[] getRandomOrder() {
        return this.mFiltered.getRandomOrderFullIndices();
    }

    void SetRandomOrder(int[] inRandomOrder) {
        this.mFiltered.setRandomOrderFullIndices(inRandomOrder);
    }

    void SetCustomOrder(int[] inRandomOrder) {
        this.mFiltered.SetCustomOrder(inRandomOrder);
    }

    /**
     * Counts visible categories whose answer is not marked keep-visible.
     */
    public final int getEffectiveVisibleCount() {
        int retVal = 0;
        for (ICategory cat : this.mFiltered.GetFilteredCategories(false)) {
            if (!((DimCategory) (cat)).getIAnswer().getKeepVisible()) {
                retVal++;
            }
        }
        return retVal;
    }

    @Override
    public final Object getFilter() {
        // Each call wraps mFiltered in a new ScriptableCategories.
        return new ScriptableCategories(this.getRunner(), this.mFiltered);
    }

    @Override
    public final void setFilter(Object value) {
        setInnerFilter(value);
    }

    public final Object getInnerFilter() {
        return this.mFilter;
    }

    /**
     * Hides everything, then shows only what the filter names. A list-type filter also becomes the
     * custom order. Any assignment resets the random order.
     */
    public final void setInnerFilter(Object value) {
        boolean setOrderedList = false;
        ArrayList<ICategory> orderedList = null;
        IDimScriptable baseScriptable = null;
        // Failure to reach the base scriptable leaves baseScriptable null.
        try {
            if (value instanceof IDimScriptable) {
                baseScriptable = ((IDimScriptable) value).getBaseScriptable();
            }
        } catch (Exception ex) {
        }
        this.mFilter = value;
        // A null filter, or a ScriptableDvar holding no DVar, shows every category.
        if (this.mFilter == null || (this.mFilter instanceof ScriptableDvar) && ((ScriptableDvar) (this.mFilter)).getDVar() == null) {
            this.MakeVisible(this.mAll.GetAllCategories(), true);
        } else {
            this.MakeVisible(this.mAll.GetAllCategories(), false);
            if (this.mFilter instanceof RunnerOperand) {
                ((DimCategory)this.mAll.getItem(this.mFilter)).setVisible(true, true);
            } else if (this.mFilter instanceof RunnerOperand[]) {
                for (RunnerOperand op : (RunnerOperand[]) this.mFilter) {
                    ((DimCategory) (this.mAll.getItem(op))).setVisible(true, true);
                }
            } else if (this.mFilter instanceof IDimScriptable) {
                // Only the scriptable branches collect a list; a single DimCategory leaves it
                // empty, so the custom order is cleared.
                orderedList = new ArrayList<ICategory>();
                setOrderedList = true;
                if (baseScriptable instanceof ScriptableDvar) {
                    // Category order follows the resolved text, not the stored order.
                    orderedList = this.mAll.CategoryResolve(baseScriptable.toString());
                    this.MakeVisible(orderedList, true);
                } else if (baseScriptable instanceof ScriptableCategories) {
                    for (ScriptableDvar coding : (ScriptableCategories) baseScriptable) {
                        ArrayList<ICategory> tList = this.mAll.GetCategorical(coding);
                        orderedList.addAll(tList);
                        this.MakeVisible(tList, true);
                    }
                } else if (baseScriptable instanceof DimCategory) {
                    ((DimCategory)baseScriptable).setVisible(true, true);
                } else {
                    throw new NotSupportedException("Unknown Filter type - " + baseScriptable.toString());
                }
            } else {
                throw new NotSupportedException("Unknown Filter type - " + this.mFilter.toString());
            }
        }
        // The random order is cleared on every assignment, so a later Restore or order change has
        // to rebuild it.
        this.mFiltered.setRandomOrderFullIndices(null);
        // Custom order holds each matched category's index. For example, if the filter resolves to
        // the categories with indexes 2 and 0, the custom order is [2, 0].
        if (setOrderedList && orderedList != null && orderedList.size() > 0) {
            int[] customOrder = new int[orderedList.size()];
            for (int i = 0; i < orderedList.size(); i++) {
                customOrder[i] = orderedList.get(i).getIndex();
            }
            this.mFiltered.SetCustomOrder(customOrder);
        } else {
            this.mFiltered.SetCustomOrder(null);
        }
    }

    @Override
    public OrderConstants getOrderAll() {
        OrderConstants retVal = this.mFiltered.getOrder();
        if (this.mSubCatOwners != null) {
            for (DimCategory cat : this.mSubCatOwners) {
                OrderConstants temp = cat.getOrderAll();
                if (temp.ordinal() > retVal.ordinal()) {
                    retVal = temp;
                }
            }
        }
        return retVal;
    }

    @Override
    public OrderConstants getOrder() {
        return this.mFiltered.getOrder();
    }

    @Override
    public void setOrder(OrderConstants inValue) {
        this.SetOrderInner(inValue, false);
    }

    /**
     * Non-random orders reuse the survey's current seed; oRandomize draws the next seed from the
     * survey random.
     */
    void SetOrderInner(OrderConstants inOrder, boolean inInitializing) {
        this.SetOrderInner(inOrder,
                (inOrder != OrderConstants.oRandomize ? this.getRunner().getSurveyRandom().getSeed() : this.getRunner().getSurveyRandom().getNextSeed()), inInitializing);
    }

    /**
     * Outside initialization this marks the holder AfterInit and stores the seed. It also clears
     * the random order of each ancestor's parent collection, walking up until a parent or its
     * parent collection is null.
     */
    private void SetOrderInner(OrderConstants inValue, int inRandomSeed, boolean inInitializing) {
        if (!inInitializing) {
            this.mFiltered.AfterInit = true;
            this.mFiltered.setLocalRandomSeed(inRandomSeed);
            for (DimCategory parent = this.mParentCat; parent != null && parent.getParentCategories() != null; parent = (DimCategory) parent.getParent()) {
                parent.getParentCategories().SetRandomOrder(null);
            }
        }
        this.mFiltered.setOrder(inValue);
        if (this.mOrderBuddy != null) {
            // The buddy always gets a non-initializing call, so it stores the seed even while this
            // collection is initializing.
            this.mOrderBuddy.SetOrderInner(inValue, inRandomSeed, false);
        }
    }

    /**
     * Sets visibility recursively into each category's sub-categories through their full holders.
     * When showing, it also makes every ancestor visible, passing false as the second argument.
     */
    private void MakeVisible(java.lang.Iterable<ICategory> inCategories, boolean inVisible) {
        for (ICategory cat : inCategories) {
            ((DimCategory) cat).setVisible(inVisible, true);
            DimCategories subs = (DimCategories) cat.getCategories();
            if (subs != null) {
                this.MakeVisible(subs.mAll.GetAllCategories(), inVisible);
            }
            if (inVisible) {
                for (ICategory parent = cat.getParent(); parent != null; parent = parent.getParent()) {
                    ((DimCategory)parent).setVisible(true, false);
                }
            }
        }
    }

    @Override
    public final Object getItem(Object Index) {
        return mAll.getItem(Index);
    }

    @Override
    public void setItem(Object Index, Object value) {
        throw new NotImplementedException();
    }

    @Override
    public RunnerOperand CallGetMember(String inMember, RunnerOperand... inArgs) {
        RunnerOperand operand;
        // A member name that matches a category returns that category as an operand; any other
        // name falls through to the base members.
        if (!DotNetToJavaStringHelper.isNullOrEmpty(inMember) && this.mAll.Contains(inMember)) {
            ICategory val = this.mAll.getItem(new ScriptableDvar(this.getRunner(), DVar.Create(inMember)));
            operand = new RunnerOperand(this.getRunner(), val);
        } else {
            operand = super.CallGetMember(inMember, inArgs);
        }
        return operand;
    }

    /**
     * A category is reported visible when the filtered holder contains it.
     */
    public final boolean IsVisible(DimCategory inCategory) {
        return this.mFiltered.Contains(inCategory);
    }

    public final void RefreshText(boolean inWithCreate) {
        for (ICategory category : this.mFiltered.GetAllCategories()) {
            ((DimCategory) category).RefreshText(inWithCreate);
        }
    }

    @Override
    protected DimProperties DoCreateProps() {
        return new DimProperties(this.getRunner());
    }

    @Override
    public DimSaveableData Save() {
        // Categories, filter, order and seed are written only when mAll holds at least one
        // category.
        DimSaveableData data = super.Save();
        if (this.mAll.getCount() > 0) {
            for (ICategory cat : this.mAll.GetAllCategories()) {
                data.setItem(cat.getName(), ((DimCategory) (cat)).Save());
            }
            data.setObject(this.getInnerFilter());
            // The order is written only when it differs from mDefaultOrder, and the seed only when
            // it differs from -1.
            data.SaveWithDefault("Order", this.getOrder(), this.mDefaultOrder);
            data.SaveWithDefault("OrderRandomSeed", this.mFiltered.getLocalRandomSeed(), -1);
        }
        return data;
    }

    @Override
    public void Restore(DimSaveableData inRestoreInformation) {
        super.Restore(inRestoreInformation);
        if (inRestoreInformation != null) {
            for (ICategory cat : this.mAll.GetAllCategories()) {
                if (inRestoreInformation.ContainsKey(cat.getName())) {
                    ((DimCategory) (cat)).Restore((DimSaveableData) (inRestoreInformation.getItem(cat.getName())));
                }
            }
            // The filter is reapplied after the categories are restored and before the order,
            // since applying it clears the random order.
            this.setInnerFilter(inRestoreInformation.getObject());
            // Restore accepts a stored Random object under OrderRandom, installed with seed -1, or
            // otherwise the OrderRandomSeed number.
            if (inRestoreInformation.ContainsKey("OrderRandom")) {
                this.mFiltered.setLocalRandom((Random) inRestoreInformation.getItem("OrderRandom"));
                this.SetOrderInner(inRestoreInformation.LoadWithDefault("Order", this.mDefaultOrder), -1, false);
            } else {
                this.SetOrderInner(inRestoreInformation.LoadWithDefault("Order", this.mDefaultOrder), inRestoreInformation.LoadWithDefault("OrderRandomSeed", -1), false);
            }
        } else {
            // Without saved data only the filter is cleared; the order and categories stay as they
            // are.
            this.setInnerFilter(null);
        }
    }

    @Override
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        // Indexed access defaults to Item; bare access defaults to Value, which returns the
        // filtered view.
        return inArgs != null && inArgs.length > 0 ? "Item" : "Value";
    }

    @Override
    public boolean getSupportsIndexer() {
        return true;
    }

    @Override
    protected Object CallGetIndexer(RunnerOperand[] args) {
        // Unwraps an operand and reduces non-category scriptables to their base value before the
        // lookup.
        Object o = args[0];
        if (o instanceof RunnerOperand) o = ((RunnerOperand)o).getValue();
        if (!(o instanceof DimCategory) && o instanceof IDimScriptable)
        {
            IDimScriptable properIndex = ((IDimScriptable)o).getBaseScriptable();
            o = properIndex;
        }
        // A numeric DVar selects by position in the filtered holder; any other key looks up the
        // full holder.
        if (o instanceof ScriptableDvar && ((ScriptableDvar)o).getDVar().getIsNumericType())
        {
            return this.mFiltered.ByIndex(((ScriptableDvar)o).getDVar().ToInt());
        }
        return this.mAll.getItem(o);
    }

    @Override
    public Object getValue() {
        return new ScriptableCategories(this.getRunner(), this.mFiltered);
    }

    @Override
    public void setValue(Object inObject) {
        this.setInnerFilter(inObject);
    }

    @Override
    public Iterator<ICategory> iterator() {
        return this.mFiltered.GetFilteredCategories(false).iterator();
    }

    /**
     * Includes hidden categories, unlike iterator, which walks only the filtered ones.
     */
    public Iterable<ICategory> GetAllCategories() {
        return this.mAll.GetAllCategories();
    }

    /**
     * Resolves the text against all categories and returns their key codes as a
     * ScriptableCategories in resolved order.
     */
    public final ScriptableCategories GetFromString(String inCategories) {
        ArrayList<ICategory> categories = this.mAll.CategoryResolve(inCategories);
        ArrayList<ScriptableDvar> codings = new ArrayList<ScriptableDvar>();
        for (ICategory cat : categories) {
            codings.add(new ScriptableDvar(this.getRunner(), (cat.getKeyCode())));
        }
        return new ScriptableCategories(this.getRunner(), codings.toArray(new ScriptableDvar[0]));
    }

    @Override
    public boolean getSupportsKey() {
        return true;

    }

    @Override
    public boolean getSupportsIndex() {
        return true;
    }

    @Override
    public Object FindItemByKey(ScriptableDvar inKey) {
        return this.mAll.getItem(inKey);
    }

    @Override
    public Object FindItemByIndex(long inKey) {
        // Looks up by position in mAll, after narrowing the long to int, while
        // FindFilteredItemByIndex uses the filtered holder.
        return this.mAll.ByIndex((int) inKey);
    }

    public DimCategory FindFilteredItemByIndex(long inKey) {
        return this.mFiltered.ByIndex((int) inKey);
    }

    public DimCategory FindByName(String inName) {
        return this.mAll.FindByName(inName);
    }

    public DimCategory FindByCode(String inCode) {
        return this.mAll.FindByCode(inCode);
    }
}
