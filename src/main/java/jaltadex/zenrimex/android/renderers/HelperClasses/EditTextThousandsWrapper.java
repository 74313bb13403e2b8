/*
 * Turns an EditText into a numeric field whose text is regrouped with
 * XMLConvert.sThousandSeparator as the user types, and exposes the separator-free text and its
 * parsed value. When thousands are on, the constructor attaches the inner TextWatcher. The watcher
 * limits typed keys to digits, minus and the separators, records the cursor's digit index in
 * beforeTextChanged, then in afterTextChanged rewrites the whole text and puts the cursor back
 * after the same digit. In that mode the copy, paste and select-all menus are also suppressed. The
 * remaining public methods forward to the EditText, and with thousands off they pass text through
 * unformatted.
 */
package jaltadex.zenrimex.android.renderers.HelperClasses;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;

import org.mozilla.javascript.Helper;

public class EditTextThousandsWrapper {

    private class ThousandSeparatorTextWatcher implements TextWatcher {

        private final boolean mAllowFloat;
        private final EditText mEditText;
        /**
         * Cursor position counted in non-separator characters, so it stays valid when the
         * separators move; set in beforeTextChanged and consumed in afterTextChanged.
         */
        private int mCursorPosition;

        public ThousandSeparatorTextWatcher(final EditText inEditText, final boolean inAllowFloat) {
            this.mEditText = inEditText;
            this.mAllowFloat = inAllowFloat;
            this.mEditText.setKeyListener(GetDigitsKeyListener(inAllowFloat));
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int start,
                final int count, final int after) {
            // We need to figure out our cursor position and delta, if any
            final String text = this.mEditText.getText().toString();
            // Counts the characters before the edit start that are not thousand separators; in
            // 1S234, where S is the thousand separator, start 3 gives 2.
            this.mCursorPosition = 0;
            for (int i = 0; i < start; i++)
                if (text.charAt(i) != XMLConvert.sThousandSeparator.charAt(0))
                    this.mCursorPosition++;
            // A one-character deletion moves the target back one place: deleting at start 2 in
            // 1S234 turns the count 1 into 0, and after the text becomes 134 the cursor sits where
            // the 2 was.
            if ((count == 1) && (after == 0)) {
                // the user is deleting
                this.mCursorPosition--;
            }
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i1,
                final int i2) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            try {

                String originalTxt = this.mEditText.getText().toString();

                // Detached while the text is rewritten, since each setText below would otherwise
                // re-enter afterTextChanged; the finally block re-attaches it even after an
                // exception.
                this.mEditText.removeTextChangedListener(this);

                // don't allow another decimal separator once one exists
                this.mEditText.setKeyListener(GetDigitsKeyListener(!originalTxt
                        .contains(XMLConvert.sDecimalSeparator)
                        && this.mAllowFloat));

                if (!Helper.isNullOrEmpty(originalTxt)) {
                    // Text starting with the decimal separator is replaced by 0 followed by that
                    // separator, so the text keeps an integer digit.
                    if (originalTxt.startsWith(XMLConvert.sDecimalSeparator)) {
                        originalTxt = "0" + XMLConvert.sDecimalSeparator;
                        this.mEditText.setText(originalTxt);
                    }

                    // Runs only for a leading 0 not directly followed by the decimal separator;
                    // the run of leading zeros collapses to one, e.g. 0007 becomes 07 and 000
                    // becomes 0.
                    if (originalTxt.startsWith("0")
                            && !originalTxt.startsWith("0" + XMLConvert.sDecimalSeparator)) {
                        // strip leading zeros
                        int lookahead = 0;
                        while ((lookahead < originalTxt.length())
                                && ('0' == (originalTxt.charAt(lookahead))))
                            lookahead++;

                        String fix = Character.toString(originalTxt.charAt(0));
                        if (lookahead != 0)
                            fix = originalTxt.charAt(0) + originalTxt.substring(lookahead);
                        this.mEditText.setText(fix);
                    }

                    // Thousand separators are removed and the decimal separator turned into '.',
                    // the form GetDecimalFormattedString splits on; the EditText is read again so
                    // the rewrites above are included.
                    String cleanString = this.mEditText.getText().toString()
                            .replace(XMLConvert.sThousandSeparator, "")
                            .replace(XMLConvert.sDecimalSeparator, ".");
                    if (!originalTxt.equals("")) {
                        this.mEditText.setText(GetDecimalFormattedString(cleanString));
                    }

                    this.mEditText.setSelection(this.mEditText.getText().toString().length());
                }

                // Fix the cursor position
                int fixPos = 0;
                int pos = 0;

                originalTxt = this.mEditText.getText().toString();
                // Walks the new text until mCursorPosition + 1 non-separator characters are
                // passed, so fixPos falls right after that digit: typing 5 at the front of 1S234
                // gives position 0 and, in 51S234, fixPos 1. Running past the end throws, and the
                // catch leaves the cursor at the end.
                while (pos <= this.mCursorPosition) {
                    final char cPos = originalTxt.charAt(fixPos);
                    if (cPos != XMLConvert.sThousandSeparator.charAt(0))
                        pos++;
                    fixPos++;
                }
                this.mEditText.setSelection(fixPos);

            } catch (final Exception e) {
                // Just don't crash here
                this.mEditText.setSelection(this.mEditText.getText().length());
            } finally {
                this.mEditText.addTextChangedListener(this);
            }
        }

