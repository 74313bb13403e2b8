/*
 * Turns a decompressed script XML document into an in-memory script model: the main script and its
 * label positions, string lists of questions, chapters and classes, named functions, category map
 * items, pages and custom actions. The constructor walks the top-level elements and hands each
 * known section to a subtree reader, closing each subtree so the outer reader resumes after that
 * section. Callers then query functions, labels and custom actions through the lookup methods.
 * CreateFromString is the usual entry point: it decodes and decompresses the input, then builds
 * the document with one of two reader kinds.
 */
package jaltadex.zenrimex.Dimensions.Script;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlStackReader;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.TreeMap;

public class DimScriptDocument {

	public DimScript MainScript;
	public ArrayList<DimCategoryMapItem> CategoriesMap = new ArrayList<DimCategoryMapItem>();
	public ArrayList<String> Questions, Chapters, Classes;
	public ArrayList<DimPage> Pages = new ArrayList<DimPage>();
	/**
	 * Functions are keyed by name case-insensitively, so a later function whose name differs only
	 * in case replaces an earlier one.
	 */
	private TreeMap<String, DimFunction> mFuncs = new TreeMap<String, DimFunction>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Stays null unless the main script carries label positions; TryGetLabelPosition treats null
	 * as "no labels".
	 */
	private TreeMap<String, Integer> mLabelPositions;
	/**
	 * Stays null unless a CustomActions section is present.
	 */
	private Hashtable<Integer, DimCustomAction> mCustomActions;

	/**
	 * Sections may come in any order, and unrecognised start tags simply fall through to the next
	 * event. A missing Questions, Chapters or Classes section leaves that list null, while
	 * CategoriesMap and Pages stay empty lists.
	 */
	public DimScriptDocument(XmlReader inReader) throws Exception {
		while (inReader.next() != XmlPullParser.END_DOCUMENT) {
			switch (inReader.getEventType()) {
			case XmlPullParser.START_TAG:
				String name = inReader.getName();
				if (name.equalsIgnoreCase("MainScript")) {
					this.MainScript = new DimScript(inReader.ReadSubtree());
					inReader.CloseSubtree();
					// Label positions are copied into a case-insensitive map for lookup by name. A
					// repeated label name keeps the position listed last.
					if (MainScript.LabelPositions != null && MainScript.LabelPositions.size() > 0) {
						mLabelPositions = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
						for (DimLabelPosition LP : MainScript.LabelPositions)
							mLabelPositions.put(LP.Name, LP.Position);
					}
					continue;
				}
				if (name.equalsIgnoreCase("Questions")) {
					this.Questions = ReadStringArrayList(inReader);
					continue;
				}
				if (name.equalsIgnoreCase("Chapters")) {
					this.Chapters = ReadStringArrayList(inReader);
					continue;
				}
				if (name.equalsIgnoreCase("Classes")) {
					this.Classes = ReadStringArrayList(inReader);
					continue;
				}
				if (name.equalsIgnoreCase("Subs")) {
					XmlReader inner = inReader.ReadSubtree();
					// Advances first and acts only on START_TAG. Each child is read from its own
					// subtree and closed, so the next call resumes after that child; the loop ends
					// at the subtree's END_DOCUMENT.
					do {
						inner.next();
						switch (inner.getEventType()) {
						case XmlPullParser.START_TAG:
							DimFunction f = new DimFunction(inner.ReadSubtree());
							mFuncs.put(f.FunctionName, f);
							inner.CloseSubtree();
							break;
						}
					} while (inner.getEventType() != XmlPullParser.END_DOCUMENT);
					inner.CloseSubtree();
					continue;
				}
				if (name.equalsIgnoreCase("CategoriesMap")) {
					XmlReader inner = inReader.ReadSubtree();
					do {
						inner.next();
						switch (inner.getEventType()) {
						case XmlPullParser.START_TAG:
							this.CategoriesMap.add(new DimCategoryMapItem(inner.ReadSubtree()));
							inner.CloseSubtree();
							break;
						}
					} while (inner.getEventType() != XmlPullParser.END_DOCUMENT);
					inner.CloseSubtree();
					continue;
				}
				if (name.equalsIgnoreCase("Pages")) {
					XmlReader inner = inReader.ReadSubtree();
					do {
						inner.next();
						switch (inner.getEventType()) {
						case XmlPullParser.START_TAG:
							this.Pages.add(new DimPage(inner.ReadSubtree()));
							inner.CloseSubtree();
							break;
						}
					} while (inner.getEventType() != XmlPullParser.END_DOCUMENT);
					inner.CloseSubtree();
					continue;
				}
				if (name.equalsIgnoreCase("CustomActions")) {
					// A new table is created for every CustomActions section, so a second such
					// section replaces the first rather than adding to it.
					mCustomActions = new Hashtable<Integer, DimCustomAction>();
					XmlReader inner = inReader.ReadSubtree();
					do {
						inner.next();
						switch (inner.getEventType()) {
						case XmlPullParser.START_TAG:
							DimCustomAction action = new DimCustomAction(inner);
							mCustomActions.put(action.ID, action);
							break;
						}
					} while (inner.getEventType() != XmlPullParser.END_DOCUMENT);
					inner.CloseSubtree();
				}
				break;
			}
		}

	}

