/*
 * Static helpers for a script runner, in four groups. The first picks an overload by name and
 * arguments: FindMethod narrows the class's public methods, FindFunction keeps a leading candidate
 * plus a set of tied ones, and PreferSignature compares parameter types. The second invokes the
 * chosen method: BindingInvoke builds the values and passes any mismatched one through ChangeType
 * and CastPrimitive. The third expands {#…}, {+…}, {*…} and {@…} placeholders in display text:
 * GetDimReplacers finds them, GetQuesFromPath resolves question paths, and Format substitutes
 * formatted values. The rest builds signature and debug strings and maps a question's logic type
 * to a control type; no method keeps state between calls.
 */
package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimCategory;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimQuestion;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimQuestionChapter;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimQuestionIteration;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimQuestionPage;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimResponse;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IBlackHole;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategory;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eDateTimeFormat;
import jaltadex.zenrimex.logic.eQuestionAttachmentSourceType;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.regex.Pattern;

import static jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes.*;

/**
 * Holds only static members and no fields that change, so any method can be called from anywhere
 * without setup.
 */
public final class DimUtils {

    /**
     * FIRST_ARG and SECOND_ARG are single bits, so OR-ing both gives 3, the same as
     * PREFERENCE_AMBIGUOUS; PreferSignature relies on this when it merges per-position results.
     */
    private static final int PREFERENCE_EQUAL = 0;
    private static final int PREFERENCE_FIRST_ARG = 1;
    private static final int PREFERENCE_SECOND_ARG = 2;
    private static final int PREFERENCE_AMBIGUOUS = 3;

    public static final byte CONVERSION_NONTRIVIAL = (byte) (0);
    public static final byte CONVERSION_TRIVIAL = (byte) (1);
    public static final byte CONVERSION_NONE = (byte) (99);


    /**
     * Writes the parameter types between the given brackets, separated by ", ". When isVarArgs is
     * set, the last entry is prefixed with "params". For example, parameters Integer and Long give
     * "(int, long)".
     */
    public static String ToSignature(char parenOpen, Class[] pi, char parenClose, boolean isVarArgs) {
        StringBuilder sb = new StringBuilder();
        sb.append(parenOpen);
        for (int i = 0; i < pi.length; i++) {
            if (i > 0) sb.append(", ");
            // Only the final position can be the variable-length one, so only that entry gets the
            // marker.
            if (isVarArgs && i == pi.length - 1)
                sb.append("params ");
            sb.append(ToSignature(pi[i]));
        }

        sb.append(parenClose);
        return sb.toString();
    }

    /**
     * Produces "return declaringClass.name(params)"; for example, a method Run on class a.B
     * returning Integer and taking one Long gives "int a.B.Run(long)".
     */
    public static String ToSignature(Method mi) {

        return ToSignature(mi.getReturnType()) + " " +
                ToSignature(mi.getDeclaringClass()) + "." +
                mi.getName() +
                ToSignature('(', mi.getParameterTypes(), ')', mi.isVarArgs());
    }

    public static String ToSignature(Class type) {

        return ToSignature(type, false);
    }

    /**
     * Outside the array path, the boxed Short, Integer, Long, Boolean and Double classes, void and
     * Object get short names ("bool" for Boolean, "object" for Object); any other class falls back
     * to Class.getName(). Setting inArrayOverride sends an array type down that non-array branch.
     */
    public static String ToSignature(Class type, boolean inArrayOverride) {

        String s = null;
        if (type.isArray() && !inArrayOverride) {

            String ret = ToSignature(type, true);
            // The suffix is everything from the first '[' in the runtime array name.
            s = ret + type.getName().substring(type.getName().indexOf("["));
        } else {
            s =
                    (type == Short.class) ? "short" :
                            (type == Integer.class) ? "int" :
                                    (type == Long.class) ? "long" :
                                            (type == void.class) ? "void" :
                                                    (type == Boolean.class) ? "bool" :
                                                            (type == Double.class) ? "double" :
                                                                    (type == Object.class) ? "object" :
                                                                            type.getName();

        }
        return s;
    }


