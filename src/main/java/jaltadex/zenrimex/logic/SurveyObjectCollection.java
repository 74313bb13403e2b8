/*
 * An ArrayList of survey objects with .NET-style wrapper methods, where subclasses supply the
 * table name and a factory for new items. Most of the work is reading a collection from XML. The
 * reader finds the element named by the item's collection name, then reads each item element into
 * a new object, or into one cleared and reused object. Each item can go to an optional callback
 * and is then added at once, or kept and sorted first when GetComparer returns a comparator. The
 * stored offline syncing flag is passed to each object the collection creates.
 */
package jaltadex.zenrimex.logic;

import android.graphics.Bitmap;

import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class SurveyObjectCollection<T extends SurveyObject> extends
        ArrayList<T> {
    /**
     * Created on first request with the offline mode in effect at that moment; later mode changes
     * do not reach it.
     */
    private T mSurveyObject;
    private boolean mOfflineSyncingMode;

    protected String GetSelectStatment() {
        return null;
    }

    public T getSurveyObject() {
        if (mSurveyObject == null) {
            mSurveyObject = CreateNewObject();
            mSurveyObject.SetOfflineSyncingMode(mOfflineSyncingMode);
        }
        return mSurveyObject;
    }

    /**
     * Subclasses override this, as SurveyLanguages does, and the loaders below call Add, so that
     * override runs for every loaded item.
     */
    public void Add(T inItem) {
        super.add(inItem);
    }

    public boolean Contains(T inItem) {
        return super.contains(inItem);
    }

    /**
     * The item is found with indexOf, which uses equals; an item not in the list is a no-op.
     */
    public void Remove(T inItem) {
        int idx = indexOf(inItem);
        if (idx != -1) {
            super.remove(idx);
        }
    }

    public void Remove(int inItemIndex) {
        super.remove(inItemIndex);
    }

    public int IndexOf(T inItem) {
        return super.indexOf(inItem);
    }

    public T getItem(int index) {
        return super.get(index);
    }

    public void setItem(int index, T value) {
        super.set(index, value);
    }

    protected Comparator<T> GetComparer() {
        return null;
    }

    public void Clear() {
        super.clear();
    }

    /**
     * The array is sized to the list, so toArray fills it and returns it.
     */
    public SurveyObject[] toArraySO() {
        SurveyObject[] arr = new SurveyObject[super.size()];
        SurveyObject[] arr1 = super.toArray(arr);
        return arr1;

    }

    public int getCount() {
        return size();
    }

    public void clone(SurveyObjectCollection<T> ioTarget) {
    }

    /**
     * For example SurveyLanguages saved with "SurveyLanguage" gives a SurveyLanguages element
     * holding one SurveyLanguage element per item, each holding its column elements.
     */
    public void SaveToXmlWriter(XmlWriter serializer,
                                String inElementName) throws Exception {
        serializer.startTag("", GetTableName());
        for (T object : this) {
            serializer.startTag("", inElementName);
            object.SaveToXmlWriter(serializer);
            serializer.endTag("", inElementName);
        }
        serializer.endTag("", GetTableName());
    }

    /**
     * Returning false stops the iteration, and the iterate methods then return false.
     */
    public interface ObjectHandler<T> {
        public boolean ObjectReady(T inObject);
    }

    public boolean IterXml(File inFStream, ObjectHandler<T> inHandler) throws Exception {
        return DoIterXml(inFStream, true, true, inHandler);
    }

    public boolean IterXml(File inFStream, boolean inUseNames, ObjectHandler<T> inHandler) throws Exception {
        return DoIterXml(inFStream, true, inUseNames, inHandler);
    }

    public boolean IterXmlNoList(File inFStream, boolean inUseNames, ObjectHandler<T> inHandler) throws Exception {
        return DoIterXml(inFStream, false, inUseNames, inHandler);
    }

    /**
     * The bitmap is allocated before the file is read and recycled in finally, whether parsing
     * succeeds or throws.
     */
    private boolean DoIterXml(File inFStream, boolean inAddToList, boolean inUseNames, ObjectHandler<T> inHandler) throws Exception {
        // Must Allocate 256 * 1024 * 4 for Bitmap
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1024, 256,
                android.graphics.Bitmap.Config.ARGB_8888);
        FileInputStream fs = null;
        boolean retVal;
        try {
            fs = new FileInputStream(inFStream);
            XmlReader reader = new XmlReader(fs);
            retVal = DoIterateNestedXmlReader(reader, inAddToList, inUseNames, inHandler);
            fs.close();
        } finally {
            if (fs != null) {
                fs.close();
            }
            b.recycle();
            System.gc();
        }
        return retVal;
    }

    public void LoadFromXml(File inFStream) throws Exception {
        // Must Allocate 1024 * 256 * 4 for Bitmap
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1024, 256,
                android.graphics.Bitmap.Config.ARGB_8888);
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(inFStream);
            XmlReader reader = new XmlReader(fs);
            LoadFromNestedXmlReader(reader);
            fs.close();
        } finally {
            if (fs != null) {
                fs.close();
            }
            b.recycle();
            System.gc();
        }
    }

    public void LoadFromXML(String inXML) throws Exception {
        LoadFromXML(inXML, false);
    }

    public void LoadFromXML(String inXML,
                            boolean inOfflineSyncingMode) throws Exception {
        // The mode is stored so that every object created during this load receives it.
        mOfflineSyncingMode = inOfflineSyncingMode;
        if (GenInfoBase.IsDebug()) {
            T obj = CreateNewObject();
            obj.SetOfflineSyncingMode(mOfflineSyncingMode);
            // In debug builds only the positions of the collection tags and the size between them
            // are logged; a missing tag gives -1.
            int StartIndex = inXML.indexOf(String.format("<%1$s>", obj.GetXMLObjectCollectionName()));
            int EndIndex = inXML.lastIndexOf(String.format("</%1$s>", obj.GetXMLObjectCollectionName()));
            Logger.DebugLogMessage("LoadFromXml: Collection[%1$s], Start[%2$s], End[%3$s], Size[%4$s]",
                    obj.GetXMLObjectCollectionName(),
                    StartIndex,
                    EndIndex,
                    Utils.GetFileSizeString(EndIndex - StartIndex));
        }
        XmlReader reader = new XmlReader(inXML);
        LoadFromNestedXmlReader(reader);
    }


    public void LoadFromXmlReader(XmlReader inReader,
                                  String elemNames,
                                  boolean inUseNames) throws Exception {

        // Each following element with this name is read into a new object through its own subtree,
        // and Survey.ThrowInterrupted is checked once per item.
        while (inReader.ReadToFollowing(elemNames)) {
            Survey.ThrowInterrupted();
            T obj = CreateNewObject();
            obj.SetOfflineSyncingMode(mOfflineSyncingMode);
            XmlReader innerReader = inReader.ReadSubtree();
            obj.LoadFromXmlReader(innerReader, elemNames, inUseNames);
            Add(obj);
        }

    }

    public void LoadFromNestedXmlReader(
            XmlReader inReader) throws Exception {
        DoIterateNestedXmlReader(inReader, true, true, null);
    }

    public void LoadFromNestedXmlReader(XmlReader inReader,
                                        boolean inUseNames,
                                        boolean inOfflineSyncingMode) throws Exception {
        mOfflineSyncingMode = inOfflineSyncingMode;
        DoIterateNestedXmlReader(inReader, true, inUseNames, null);
    }

    public boolean LoadFromNestedXmlReaderNoList(XmlReader inReader, ObjectHandler<T> inHandler) throws Exception {
        return DoIterateNestedXmlReader(inReader, false, true, inHandler);
    }

    /**
     * Returns false when the collection element is not found or the handler stops the walk, and
     * true otherwise, even for an empty collection.
     */
    private boolean DoIterateNestedXmlReader(XmlReader inReader,
                                             boolean inAddToList,
                                             boolean inUseNames,
                                             ObjectHandler<T> inHandler) throws Exception {
        boolean retVal = false;
        // This first object supplies the element names and nested list. When the list is not kept
        // it is the single instance reused for every item, so a handler receives the same object
        // each time.
        T obj = CreateNewObject();
        obj.SetOfflineSyncingMode(mOfflineSyncingMode);
        ArrayList<T> tempList = new ArrayList<T>();
        Comparator<T> comp = GetComparer();
        String objName = obj.GetXMLObjectName();
        String objCollectionName = obj.GetXMLObjectCollectionName();
        String[] nestedElements = obj.GetNestedElements();
        if (inReader.ReadToFollowing(objCollectionName)) {
            XmlReader collRdr = inReader.ReadSubtree();
            boolean hasColl = false;
            retVal = true;
            while (collRdr.ReadToFollowing(objName) == true) {
                hasColl = true;
                if (inAddToList) {
                    obj = CreateNewObject();
                    obj.SetOfflineSyncingMode(mOfflineSyncingMode);
                } else {
                    obj.ClearObject();
                }
                XmlReader innerReader = collRdr.ReadSubtree();
                obj.LoadFromNestedXmlReader(innerReader, nestedElements, inUseNames);
                if (inHandler != null) {
                    if (inHandler.ObjectReady(obj) == false) {
                        retVal = false;
                        break;
                    }
                }
                // When a comparator is set, items wait in tempList. After a handler stop, the
                // items collected so far are still sorted and added, because the break only leaves
                // the while loop.
                if (inAddToList) {
                    if (comp == null) {
                        Add(obj);
                    } else {
                        tempList.add(obj);
                    }
                }
            }
            if (hasColl == false) {
                // With no item elements the main reader is moved one step forward.
                inReader.next();
            }
            if ((comp != null) && inAddToList) {
                Collections.sort(tempList, comp);
                for (T so : tempList) {
                    Add(so);
                }
            }
        }
        return retVal;
    }

    protected abstract String GetTableName();

    protected abstract T CreateNewObject();

}