	/**
	 * Built on the first getCatMap call from this document and cached for all later calls.
	 */
	DimCategoryMapDoc mMapDoc;

	public DimCategoryMapDoc getCatMap(){
		if (mMapDoc == null){
			mMapDoc = new DimCategoryMapDoc(this);
		}
		return mMapDoc;
	}
	
	/**
	 * Matching ignores case through the map's comparator, so "MYSUB" finds a function named
	 * "MySub".
	 */
	public final boolean HasFunc(String inName) {
		return mFuncs.containsKey(inName);
	}

	public final DimFunction FindFunc(String inName) {
		return mFuncs.get(inName);
	}

	/**
	 * Sets the out value to the stored position, or to null when there are no labels or no match,
	 * and returns whether one was found.
	 */
	public boolean TryGetLabelPosition(String inLabel, RefObject<Integer> outPosition) {
		outPosition.argvalue = mLabelPositions == null ? null : mLabelPositions.get(inLabel);
		return outPosition.argvalue != null;
	}

	/**
	 * Same out-parameter pattern as TryGetLabelPosition, keyed by the action's integer ID.
	 */
	public boolean TryGetCustomAction(int inID, RefObject<DimCustomAction> outValue) {
		outValue.argvalue = mCustomActions == null ? null : mCustomActions.get(inID);
		return outValue.argvalue != null;
	}

	/**
	 * The input is Base64 text of gzipped XML. Any exception in the streaming attempt, including a
	 * parse failure partway through, triggers a full retry with the second reader kind. If that
	 * retry also fails, its exception is rethrown wrapped in a RuntimeException and the first
	 * exception is dropped.
	 */
	public static DimScriptDocument CreateFromString(String inMDDScriptOps) {
		Logger.DebugLogMessage("Loading Dimensions Ops");
		Date currentTime = new Date();
		DimScriptDocument retVal;
		try {
			XmlReader reader = new XmlStackReader(Survey.GZipHelper.DecompressFromBase64ToStream(inMDDScriptOps), "UTF-8");
			retVal = new DimScriptDocument(reader);

		} catch (Exception e) {
			try {
				// test for compatability mode
				XmlReader reader = new XmlReader(Survey.GZipHelper.DecompressFromBase64(inMDDScriptOps));
				retVal = new DimScriptDocument(reader);
			} catch (Exception ex2) {
				throw new RuntimeException(ex2);
			}
		}

		Logger.AddDebugTrace("Done Loading Dimensions Ops: Duration[%1$s]\n",
				Utils.TimeSpanFromMilliSeconds(new Date().getTime() - currentTime.getTime()));
		// The summary is logged only in debug mode. Any error while building it, such as a section
		// absent from the XML leaving its list null, is ignored.
		if (GenInfo.IsDebug()) {
			try {
				Logger.AddDebugTrace(
						"Dimensions Information: \n    Operations:    %1$s\n    CategoriesMap: %2$s\n    Chapters:      %3$s\n    Questions:     %4$s\n    Subs:          %5$s\n    Pages:         %6$s",
						retVal.MainScript.Operations.size(), retVal.CategoriesMap.size(), retVal.Chapters.size(),
						retVal.Questions.size(), retVal.mFuncs.size(), retVal.Pages.size());
			} catch (Exception e) {
			}
		}
		return retVal;
	}

	/**
	 * Collects the text of each child element in document order and ignores the child names. For
	 * example, <Questions><Q>a</Q><Q>b</Q></Questions> yields ["a","b"], and an empty section
	 * yields an empty list.
	 */
	public static ArrayList<String> ReadStringArrayList(XmlReader inReader) throws Exception {
		ArrayList<String> retVal = new ArrayList<String>();
		XmlReader inner = inReader.ReadSubtree();
		do {
			inner.next();
			switch (inner.getEventType()) {
			case XmlPullParser.START_TAG:
				retVal.add(inner.ReadElementContentAsString());
				break;
			}
		} while (inner.getEventType() != XmlPullParser.END_DOCUMENT);
		inReader.CloseSubtree();
		return retVal;
	}
}