        /**
         * Inserts sThousandSeparator every three characters from the right of the integer part and
         * re-attaches the fraction with sDecimalSeparator; 1234567.89 gives 1S234S567, the decimal
         * separator, then 89. The split is used only when exactly one '.' is present, otherwise
         * the whole input counts as the integer part.
         */
        public String GetDecimalFormattedString(final String StringThousandSeparator) {
            final String[] split = StringThousandSeparator.split("\\.", -1);
            int counter = 0;
            String beforeDecimal = StringThousandSeparator;
            String afterDecimal = null;
            String finalResult = "";

            if (split.length == 2) {
                beforeDecimal = split[0];
                afterDecimal = split[1];
            }
            final int beforeDecimalLength = beforeDecimal.length();
            for (int i = beforeDecimalLength - 1; i >= 0; i--) {

                finalResult = beforeDecimal.charAt(i) + finalResult;
                counter++;

                if (counter == 3) {
                    // No separator before the first character or right after a leading minus, so
                    // -123 stays -123.
                    if (i > 0 && beforeDecimal.charAt(i - 1) != '-') {
                        finalResult = XMLConvert.sThousandSeparator + finalResult;
                    }
                    counter = 0;
                }
            }
            if (afterDecimal != null) {
                finalResult = finalResult + XMLConvert.sDecimalSeparator + afterDecimal;
            }
            return finalResult;
        }

        public String GetOriginalString() {
            final String cleanString = this.mEditText.getText().toString()
                    .replace(XMLConvert.sThousandSeparator, "");
            return cleanString;
        }

