/*
 * Queues typed XML payloads in the local database and later uploads them in batches through
 * per-type handlers. A handler is registered for each eMiscDataType; AddMiscData then serialises
 * an object with that type's helper, stores it as a BaseMiscData row and toggles the misc timer on
 * UILogic. UploadData reads the stored row IDs, fetches and marks up to ten rows per round, groups
 * them by type and hands each group to its handler. Rows whose handler succeeds are deleted, the
 * rest are unmarked, and rounds stop after the first one with any failure. Every database call is
 * scoped by the current surveyor's ID.
 */
package jaltadex.zenrimex.managers;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.managers.extras.BaseMiscData;
import jaltadex.zenrimex.managers.extras.MiscDataUploadHandler;
import jaltadex.zenrimex.managers.extras.TypeHelper;
import jaltadex.zenrimex.managers.extras.TypeHelperBase;
import jaltadex.zenrimex.managers.extras.eMiscDataType;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MiscDataManager {

    /**
     * Batch size for UploadData: at most this many row IDs are fetched and marked in one round.
     */
    private static final int kMaxInRound = 10;

    /**
     * Shared instance, created on the first Manager() call and reused afterwards.
     */
    private static MiscDataManager sThis = null;
    /**
     * Helper per data type, used both to serialise on add and to run the upload callback;
     * registering a type again replaces its earlier helper.
     */
    private HashMap<eMiscDataType, TypeHelperBase> mTypes = new HashMap<eMiscDataType, TypeHelperBase>();

    public static MiscDataManager Manager() {
        if (sThis == null) {
            sThis = new MiscDataManager();
        }
        return sThis;
    }

    private MiscDataManager() {
    }

    /**
     * Always returns true. A type must be registered before AddMiscData accepts it, and stored
     * rows of an unregistered type are treated as bad during upload.
     */
    public <T extends XMLSerializable> boolean RegisterMiscData(eMiscDataType inType, MiscDataUploadHandler<T> inHandler) {
        boolean retVal = true;
        TypeHelper<T, MiscDataUploadHandler<T>> helper = new TypeHelper<T, MiscDataUploadHandler<T>>(inHandler);
        mTypes.put(inType, helper);
        return retVal;
    }

    /**
     * Returns false if any step throws, including the surveyor lookup on the write line, which
     * sits outside the inner try.
     */
    private boolean AddData(eMiscDataType inType, String inData) {
        boolean retVal = false;
        try {
            BaseMiscData data = new BaseMiscData();
            data.DateInserted = new Date();
            data.DataXML = inData;
            // New rows start with a retry count of zero and the insertion time.
            data.Retry = 0;
            data.Type = inType.getValue();
            String userID = "UNKNOWN";
            // A failed surveyor lookup here only falls back to the "UNKNOWN" user ID and does not
            // abort the insert.
            try{
                userID = UILogic.GetInstance().GetSurveyor().mUserID;
            } catch(Exception ex){
            }
            data.UserID = userID;
            retVal = Database.GetInstance().WriteMiscData(data,UILogic.GetInstance().GetSurveyor().getID());
        } catch (Exception ex) {

        }
        return retVal;
    }

    public <T extends XMLSerializable> boolean AddMiscData(eMiscDataType inType, T inData) {
        boolean retVal = false;
        // Unchecked cast; it holds only if the helper registered for inType was built for the same
        // T as inData.
        TypeHelper<T, MiscDataUploadHandler<T>> tHelper = (TypeHelper<T, MiscDataUploadHandler<T>>) mTypes.get(inType);
        RefObject<String> outXML = new RefObject<String>(null);
        // GetAsString fills outXML; nothing is stored unless serialisation succeeds and a helper
        // exists.
        if (tHelper != null && tHelper.GetAsString(inData, outXML)) {
            if (AddData(inType, outXML.argvalue)) {
                // Sending is triggered only after the row was written.
                TriggerDataSending();
                retVal = true;
            }
        }
        return retVal;
    }

    private boolean GetHasData() {
        return Database.GetInstance().GetMiscDataCount(null,UILogic.GetInstance().GetSurveyor().getID()) > 0;
    }

    private List<Integer> GetDataRange() {
        return Database.GetInstance().GetMiscDataRange(null,UILogic.GetInstance().GetSurveyor().getID());
    }

    /**
     * Copies a window of IDs, clipped at the list end: with 23 IDs, start 20 and count 10, min(3,
     * 10) gives 3 IDs at positions 20 to 22, which the database returns as rows and marks.
     */
    private List<BaseMiscData> GetDataAndMark(List<Integer> inIDs, int inStart, int inCount) {
        int count = Math.min(inIDs.size() - inStart, inCount);
        ArrayList<Integer> data = new ArrayList<Integer>(count);
        for (int i = 0; i < count; i++) {
            data.add(inIDs.get(inStart + i));
        }
        return Database.GetInstance().GetMiscDataAndMark(data,UILogic.GetInstance().GetSurveyor().getID());
    }

    /**
     * Null or empty lists skip the database call.
     */
    private void UnMarkData(List<Integer> inBadIDs) {
        if (inBadIDs != null && inBadIDs.size() > 0) {
            Database.GetInstance().UnMarkMiscData(inBadIDs,UILogic.GetInstance().GetSurveyor().getID());
        }
    }

    private void DeleteData(List<Integer> inGoodIDs) {
        if (inGoodIDs != null && inGoodIDs.size() > 0) {
            Database.GetInstance().DeleteMiscData(inGoodIDs,UILogic.GetInstance().GetSurveyor().getID());
        }
    }

    /**
     * GetHasData is checked first so the ID range is only read when rows exist.
     */
    public void UploadData() {
        if (GetHasData()) {
            List<Integer> dataIDs = GetDataRange();
            if (dataIDs != null && dataIDs.size() > 0) {
                Logger.LogMessage(String.format("Has %1$s MiscData items, performing upload", dataIDs.size()));
                List<BaseMiscData> dataItems;
                boolean allGood = true;
                int idx = 0;
                List<Integer> goodIDs = new ArrayList<Integer>();
                List<Integer> badIDs = new ArrayList<Integer>();
                // Stops once a round reports any bad ID or the database returns no rows for the
                // requested window.
                while (allGood && idx < dataIDs.size()) {

                    dataItems = GetDataAndMark(dataIDs, idx, kMaxInRound);
                    if (dataItems != null && dataItems.size() > 0) {
                        // Cleared each round so delete and unmark only touch this round's IDs.
                        badIDs.clear();
                        goodIDs.clear();
                        allGood = UploadData(dataItems, goodIDs, badIDs);
                        // Both run even when the round failed, so its good rows are still deleted
                        // and its bad rows released.
                        DeleteData(goodIDs);
                        UnMarkData(badIDs);
                        // Advances by the number of rows returned, not by the number requested.
                        idx += dataItems.size();
                    } else {
                        allGood = false;
                    }
                }
            }
        }
    }

    /**
     * Groups rows by the type decoded with eMiscDataType.forValue, keeping each group's insertion
     * order; the order of groups follows the HashMap.
     */
    private HashMap<eMiscDataType, List<BaseMiscData>> SplitData(List<BaseMiscData> inData) {
        HashMap<eMiscDataType, List<BaseMiscData>> retVal = new HashMap<eMiscDataType, List<BaseMiscData>>();
        List<BaseMiscData> list;
        for (BaseMiscData data : inData) {
            list = retVal.get(eMiscDataType.forValue(data.Type));
            if (list == null) {
                list = new ArrayList<BaseMiscData>();
                retVal.put(eMiscDataType.forValue(data.Type), list);
            }
            list.add(data);
        }
        return retVal;
    }

    void AddIDsToList(List<BaseMiscData> inData, List<Integer> ioList) {
        for (BaseMiscData data : inData) {
            ioList.add(data.ID);
        }
    }

    /**
     * Calls each handler once per round with all rows of its type; a failed callback sends that
     * whole group to the bad list. The result relies on the caller clearing ioBadIDs beforehand.
     */
    private boolean UploadData(List<BaseMiscData> inData, List<Integer> ioGoodIDS, List<Integer> ioBadIDs) {
        HashMap<eMiscDataType, List<BaseMiscData>> dataDic = SplitData(inData);
        TypeHelperBase tHelper;
        for (eMiscDataType key : dataDic.keySet()) {
            List<BaseMiscData> data = dataDic.get(key);
            if (mTypes.containsKey(key)) {
                tHelper = mTypes.get(key);
                if (tHelper.DoCallback(data)) {
                    AddIDsToList(data, ioGoodIDS);
                } else {
                    AddIDsToList(data, ioBadIDs);
                }
            } else {
                AddIDsToList(data, ioBadIDs); // move to bad - no data handler..
            }
        }
        // only if no bad are added - we can continue!
        return ioBadIDs.size() == 0;
    }

    /**
     * Toggled after every successful add; the timer's effect lives in UILogic.
     */
    private void TriggerDataSending() {
        UILogic.GetInstance().ToggleMiscTimer();
    }
}