    /**
     * Compares two candidate parameter lists position by position for each argument and returns
     * the OR of the per-position preferences. The result is 0 when every position has the same
     * type, 1 when only the first list is more specific, 2 when only the second is, and 3 when
     * they conflict or cannot be compared. For a variable-length list, every position from its
     * last parameter onward uses that last parameter's type.
     */
    private static int PreferSignature(Object[] args, Class[] sig1, Class[] sig2, boolean hasParams1, boolean hasParams2) {
        Class type1 = null;
        Class type2 = null;
        Class paramsType1;
        Class paramsType2;
        int totalPreference = 0;
        // For a Java varargs method this last type is the array class of the variable part.
        if (hasParams1) paramsType1 = sig1[sig1.length - 1];
        else paramsType1 = null;
        if (hasParams2) paramsType2 = sig2[sig2.length - 1];
        else paramsType2 = null;
        // For each applicable parameter position, determine which type
        // is more specific
        for (int j = 0; j < args.length; j++) {
            // If the two signatures have different method parameter type,
            // prefer the more specific type
            if (sig1.length >= j && (!hasParams1 || j < sig1.length - 1))
                type1 = sig1[j];
            else
                type1 = paramsType1;
            if (sig2.length >= j && (!hasParams2 || j < (sig2.length - 1)))
                type2 = sig2[j];
            else
                type2 = paramsType2;
            // Positions where both lists have the same class add nothing, so two identical lists
            // end with a preference of 0.
            if (type1 != type2) {
                Object arg = args[j];

                // Otherwise, take the more derived type (which is also
                // probably strictly more specific)
                int rank1 = 0;
                int rank2 = 0;

                int preference = 0;
                // Both ranks start at 0 and are not changed, so the choice is settled by
                // isAssignableFrom. For example, type1 Object and type2 String gives
                // Object.isAssignableFrom(String) as true, so the second list, which is more
                // specific, is preferred.
                if (rank1 < rank2)
                    preference = PREFERENCE_FIRST_ARG;
                else if (rank1 > rank2)
                    preference = PREFERENCE_SECOND_ARG;
                else if (rank1 != 0)
                    // If both types have the same nontrivial
                    // rank, there's no way to pick between them
                    preference = PREFERENCE_AMBIGUOUS;
                else if (type1.isAssignableFrom(type2))
                    preference = PREFERENCE_SECOND_ARG;
                else if (type2.isAssignableFrom(type1))
                    preference = PREFERENCE_FIRST_ARG;
                else
                    preference = PREFERENCE_AMBIGUOUS;
                // Bits from earlier positions are kept: a run of 1s stays 1, but a 1 followed by a
                // 2 becomes 3.
                totalPreference |= preference;

                // If we just found that both args are better, then this
                // method must be ambiguous with itself, so quit.  If
                // nothing is better, but nothing is worse, keep going.
                if (totalPreference == (PREFERENCE_FIRST_ARG | PREFERENCE_SECOND_ARG)) {
                    // Because PREFERENCE_AMBIGUOUS is also 3, a single incomparable position
                    // returns immediately, just as a mix of first and second wins does.
                    return totalPreference;
                }
            }
        }
        // Reached only with 0, 1 or 2, since a value of 3 has already returned.
        return totalPreference;
    }

    /**
     * Collects the class's public methods, including inherited ones, whose names match inName
     * ignoring case. A single match is returned without checking the arguments. Several matches
     * are resolved by FindFunction, and no match gives null because FindFunction returns -1 for an
     * empty array.
     */
    public static Method FindMethod(Class inType, String inName, RunnerOperand[] inArgs) {

        Method[] methods = inType.getMethods();
        Method retVal = null;
        ArrayList<Method> namedMethods = new ArrayList<Method>();
        for (Method method : methods) {
            if (method.getName().equalsIgnoreCase(inName)) {
                namedMethods.add(method);
            }
        }

        // With one candidate, a mismatch in argument count or type only shows up later, when the
        // method is invoked.
        if (namedMethods.size() == 1) {
            retVal = namedMethods.get(0);
        } else {

            int i = FindFunction(namedMethods.toArray(new Method[namedMethods.size()]), inArgs);
            if (i >= 0) {
                retVal = namedMethods.get(i);
            }
        }
        return retVal;
    }

    /**
     * Writes a line only when GenInfo reports a debug build, so the join of the arguments is not
     * evaluated otherwise.
     */
    private static void LogMethod(String inExtraInfo, Method inMethod, RunnerOperand[] inArgs) {

        if (GenInfo.IsDebug()) {

            Logger.LogMessage(String.format("%1$s  - Method[%2$s], Args[%3$s]", inExtraInfo, inMethod.getName(), DotNetToJavaStringHelper.join(inArgs)));
        }
    }