        /**
         * afterTextChanged rebuilds this listener with inAllowFloat false once a decimal separator
         * is present, so a second one cannot be typed.
         */
        private DigitsKeyListener GetDigitsKeyListener(final boolean inAllowFloat) {
            // List which contains DigitsKeyListener's acceptable
            // characters. If space or something like
            // that is added, it will also allow spaces.

            final StringBuilder sb = new StringBuilder("01234567890-");
            sb.append(XMLConvert.sThousandSeparator);
            if (inAllowFloat)
                sb.append(XMLConvert.sDecimalSeparator);

            return DigitsKeyListener.getInstance(sb.toString());
        }
    }

    // blocks the text selection context menu.
    private final ActionMode.Callback sBlockMenu = new ActionMode.Callback() {
        // Returning false from onCreateActionMode stops the selection action mode from starting.
        @Override
        public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
            return false;
        }

        @Override
        public void onDestroyActionMode(final ActionMode actionMode) {
        }
    };
    private EditText mEditText;
    private ThousandSeparatorTextWatcher mWatcher;

    /**
     * With inUseThousands false no watcher is attached and mWatcher stays null; the methods that
     * use mWatcher then fall back to the raw EditText text.
     */
    public EditTextThousandsWrapper(final EditText inEditText, final boolean inUseThousands,
            final boolean inAllowFloat) {
        this.mEditText = inEditText;

        if (inUseThousands) {
            this.mWatcher = new ThousandSeparatorTextWatcher(this.mEditText, inAllowFloat);
            this.mEditText.addTextChangedListener(this.mWatcher);
            this.mEditText.setLongClickable(false);
            // setCustomSelectionActionModeCallback and setTextIsSelectable need API 11, so older
            // devices only lose the long click.
            if (Build.VERSION.SDK_INT >= 11) {
                // This kills paste/copy/select all

                this.mEditText.setCustomSelectionActionModeCallback(this.sBlockMenu);
                this.mEditText.setTextIsSelectable(false);
            }

        } else
            this.mWatcher = null;
    }

    public EditText GetEditText() {
        return this.mEditText;
    }

    /**
     * Expects '.' as the decimal mark, because the watcher splits on it; without a watcher the
     * input is returned unchanged.
     */
    public String GetDecimalFormattedString(final String org) {
        // do our best to format string according to user's preferred
        // thousand/decimal separator
        String modified = org;
        if (this.mWatcher != null)
            modified = this.mWatcher.GetDecimalFormattedString(org);

        return modified;
    }

    public String GetTextClean() {
        if (this.mWatcher != null)
            return this.mWatcher.GetOriginalString();
        else
            return this.mEditText.getText().toString();
    }

    /**
     * Drops the EditText reference that every forwarding method dereferences, so this must be the
     * last call on the wrapper.
     */
    public void DetachSpecific() {
        if (this.mWatcher != null) {
            this.mEditText.removeTextChangedListener(this.mWatcher);
            this.mWatcher = null;
        }
        this.mEditText = null;
    }

    /**
     * Parses the text with only thousand separators removed; any exception yields null instead of
     * propagating.
     */
    public Double GetValue() {
        Double retVal = null;
        try {

            String s = GetTextClean();
            retVal = DVarDec.MultiParse(s);
        } catch (Exception e) {
        }

        return retVal;
    }

    // region wrapper methods
    public void addTextChangedListener(final TextWatcher inListener) {
        this.mEditText.addTextChangedListener(inListener);
    }

    public void removeTextChangedListener(final TextWatcher inListener) {
        this.mEditText.removeTextChangedListener(inListener);
    }

    public void setTextAppearance(final Context context, final int answerText) {
        this.mEditText.setTextAppearance(context, answerText);
    }

    public void setTextSize(final int complexUnitPx, final int getAnswerTextSizePx) {
        this.mEditText.setTextSize(complexUnitPx, getAnswerTextSizePx);
    }

    public void setEnabled(final boolean b) {
        this.mEditText.setEnabled(b);
    }

    public void setFilters(final InputFilter[] filterArray) {
        this.mEditText.setFilters(filterArray);
    }

    /**
     * Formats before setting; an attached watcher then also processes the new text in
     * afterTextChanged.
     */
    public void setText(final String text) {
        this.mEditText.setText(GetDecimalFormattedString(text));
    }

    public void append(final String s) {
        this.mEditText.append(s);
    }

    public void requestFocus() {
        this.mEditText.requestFocus();
    }

    public boolean isFocused() {
        return this.mEditText.isFocused();
    }

    public int getSelectionStart() {
        return this.mEditText.getSelectionStart();
    }

    public void setSelection(final int selection) {
        this.mEditText.setSelection(selection);

    }

    public void setGravity(final int gravity) {
        this.mEditText.setGravity(gravity);
    }

    public void setImeOptions(final int imeActionDone) {
        this.mEditText.setImeOptions(imeActionDone);
    }
    // endregion

}
