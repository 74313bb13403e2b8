/*
 * Wraps one answer or topic of a question as a category object that the script runner can read and
 * change. Names, coding, factor and text formatting come from the wrapped IAnswer. Visibility goes
 * to the question's execute question when there is one, and to a local flag otherwise.
 * Sub-categories are held both as a raw array and as a DimCategories collection, which supplies
 * order, filter, count and iteration. Label and style objects are created on first access, and
 * Save/Restore carry sub-category, label and style state alongside the base properties.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.CategoryAttributes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.CategoryTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.FontEffects;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OrderConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimUtils;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategories;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategory;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabel;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestion;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyle;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.IAnswerExecutionProviderWritable;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Utils;

import java.util.Iterator;

public class DimCategory extends DimBasePropertiesObject implements
		ICategory, IAnswerExecutionProviderWritable {
	/**
	 * Enclosing category given to the constructor; getParent returns it as is.
	 */
	private DimCategory mParent;
	/**
	 * Raw sub-category array, kept so Restore can rebuild mSubCats and setVisible can recurse into
	 * the children.
	 */
	private DimCategory[] mSubs;
	private DimCategories mSubCats;

	private DimQuestion mQuestion;
	/**
	 * Must be non-null at construction, because the constructor dereferences it to register this
	 * object as the answer's writable execution provider.
	 */
	private IAnswer mAnswer;

	/**
	 * Read and written only when the question has no execute question.
	 */
	private boolean mVisible;

	private DimLabel mLabel;
	private DimStyle mStyle;
	/**
	 * Only assigned here in this class, so getAttributes returns the caNone value.
	 */
	private CategoryAttributes mAttributes = CategoryAttributes.caNone;
	private DimCategories mParentCategories;

	public DimCategory(DimQuestion inQuestion, IAnswer inAnswer,
			DimCategory inParent, DimCategories inParentCategories) {
		super(inQuestion);
		this.mAnswer = inAnswer;
		this.mParent = inParent;
		this.mParentCategories = inParentCategories;
		this.mQuestion = inQuestion;
		this.mVisible = false;
		mAnswer.setExecutionProviderWritable(this);
	}

	/**
	 * A null array leaves the current subs unchanged; a non-null one replaces both the array and
	 * the collection, dropping any earlier collection state.
	 */
	public void SetSubs(DimCategory[] inCats) {
		if (inCats != null) {
			this.mSubs = inCats;
			// Create the collection immediately, even though it's creation is
			// "Lazy"
			mSubCats = new DimCategories(mQuestion, inCats, this);
		}
	}

	/**
	 * A leaf returns a one-element array holding its own answer index, so index 3 gives {3}; a
	 * parent delegates to its sub-collection.
	 */
	public int[] getRandomOrder() {
		return mSubCats != null ? mSubCats.getRandomOrder() : new int[] {
		mAnswer.getIndex() };
	}

	public final DimLabel getInnerLabel() {
		if (mLabel == null) {
			mLabel = new DimLabel(mQuestion, this);
		}
		return mLabel;
	}

	public final ILabel getLabel() {
		return getInnerLabel();
	}

	/**
	 * When inWithCreate is false, a label that was never created is not refreshed, so no label is
	 * created just for this call.
	 */
	public final void RefreshText(boolean inWithCreate) {
		if (inWithCreate) {
			getInnerLabel().RefreshText();
		} else {
			if (mLabel != null) {
				mLabel.RefreshText();
			}
		}
	}

	/**
	 * A Topic answer is cast to Topic and any other answer to Answer, so an IAnswer of neither
	 * type would throw ClassCastException.
	 */
	@Override
	protected DimProperties DoCreateProps() {
		return mAnswer instanceof Topic ? new DimProperties(
				this.mQuestion.getRunner(), ((Topic) mAnswer).getProperties())
				: new DimProperties(this.mQuestion.getRunner(),
						((Answer) mAnswer).getProperties());
	}

	/*
	 * GetDefaultMember, when called indicates the name of the default member of
	 * the class, assuming it exists on the object.
	 */
	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		// With no arguments the default member is "Categories" for a category that has subs and
		// "Coding" for a leaf; any argument selects "Item".
		return inArgs == null || inArgs.length == 0 ? (mSubCats != null ? "Categories"
				: "Coding")
				: "Item";
	}

	public final IAnswer getIAnswer() {
		return mAnswer;
	}

	public final String getName() {
		// Other-specify answers are named by their other-spec variable, all others by their
		// dimensions name.
		return mAnswer.getIsOtherSpecify() ? mAnswer
				.getDimensionsOtherSpecVar() : mAnswer.getDimensionsName();
	}

	public final IStyle getStyle() {
		if (this.mStyle == null) {
			mStyle = new DimStyle(this, DimUtils.GetControlType(mQuestion));
		}
		return this.mStyle;
	}

	public final boolean getVisible() {
		// With an execute question, visibility is looked up by topic or answer index, and a
		// temporary invisible header also counts as visible; without one, the local flag is
		// returned.
		return this.mQuestion.getExecuteQuestion() != null ? (mAnswer instanceof Topic ? mQuestion
				.getExecuteQuestion().IsTopicVisible(mAnswer.getIndex())
				: this.mQuestion.getExecuteQuestion().IsAnswerVisible(
						mAnswer.getIndex()))
				|| mQuestion.IsTempInvisibleHeader(mAnswer) : mVisible;
	}

	public final void setVisible(boolean value, boolean inWithChildren) {
		if (this.mQuestion.getExecuteQuestion() != null) {
			if (mAnswer instanceof Topic) {
				this.mQuestion.getExecuteQuestion().SetVisibleTopic(
						mAnswer.getIndex(), value);
			} else {
				this.mQuestion.getExecuteQuestion().SetVisibleAnswer(
						mAnswer.getIndex(), value);
			}
			// Recursion into children happens only in the execute-question branch; the fallback
			// branch below changes only this category's flag.
			if (inWithChildren) {
				if (mSubs != null && mSubs.length > 0) {
					for (DimCategory cat : mSubs) {
						cat.setVisible(value, inWithChildren);
					}
				}
			}
		} else {
			mVisible = value;
		}
	}

	public String toString() {
		return String.format("DimCategory: %1$s[%2$s]", this.getName(),
				this.getKeyCode());
	}

	// Not implemented
	public int getAttributes() {
		// Reports the member as not implemented through the runner, then still returns a value.
		this.getRunner()
				.DoEmulatorNotImplemented("DimCategory", "Attributes");
		return mAttributes.getValue();
	}

	public ICategories getCategories() {
		if (mSubCats == null) {
		}
		// Null for a leaf that never received subs.
		return mSubCats;
	}

	public int getCategoryType() {
		return CategoryTypes.ctCategory.getValue();
	}

	public int getCount() {
		// Counts only effectively visible sub-categories; a leaf gives 0.
		return mSubCats != null ? mSubCats.getEffectiveVisibleCount() : 0;
	}

	public Object getFactor() {
		return mAnswer.getProperties().get(
				eDimProps_QuestionInternal.Jaltadex_Answer_Factor.toString());
	}

	// Return null, or a collection
	public Object getFilter() {
		return mSubCats != null ? mSubCats.getFilter() : null;
	}

	public void setFilter(Object value) {
		if (mSubCats != null) {
			mSubCats.setInnerFilter(value);
		}
	}

	public String getFullName() {
		return this.getName();
	}

	public int getIndex() {
		return this.mAnswer.getIndex();
	}

	public String getKeyCode() {
		// Decimal string of the coding, so coding 12 gives "12".
		return String.valueOf(this.getCoding());
	}

	public long getCoding() {
		// The coding is widened to long; -1 stands in when there is no answer.
		return this.mAnswer != null ? (long) mAnswer.getCoding() : -1;
	}

	public OrderConstants getOrderAll() {
		// A leaf has no ordering of its own and reports oNormal.
		return mSubCats != null ? mSubCats.getOrderAll()
				: OrderConstants.oNormal;
	}

	public OrderConstants getOrder() {
		OrderConstants retVal = OrderConstants.oNormal;
		if (mSubCats != null) {
			retVal = mSubCats.getOrder();
		}
		return retVal;
	}

	public void setOrder(OrderConstants inValue) {
		// On a leaf the new order is ignored.
		if (mSubCats != null) {
			mSubCats.SetOrderInner(inValue, false);
		}
	}

	public IQuestion getOtherQuestion() {
		// The two other-spec getters differ only in the flag passed to GetOtherSpec; the inner one
		// casts the result to DimQuestionOtherSpecify.
		return mQuestion != null ? mQuestion.GetOtherSpec(this, true) : null;
	}

	public DimQuestionOtherSpecify getOtherQuestionInner() {
		return mQuestion != null ? (DimQuestionOtherSpecify) mQuestion
				.GetOtherSpec(this, false) : null;
	}

	public ICategory getParent() {
		return this.mParent;
	}

	public DimCategories getParentCategories() {
		return this.mParentCategories;
	}

	// Not supported
	public Object getItem(Object Index) {
		this.getRunner().DoEmulatorNotImplemented("DimCategory", "Item");
		return null;
	}

	// Not supported
	public void setItem(Object Index, Object value) {
		this.getRunner().DoEmulatorNotImplemented("DimCategory", "Item");
	}

	// Not supported
	public Object[] getValue() {
		this.getRunner().DoEmulatorNotImplemented("DimCategory", "Value");
		return null;
	}

	public Iterator<ICategory> iterator() {
		// A leaf yields an empty iterator rather than null.
		return mSubCats != null ? mSubCats.iterator() : Utils.<ICategory> emptyIterator();
	}

	@Override
	public DimSaveableData Save() {
		// Only sub-objects that already exist are saved, so a label or style that was never
		// touched adds no entry.
		DimSaveableData retVal = super.Save();
		if (mSubCats != null) {
			retVal.setItem("SubCats", mSubCats.Save());
		}
		if (mLabel != null) {
			retVal.setItem("Label", mLabel.Save());
		}
		if (mStyle != null) {
			retVal.setItem("Style", mStyle.Save());
		}
		return retVal;
	}

	@Override
	public void Restore(DimSaveableData inRestoreInformation) {
		super.Restore(inRestoreInformation);
		if (inRestoreInformation.ContainsKey("SubCats")) {
			// Saved sub-category data rebuilds the collection from mSubs if needed; when no data
			// was saved, an existing collection is restored from null.
			if (mSubCats == null) {
				mSubCats = new DimCategories(mQuestion, mSubs, this);
			}
			mSubCats.Restore((DimSaveableData) inRestoreInformation
					.getItem("SubCats"));
		} else {
			if (mSubCats != null) {
				mSubCats.Restore(null);
			}
		}
		// Saved label or style data is applied to the object, creating it if needed; otherwise
		// the object is dropped and the getter recreates it on next use.
		if (inRestoreInformation.ContainsKey("Label")) {
			getInnerLabel().Restore((DimSaveableData) inRestoreInformation
					.getItem("Label"));
		} else {
			mLabel = null;
		}

		if (inRestoreInformation.ContainsKey("Style")) {
			((DimStyle) getStyle()).Restore((DimSaveableData) inRestoreInformation
					.getItem("Style"));
		} else {
			mStyle = null;
		}
	}

	@Override
	public String getTextForSort() {
		// Sorts by the answer's final display text, falling back to the category name.
		return mAnswer != null ? mAnswer._getFinalText() : getName();
	}

	/**
	 * Returns the label's style without creating the label or its style.
	 */
	DimStyle getLabelStyleOrNull() {
		return mLabel != null ? mLabel.getStyleOrNull() : null;
	}

	/**
	 * Empty, because the text getters below recompute their values on every call.
	 */
	@Override
	public void ResetTextProps() {
	}

	// --------------- Text parameters --------------------------------------------------------------------------------------------------------------

	@Override
	public int getDisplayColor() {
		// The label style's color, converted from HTML form, wins over the answer's color only
		// when a label style exists and has a color set.
		return getLabelStyleOrNull() != null
				&& getLabelStyleOrNull().getColor() != null ? Utils
				.ColorFromHTML(getInnerLabel().getStyle().getColor())
				: mAnswer.getDisplayColor();
	}

	/**
	 * Empty, because display color is derived from the label style or the answer.
	 */
	@Override
	public void setDisplayColor(int inColor) {
	}

	@Override
	public boolean getUseBold() {
		// When the label style has a font, bold is the feBold bit of its effects, so effects with
		// both the bold and italic bits set give true here and in getUseItalic.
		return getLabelStyleOrNull() != null && getLabelStyleOrNull().getFontOrNull() != null
				? (getInnerLabel().getStyle().getFont().getEffects() & FontEffects.feBold.getValue()) != 0
				: mAnswer.getUseBold();
	}

	@Override
	public void setUseBold(boolean inValue) {
	}

	@Override
	public boolean getUseItalic() {
		return getLabelStyleOrNull() != null && getLabelStyleOrNull().getFontOrNull() != null
				? (getInnerLabel().getStyle().getFont().getEffects() & FontEffects.feItalic.getValue()) != 0
				: mAnswer.getUseItalic();
	}

	@Override
	public void setUseItalic(boolean inValue) {
	}

	@Override
	public boolean getUseUnderline() {
		return getLabelStyleOrNull() != null && getLabelStyleOrNull().getFontOrNull() != null
				? (getInnerLabel().getStyle().getFont().getEffects() & FontEffects.feUnderline
						.getValue()) != 0 : mAnswer.getUseUnderline();
	}

	@Override
	public void setUseUnderline(boolean inValue) {
	}

	public boolean getNotSelectable() {
		// False until the style object has been created.
		return mStyle != null && mStyle.getNotSelectable();
	}

	public boolean getReadOnly() {
		return mStyle != null && mStyle.getControl() != null
				&& mStyle.getControl().getReadOnly();
	}

	public boolean getLabelHidden() {
		// Hidden if either the category's own style or its label's style says so; neither object
		// is created by this check.
		return mStyle != null && mStyle.getLabelHidden()
				|| (mLabel != null && mLabel.getStyleOrNull() != null && mLabel
						.getStyleOrNull().getLabelHidden());
	}

	// ------------------- Other Specify properties ---------------------------
	@Override
	public boolean getOtherSpecAllowNull() {
		// Null is allowed when the other-spec question, or the parent question if there is none,
		// is not must-answer.
		return getOtherQuestionInner() != null ? !getOtherQuestionInner()
				.getMustAnswer() : !mQuestion.getMustAnswer();
	}

	@Override
	public double getOtherSpecRangeMin() {
		// With no other-spec question the range is open: -Double.MAX_VALUE below, and
		// Double.MAX_VALUE above in the next getter.
		return getOtherQuestionInner() != null ? getOtherQuestionInner()
				.getRangeMin() : -Double.MAX_VALUE;
	}

	@Override
	public double getOtherSpecRangeMax() {
		return getOtherQuestionInner() != null ? getOtherQuestionInner()
				.getRangeMax() : Double.MAX_VALUE;
	}

	@Override
	public boolean getOtherSpecRangeMinEnable() {
		// Range limits count as enabled only when an other-spec question exists and sets them.
		return getOtherQuestionInner() != null && getOtherQuestionInner()
				.getLimitRangeMin();
	}

	@Override
	public boolean getOtherSpecRangeMaxEnable() {
		return getOtherQuestionInner() != null && getOtherQuestionInner()
				.getLimitRangeMax();
	}

	@Override
	public int getOtherSpecNumericPrecision() {
		// -1 for precision, and for scale below, when there is no other-spec question.
		return getOtherQuestionInner() != null ? getOtherQuestionInner()
				.getNumericPrecision() : -1;
	}

	@Override
	public int getOtherSpecNumericScale() {
		return getOtherQuestionInner() != null ? getOtherQuestionInner()
				.getNumericScale() : -1;
	}

	// ------------------- Before / After text ------------------------
	@Override
	public String getBeforeText() {
		RefObject<Object> prop = new RefObject<Object>(null);
		// An absent property gives an empty string; a stored value is cast to String, the same as
		// in getAfterText.
		return (mAnswer.getProperties().TryGetValue(
				eDimProps_QuestionRuntime.Jaltadex_Open_Ended_Before_Text
						.toString(), prop)) ? (String) prop.argvalue : "";
	}

	@Override
	public String getAfterText() {
		RefObject<Object> prop = new RefObject<Object>(null);
		return (mAnswer.getProperties().TryGetValue(
				eDimProps_QuestionRuntime.Jaltadex_Open_Ended_After_Text
						.toString(), prop)) ? (String) prop.argvalue : "";
	}
}