    /**
     * Returns the index of the chosen method in methodsOrCtors, or -1. Candidates are filtered
     * only by argument count; types are compared only between candidates, through PreferSignature.
     * The current leader is firstBestFit, and candidates that neither beat nor lose to every best
     * are stored in extraBestFits.
     */
    public static int FindFunction(Method[] methodsOrCtors, RunnerOperand[] args) {

        if (methodsOrCtors.length == 0)
            return -1;
        // A single candidate is accepted whenever its parameter count equals the argument count or
        // it is varargs; its types are not compared.
        if (methodsOrCtors.length == 1) {
            Method member = methodsOrCtors[0];

            Class[] pis = member.getParameterTypes();
            int alength = pis.length;
            if (alength != args.length && !methodsOrCtors[0].isVarArgs())
                return -1;

            LogMethod("Found only", member, args);
            return 0;
        }

        // A valid index in firstBestFit marks the leader; only the first extraBestFitsCount slots
        // of extraBestFits hold live indexes.
        int firstBestFit = -1;
        int[] extraBestFits = null;
        int extraBestFitsCount = 0;
        // Find best fit among the methods
        for (int i = 0; i < methodsOrCtors.length; i++) {
            Method member = methodsOrCtors[i];

            Class[] pis = member.getParameterTypes();
            int alength = pis.length;

            // A non-varargs method needs exactly args.length parameters; a varargs method passes
            // this filter with any count.
            if (alength != args.length && !member.isVarArgs())
                continue;
            if (firstBestFit < 0) {
                // No previous matches
                if (GenInfo.IsDebug()) {

                }
                firstBestFit = i;
            } else {
                int betterCount = 0, worseCount = 0;

                // Index -1 stands for the leader, so the loop compares the new member with the
                // leader first and then with each stored extra.
                for (int j = -1; j != extraBestFitsCount; j++) {
                    // j == -1 => firstBestFit

                    int bestFitIndex;

                    if (j == -1) bestFitIndex = firstBestFit;
                    else bestFitIndex = extraBestFits[j];

                    Method bestFit = methodsOrCtors[bestFitIndex];

                    // Compare the signature of this method to the
                    // signature of the previous best fit method.
                    int preference = PreferSignature(args,
                            pis,
                            bestFit.getParameterTypes(),
                            member.isVarArgs(),
                            methodsOrCtors[bestFitIndex].isVarArgs());

                    // The break leaves the counters short of extraBestFitsCount + 1. For example,
                    // a conflict with the leader alone leaves both at 0, so the member falls
                    // through to the branch that adds it to the best-fit set.
                    if (preference == PREFERENCE_AMBIGUOUS)
                        break;
                    // The first list passed to PreferSignature is the new member's, so
                    // PREFERENCE_FIRST_ARG means the new member is more specific than this best.
                    if (preference == PREFERENCE_FIRST_ARG) {
                        betterCount++;
                    } else if (preference == PREFERENCE_SECOND_ARG) {
                        worseCount++;
                    } else {
                        // No preference: a static member declared in a derived
                        // type replaces the current best fit, otherwise this
                        // member is ignored.
                        if (Modifier.isStatic(bestFit.getModifiers()) && bestFit.getDeclaringClass().isAssignableFrom(member.getDeclaringClass())) {
                            // The derived static member takes over the slot of the best it
                            // matched, so the set does not grow. The counters are still unchanged,
                            // so the checks after the loop decide whether it is also appended.
                            LogMethod("Substituting (overridden static)", member, args);

                            // Pick the derived member
                            if (j == -1) firstBestFit = i;
                            else extraBestFits[j] = i;
                        } else {
                            LogMethod("Ignoring same signature member ", member, args);
                        }

                    }
                } // for

                // Beating every current best makes the member the sole leader. Resetting the count
                // discards the extras, and their slots in the array are reused later.
                if (betterCount == (extraBestFitsCount + 1)) {
                    LogMethod("New first applicable ", member, args);
                    firstBestFit = i;
                    extraBestFitsCount = 0;
                } else if (worseCount == (extraBestFitsCount + 1)) {
                    // Losing to every current best leaves the leader and the set unchanged.
                    LogMethod("Rejecting (all current bests better) ", member, args);

                    // Ignore this one, since all of the other matches
                    // were better

                } else {

                    // Mixed or incomplete comparisons leave the member tied with the current
                    // bests, so it is appended to the set.
                    LogMethod("Added to best fit set ", member, args);

                    if (extraBestFits == null) {
                        // length - 1 slots are always enough, because the leader is never stored
                        // in this array.
                        extraBestFits = new int[methodsOrCtors.length - 1];
                    }
                    extraBestFits[extraBestFitsCount] = i;
                    extraBestFitsCount = extraBestFitsCount + 1;
                }

            }
        }

        int pos;
        // Ties kept in extraBestFits do not cause a failure; whenever any candidate passed the
        // count filter, the leader's index is returned.
        if (firstBestFit < 0)
            pos = -1;
        else if (extraBestFitsCount < 0)
            throw new RuntimeException("no func");
        else
            pos = firstBestFit;
        return pos;
    }

    /**
     * Splits a value of a {...} section into its name and the formatting
     * that follows the first ':'.
     */
    public static String GetNonFormattedName(String inValue, RefObject<String> outFormatting) {

        // Only the first ':' splits the value. For example, "Score:0.00" returns "Score" and sets
        // the formatting to "0.00", while "Score" returns itself with formatting "". Any later
        // colons stay inside the formatting.
        int index = inValue.indexOf(":");
        outFormatting.argvalue = "";
        if (index > -1) {
            outFormatting.argvalue = inValue.substring(index + 1);
            inValue = inValue.substring(0, index);
        }
        return inValue;
    }

    /**
     * Uses the runner that owns the question.
     */
    public static String Format(DimQuestion inQues, String inText) {

        return Format(inQues.getRunner(), inQues, inText);
    }

    /**
     * Replaces each placeholder found by GetDimReplacers with a value chosen by its first
     * character, formatted by the runner's global Format function. A failure on one placeholder is
     * caught and leaves that placeholder's text as it was. An escaping RuntimeException from the
     * scan returns whatever has been substituted so far.
     */
    public static String Format(DimScriptRunner inRunner, DimQuestion inQues, String inText) {

        String retVal = inText;

        try {
            // Each entry is the text between the braces, without them.
            ArrayList<String> matches = GetDimReplacers(inText);

            for (String match : matches) {
                try {
                    int answerIndex = -1;
                    RunnerVar runnerVar = null;
                    DimQuestion ques = null;

                    RefObject<String> extraVal = new RefObject<String>(null);
                    String value;
                    String formatting;
                    RefObject<String> formattingRef = new RefObject<String>(null);
                    // Splits off the formatting, so "{#Q:0.0}" resolves "#Q" and formats the
                    // result with "0.0".
                    value = GetNonFormattedName(match, formattingRef);
                    formatting = formattingRef.argvalue;

                    switch (value.charAt(0)) {
                        case '#':
                            // {#Path} - the response of the question found by path
                            int i = 0;
                            String subQuesPath = null;
                            // The second character selects the question the path starts from: '^'
                            // climbs up a number of levels, '\' starts from the runner's
                            // variables, and anything else starts from the nearest real parent.
                            switch (value.charAt(1)) {
                                case '^':
                                    // Each "^." adds one level to a base of 1. For example,
                                    // "#^.^.Q" gives count 3 and lastindex 5, so the path is "Q".
                                    int count = 1;
                                    int lastindex = -1;
                                    for (int idx = 0; idx < value.length() - 1; idx++) {
                                        if (value.charAt(idx) == '^' && value.charAt(idx + 1) == '.') {
                                            count++;
                                            idx++;
                                            lastindex = idx + 1;
                                        }
                                    }
                                    subQuesPath = value.substring(lastindex);
                                    // First walks from inQues itself up past any chapter or page
                                    // wrappers, so that those wrappers do not count as levels.
                                    for (ques = inQues; ques instanceof DimQuestionChapter || ques instanceof DimQuestionPage; ques = (DimQuestion) ques.getParentQuestion())
                                        ;
                                    // Each level moves to the parent and also skips a single
                                    // chapter or page wrapper above it.
                                    for (int idx = 0; idx < count; idx++) {
                                        ques = (DimQuestion) ques.getParentQuestion();
                                        if (ques instanceof DimQuestionChapter ||
                                                ques instanceof DimQuestionPage) ques = (DimQuestion) ques.getParentQuestion();
                                    }
                                    break;
                                // "#\.Path" resolves from the runner's variables, because
                                // GetQuesFromPath receives a null start. If the third character is
                                // not '.', the path stays null.
                                case '\\':
                                    if (value.charAt(2) == '.') {
                                        subQuesPath = value.substring(3);
                                        ques = null;
                                    }
                                    break;
                                // The path after '#' is resolved from inQues's parent, skipping
                                // chapter and page wrappers.
                                default:
                                    subQuesPath = value.substring(1);
                                    for (ques = (DimQuestion) inQues.getParentQuestion(); ques instanceof DimQuestionChapter || ques instanceof DimQuestionPage; ques = (DimQuestion) ques.getParentQuestion())
                                        ;
                                    break;
                            }
                            // extraVal is filled when the path ends in a Categories segment; in
                            // that case the returned question is null.
                            ques = GetQuesFromPath(inRunner, ques, subQuesPath, extraVal);

                            // For a categorical response, the labels of the selected categories
                            // are joined with ", "; any other response uses the string form of its
                            // base scriptable.
                            if (ques != null && ques.getResponse() != null &&
                                    ((DimResponse) ques.getResponse()).getBaseScriptable() != null) {
                                IDimScriptable bScriptable = ((DimResponse) ques.getResponse()).getBaseScriptable();
                                if (bScriptable instanceof ScriptableCategories) {
                                    ArrayList<String> vals = new ArrayList<String>();

                                    for (ScriptableDvar cat : ((ScriptableCategories) bScriptable)) {
                                        vals.add(((ICategory) ques.getCategories().getItem(cat)).getLabel().getText());
                                    }

                                    value = DotNetToJavaStringHelper.join(", ", vals.toArray(new String[]{}));
                                } else {
                                    value = bScriptable.toString();
                                }
                            } else if ((i) != 0) {
                                value = runnerVar.getOp().getValue().toString();
                            } else {
                                // Otherwise the category label from a Categories segment is used,
                                // if there is one. If not, value is still the text of the
                                // placeholder name, for example "#Q", and that text is what gets
                                // formatted.
                                if (extraVal.argvalue != null) {
                                    value = (extraVal.argvalue);
                                }
                            }

                            break;
                        // {+Q.c} gives the image id of category c. {+Q} gives the image of the
                        // answered category for an answered categorical question, and otherwise
                        // the id of the question's first attachment. The last '.' separates the
                        // category, so "+A.B.c" resolves path "A.B" with category "c".
                        case '+':
                            answerIndex = value.lastIndexOf('.');
                            if (answerIndex != -1) {
                                ques = GetQuesFromPath(inRunner, null, value.substring(1, answerIndex), null);
                            } else {
                                ques = GetQuesFromPath(inRunner, null, value.substring(1), null);
                            }

                            if (ques != null) {
                                if (answerIndex != -1) {
                                    value = ((DimCategory) ques.getCategories().getItem(value.substring(answerIndex + 1))).getIAnswer().getImageId();
                                } else if (ques.getExecuteQuestion().getLogicQuestion().getIsCategorical() && ques.getWasAnswered()) {
                                    value = ((DimCategory) ques.getCategories().getItem(ques.getResponse().getValue())).getIAnswer().getImageId();
                                } else {
                                    value = ques.getExecuteQuestion().GetAttachmentItems(eQuestionAttachmentSourceType.Question)[0].AttachmentID;
                                }
                            }

                            break;
                        case '*':
                            // {*Gender}  / {*Race.2}
                            //  - the question label, or the label of the given category
                            answerIndex = value.lastIndexOf('.');
                            // The last '.' separates the category: "*Race.2" resolves "Race" and
                            // looks up category "2", while "*A.B" is read as question A with
                            // category B, not as a nested path.
                            if (answerIndex != -1) {
                                ques = GetQuesFromPath(inRunner, null, value.substring(1, answerIndex), null);
                            } else {
                                ques = GetQuesFromPath(inRunner, null, value.substring(1), null);
                            }

                            if (ques != null) {
                                if (answerIndex != -1) {
                                    value = ((DimCategory) ques.getCategories().getItem(value.substring(answerIndex + 1))).getLabel().getText();
                                } else {
                                    value = ques.getLabel().getText();
                                }
                            }
                            break;
                        case '@':
                            // {@} shows the current iteration label, {@n} the label n levels up
                            if (value.equals("@")) {
                                // Three forms are handled: a bare "@", a text suffix such as
                                // "@a.b" whose number of segments selects a level from the
                                // outermost side, and a number such as "@2" that selects a level
                                // counted from the innermost.
                                value = inQues.getIterationText();
                            } else if (!Utils.TryParseInt(value.substring(1), new RefObject<Integer>(0))) {
                                // Only the number of segments matters, not their text. With
                                // iteration texts collected innermost first as [inner, mid,
                                // outer], "@a.b" gives 2 segments, so index 3 - 2 = 1 is picked,
                                // which is "mid".
                                String[] chapters = value.substring(1).split(Pattern.quote("."), -1);

                                DimQuestion baseQuestion;
                                // An iteration question starts from itself; any other question
                                // starts from its enclosing iteration.
                                if (inQues instanceof DimQuestionIteration) {
                                    baseQuestion = inQues;
                                } else {
                                    baseQuestion = inQues.getParentIteration();
                                }
                                ArrayList<String> shortNames = new ArrayList<String>();
                                // Collection stops at the first ancestor with no iteration text,
                                // so the list may be shorter than the real nesting depth.
                                for (; baseQuestion != null && baseQuestion.getIterationText() != null; baseQuestion = baseQuestion.getParentIteration()) {
                                    shortNames.add(baseQuestion.getIterationText());
                                }
                                value = shortNames.get(shortNames.size() - chapters.length);
                            } else {
                                // "@1" uses the starting iteration and "@2" its parent. For
                                // example, with count 3 the loop climbs twice. A value of 0 or
                                // less behaves like 1, because the loop does not run.
                                RefObject<Integer> count = new RefObject<Integer>(0);
                                if (Utils.TryParseInt(value.substring(1), count)) {
                                    DimQuestion parent;
                                    if (inQues instanceof DimQuestionIteration) {
                                        parent = inQues;
                                    } else {
                                        parent = inQues.getParentIteration();
                                    }
                                    for (i = 1; i < count.argvalue; i++) {
                                        parent = parent.getParentIteration();
                                    }
                                    value = parent.getIterationText();
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // String.replace swaps every occurrence of "{match}", so a repeated
                    // placeholder is resolved once; its later copies in the list find nothing left
                    // to replace.
                    retVal = retVal.replace(String.format("{%1$s}", match), inRunner.getGlobalFunctions().Format(new ScriptableDvar(inRunner, value), formatting));
                } catch (Exception e) {

                }
            }

        }
        catch (RuntimeException e)
        {

        }

        return retVal;
    }

    /**
     * Scans for '{' at depth 0 followed immediately by '@', '#', '*' or '+', and records the inner
     * text when the depth returns to 0. For example, "Hi {#Q{x}} {y}" yields only "#Q{x}". Braces
     * that are not closed at the end of the text yield nothing, and a '}' at depth 0 is ignored.
     */
    private static ArrayList<String> GetDimReplacers(String inText) {

        ArrayList<String> retVal = new ArrayList<String>();
        int bracesCount = 0, lindex = 0;
        int tLen = inText.length();
        for (int i = 0; i < tLen; i++) {
            if (inText.charAt(i) == '}' && bracesCount > 0) {
                if (--bracesCount == 0) {
                    retVal.add(inText.substring(lindex, i));
                }
            } else if (inText.charAt(i) == '{') {
                if (bracesCount == 0) {
                    // The i < tLen - 1 test keeps charAt(i + 1) inside the string when '{' is the
                    // last character.
                    if (i < tLen - 1 && (inText.charAt(i + 1) == '@' || inText.charAt(i + 1) == '#' || inText.charAt(i + 1) == '*' || inText.charAt(i + 1) == '+')) {
                        lindex = i + 1;
                        bracesCount++;
                    }
                } else {
                    // Inner braces only raise the depth, so a nested {x} stays part of the outer
                    // match.
                    bracesCount++;
                }
            }
        }

        return retVal;
    }

    /**
     * Resolves a '.'-separated path in which each segment may end in "{cat}" or "[cat]". When
     * inQues is null, the first segment must name a local or top-scope variable that holds a
     * DimQuestion; otherwise null is returned. Later segments go through the question's indexer,
     * and a Categories segment returns the category label through outOtherValue.
     */
    private static DimQuestion GetQuesFromPath(DimScriptRunner inRunner, DimQuestion inQues, String inPath, RefObject<String> outOtherValue) {

        DimQuestion retVal = inQues;
        if (outOtherValue != null)
            outOtherValue.argvalue = null;
        String quesName;
        String categoryName;
        // Splitting happens before brackets are examined, so a category name cannot itself contain
        // '.'.
        String[] subSplits = inPath.split("\\.");
        for (String subSplit : subSplits) {
            int startCategory = subSplit.indexOf('{');
            if (startCategory != -1) {
                // The name stops one character before '{', so the character just before the brace
                // is dropped: "Q {c}" gives name "Q" and category "c".
                quesName = subSplit.substring(0, startCategory - 1);
                categoryName = subSplit.substring(startCategory + 1, subSplit.lastIndexOf('}'));
            } else {
                // The bracket form keeps the full name: "Q[c]" gives "Q" and "c".
                startCategory = subSplit.indexOf('[');
                if (startCategory != -1) {
                    quesName = subSplit.substring(0, startCategory);
                    categoryName = subSplit.substring(startCategory + 1, subSplit.lastIndexOf(']'));
                } else {
                    quesName = subSplit;
                    categoryName = null;
                }
            }

            // Local variables are checked before the top scope, so a local with the same name
            // hides the top-scope one.
            if (retVal == null) {
                // First item is looked up among the runner's variables
                if (inRunner.getVariablesLocal().containsKey(quesName) && inRunner.getVariablesLocal().get(quesName).getOp().getScriptable() instanceof DimQuestion) {
                    retVal = (DimQuestion) inRunner.getVariablesLocal().get(quesName).getOp().getScriptable();
                } else if (inRunner.getTopScope().getVariables().containsKey(quesName) && inRunner.getTopScope().getVariables().get(quesName).getOp().getScriptable() instanceof DimQuestion) {
                    retVal = (DimQuestion) inRunner.getTopScope().getVariables().get(quesName).getOp().getScriptable();
                } else {
                    return null;
                }
            } else if (quesName.compareToIgnoreCase("Categories") == 0) {
                // Returning null here ends the walk, and any remaining segments are not processed.
                // Format reads the label from outOtherValue instead.
                if (outOtherValue != null)
                    outOtherValue.argvalue = ((DimCategory) retVal.getInnerCategories().getItem(categoryName)).getLabel().getText();
                return null;
            } else {
                retVal = (DimQuestion) retVal.MyIndexer(quesName, true);
            }
            // A category selector is applied to whatever the segment resolved to, through the same
            // indexer.
            if (retVal != null && !DotNetToJavaStringHelper.isNullOrEmpty(categoryName)) {
                retVal = (DimQuestion) retVal.MyIndexer(categoryName, true);
            }
        }

        return retVal;
    }

    /**
     * Treats a null wrapper, a null or empty DVar, and a DVar whose string form is empty all as
     * empty.
     */
    public static boolean IsNullOrEmpty(ScriptableDvar inDvar) {

        return inDvar == null ||
                DVar.IsNullOrEmpty(inDvar.getDVar()) ||
                DotNetToJavaStringHelper.isNullOrEmpty(inDvar.getDVar().ToString());
    }

    /**
     * CreateValueArray builds the values from the operands and the parameter types. Each non-null
     * value whose class does not fit its parameter type is passed through ChangeType, and a null
     * result leaves the value unchanged. An IllegalArgumentException from ChangeType reaches the
     * caller before the invoke happens.
     */
    public static Object BindingInvoke(Object inInvoker, Method inMethod, RunnerOperand[] inArgs) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

        Class[] parameterTypes = inMethod.getParameterTypes();
        Object[] parameters = RunnerOperand.CreateValueArray(inArgs, parameterTypes, inMethod.isVarArgs());
        for (int i = 0; i < parameters.length; i++) {
            Object param = parameters[i];
            Class targetType = parameterTypes[i];
            // Each value is checked against the parameter type at the same index, so parameters
            // must not be longer than parameterTypes.
            if (param != null && targetType != param.getClass() && !targetType.isAssignableFrom(param.getClass())) {
                Object val = ChangeType(targetType, param);
                if (val != null) {
                    parameters[i] = val;
                }
            }
        }

        return inMethod.invoke(inInvoker, parameters);
    }


    /**
     * Tries conversions in this order: wrapping in an array, the value as it is, the value's own
     * IBlackHole conversion, array to list, DVar type casts, scriptable to RunnerOperand, number
     * to enum, and scriptable to DVar. Other combinations throw IllegalArgumentException.
     */
    static Object ChangeType(Class targetType, Object param) {

        Object converted = null;

        // Converts to the component type and wraps the result in a one-element array; for example,
        // a value convertible to String becomes a String[] of length 1. An exception from the
        // element conversion propagates rather than falling through.
        if (targetType.isArray()) {
            Object element = ChangeType(targetType.getComponentType(), param);
            if (element != null) {

                Object ret = Array.newInstance(targetType.getComponentType(), 1);
                Array.set(ret, 0, element);
                return ret;
            }
        }

        if (targetType.isInstance(param)) {
            return param;
        }

        // A null result from IBlackHole means it declined, so the remaining rules are tried.
        if (param instanceof IBlackHole) {
            Object val = ((IBlackHole) param).ChangeType(targetType);
            if (val != null) {
                return val;
            }
        }

        // A non-null value is already an instance of Object, so this branch in practice serves
        // Iterable targets, copying the array's elements into an ArrayList.
        if (targetType.isAssignableFrom(Iterable.class) && param != null && param.getClass().isArray()) {
            ArrayList l = new ArrayList();

            for (int i = 0; i < Array.getLength(param); i++) {
                l.add(Array.get(param, i));
            }

            return l;
        }

        // When the target maps to a DVar type, only scriptables and operands are cast; any other
        // value leaves converted null, so BindingInvoke keeps the original.
        DVar.eVT dType = DVar.GetDVarType(targetType);
        if (dType != DVar.eVT.None) {
            if (param instanceof IDimScriptable) {

                converted = CastPrimitive(targetType, ((IDimScriptable) param).CastTo(dType));
            } else if (param instanceof RunnerOperand) {
                converted = CastPrimitive(targetType, ((RunnerOperand) param).getScriptable().CastTo(dType));
            }
        } else if (param instanceof IDimScriptable && targetType == RunnerOperand.class) {
            converted = new RunnerOperand((IDimScriptable) param);
        } else if (param instanceof ScriptableDvar && ((ScriptableDvar) param).getDVar().getIsNumericType() && targetType.isEnum()) {

            int val = (Integer) ((ScriptableDvar) param).getDVar().getValue();
            converted = targetType.getEnumConstants()[val];
        } else if (targetType == DVar.class || DVar.class.isAssignableFrom(targetType)) {
            if (param instanceof IDimScriptable) {
                converted = DVar.Create(((IDimScriptable) param).getValueRunnerOperand());
            } else {
                throw new IllegalArgumentException(String.format("Could not convert(2) [%1$s] to [%2$s]", param.getClass(), targetType));
            }
        } else if (targetType == DimResponse.class) {
            throw new IllegalArgumentException(String.format("Could not convert(1) [%1$s] to [%2$s]", param.getClass(), targetType));
        } else {
            throw new IllegalArgumentException(String.format("Could not convert [%1$s] to [%2$s]", param.getClass(), targetType));
        }

        return converted;
    }

    /**
     * Only long and Long targets are changed: Double and Float are truncated toward zero, so 3.9
     * becomes 3 and -3.9 becomes -3. Values for every other target are returned as they are.
     */
    private static Object CastPrimitive(Class target, Object inParam) {

        Object retVal = inParam;
        if (target == long.class || target == Long.class) {
            if (inParam.getClass() == Double.class) {
                retVal = (long) ((Double) inParam).doubleValue();
            } else if (inParam.getClass() == Float.class) {
                retVal = (long) ((Float) inParam).floatValue();
            } else {
                Object boxed = inParam;
                retVal = (Long) boxed;
            }
        }

        return retVal;
    }

    /**
     * Builds a readable list of argument values. DVar strings are quoted, questions appear as
     * FullName[base], responses as DimResponse[base], and other scriptables and arrays by their
     * simple class name. A null or empty operand, or one whose rendering throws, leaves an empty
     * slot, so (empty, x) prints ", x".
     */
    public static String GetFunctionParameters(RunnerOperand... inArgs) {

        StringBuilder vals = new StringBuilder();
        if (inArgs != null && inArgs.length > 0) {
            String val;
            boolean first = true;
            for (RunnerOperand arg : inArgs) {
                val = "";
                try {
                    if (!arg.getIsNullOrEmpty()) {
                        if (arg.getScriptable() != null) {

                            IDimScriptable scriptable = arg.getScriptable();

                            if (scriptable instanceof ScriptableDvar) {
                                if (((ScriptableDvar) scriptable).getDVar().getType() == DVar.eVT.Str) {
                                    val = "\"" + scriptable.toString() + "\"";
                                } else {
                                    val = scriptable.toString();
                                }
                            } else if (scriptable instanceof ScriptableCategories) {
                                val = scriptable.toString();
                            } else if (scriptable instanceof DimQuestion) {
                                val = String.format("%1$s[%2$s]", ((DimQuestion) scriptable).getFullName(), scriptable.getBaseScriptable());
                            } else if (scriptable instanceof DimResponse) {
                                val = String.format("DimResponse[%1$s]", scriptable.getBaseScriptable());
                            } else {
                                val = scriptable.getClass().getSimpleName();
                            }
                        } else {
                            val = arg.getArray().getClass().getSimpleName();
                        }
                    }
                } catch (Exception e) {

                }
                if (first) {
                    first = false;
                } else {
                    vals.append(", ");
                }
                vals.append(val);
            }
        }

        return vals.toString();
    }

    /**
     * Lists argument types rather than values; for example, a DVar operand and an empty operand
     * give "Name(ScriptableDvar, null)". An operand with neither a scriptable nor an array adds
     * nothing, but its separator is still written.
     */
    public static String GetFunctionSignature(String inFuncName, RunnerOperand[] inArgs) {

        StringBuilder retVal = new StringBuilder(inFuncName);
        retVal.append("(");
        boolean isFirst = true;
        for (RunnerOperand operand : inArgs) {
            if (isFirst) {
                isFirst = false;
            } else {
                retVal.append(", ");
            }
            if (operand.getIsNullOrEmpty()) {
                retVal.append("null");
            } else if (operand.getScriptable() != null) {
                retVal.append(operand.getScriptable().getClass().getSimpleName());
            } else if (operand.getArray() != null) {
                retVal.append(operand.getArray().getClass().getSimpleName());
            }
        }
        retVal.append(")");
        return retVal.toString();
    }

    /**
     * Only ScriptableDvar values are checked for emptiness; any other non-null scriptable counts
     * as present.
     */
    public static boolean IsNull(IDimScriptable inScriptable) {

        return (inScriptable == null ||
                (inScriptable instanceof ScriptableDvar && IsNullOrEmpty(((ScriptableDvar) inScriptable))));
    }

    /**
     * Defaults to ctStatic when there is no execute question, no logic question, or a question
     * type not listed below.
     */
    public static ControlTypes GetControlType(DimQuestion inQuestion) {

        ControlTypes retVal = ctStatic;
        Question ques;
        if (inQuestion.getExecuteQuestion() != null) {
            ques = inQuestion.getExecuteQuestion().getLogicQuestion();
        } else {
            ques = null;
        }

        if (ques != null) {
            switch (ques.getQuestionType()) {
                case eqtYesNo:
                case eqtAmerican:
                case eqtMatrix:
                case eqtScale:
                case eqtMultiTopics:
                    // Combo rendering takes precedence over list rendering; radio buttons are used
                    // when neither is set.
                    if (ques.getRenderCombo()) {
                        retVal = ctDropList;
                    } else if (ques.getRenderList()) {
                        retVal = ctListBox;
                    } else {
                        retVal = ctRadioButton;
                    }
                    break;
                case eqtNumeric:
                case eqtMultiNumeric:
                    retVal = ctNumber;
                    break;
                case eqtFreeText:
                case eqtMultiText:
                    // Password display takes precedence over single-line; a text question with
                    // neither set becomes a multi-line edit.
                    if (ques.getShowAsPassword()) {
                        retVal = ctPassword;
                    } else if (ques.getSingleLineTextBox()) {
                        retVal = ctSingleLineEdit;
                    } else {
                        retVal = ctMultiLineEdit;
                    }
                    break;
                case eqtMassiveMultiSelect:
                case eqtMultiTopicsSelect:
                case eqtMultiSelect:
                case eqtRating:
                    if (ques.getRenderList()) {
                        retVal = ctListBox;
                    } else {
                        retVal = ctCheckButton;
                    }
                    break;
                case eqtDateTime:
                    // Any format other than DateAndTime or OnlyDate falls through to ctTime.
                    if (ques.getDateTimeFormat() == eDateTimeFormat.DateAndTime) {
                        retVal = ctDateTime;
                    } else if (ques.getDateTimeFormat() == eDateTimeFormat.OnlyDate) {
                        retVal = ctDate;
                    } else {
                        retVal = ctTime;
                    }
                    break;
                case eqtListSource:
                    // A maximum above 1 means several items can be picked, so check buttons are
                    // used; a maximum of 1 or less gives radio buttons.
                    if (ques.getRangeMax() > 1) {
                        retVal = ctCheckButton;
                    } else {
                        retVal = ctRadioButton;
                    }
                    break;
                default:
                    break;
            }
        }

        return retVal;
    }
}
