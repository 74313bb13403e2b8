/*
 * Holds SrvAttachHeader items in a collection named "SrvAttachHeader" as a table and
 * "SrvAttachHeaders" in XML. It lets callers find headers by type and external key, by name, by
 * ID, or by type alone. Each lookup scans the items in order and stops at the first match.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

import java.util.ArrayList;
import java.util.List;

public class SrvAttachHeaders extends SurveyObjectCollection<SrvAttachHeader> {

	public static String sTableName = "SrvAttachHeader";
	public static String sXMLTableName = "SrvAttachHeaders";

	public String GetXMLTableName() {
		return sXMLTableName;
	}

	public String GetTableName() {
		return sTableName;
	}

	protected SrvAttachHeader CreateNewObject() {
		return new SrvAttachHeader();
	}

	public SrvAttachHeader AddNew() {
		SrvAttachHeader ah = new SrvAttachHeader();
		this.Add(ah);
		return ah;
	}

	public void Remove(int index) {
		// Rejects indices outside 0 to size-1 with a specific message before passing the call to
		// the base Remove.
		if (index > this.size() - 1 || index < 0) {
			throw new IndexOutOfBoundsException("SrvAttachmentHeader does not exist");
		}
		super.Remove(index);
	}

	/**
	 * Returns the ID of the first header that has both the given type and the given external key.
	 * If none matches, it returns Guid.Empty. The loop ends as soon as item is set.
	 */
	public Guid FindIDByTypeExtID(eSurveyAttachmentType inType, int inExtID) {
		SrvAttachHeader item = null;
		for (int i = 0; item == null && i < this.size(); i++) {
			if (this.get(i).getType() == inType && this.get(i).getExtRefKey() == inExtID) {
				item = this.get(i);
			}
		}
		return (item != null) ? item.getAttachmentID() : Guid.Empty;
	}

	/**
	 * Trims only the argument and compares it without regard to case, so " logo.png " matches a
	 * stored "Logo.png". Returns -1 when no name matches.
	 */
	public int FindByName(String inName) {
		int retVal = -1;
		String s = (inName != null) ? inName.trim() : null;
		for (int i = 0; retVal == -1 && i < this.size(); i++) {
			if (this.get(i).getName().compareToIgnoreCase(s) == 0) {
				retVal = i;
			}
		}

		return retVal;
	}

	public SrvAttachHeader[] GetAllByType(eSurveyAttachmentType inType) {
		List<SrvAttachHeader> list = new ArrayList<SrvAttachHeader>();
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).getType() == inType) {
				list.add(this.get(i));
			}
		}
		return list.toArray(new SrvAttachHeader[list.size()]);
	}

	/**
	 * Returns the position of the first header with an equal ID, or -1 if there is none.
	 */
	public int FindByID(Guid inAttachID) {
		int retVal = -1;
		for (int i = 0; retVal == -1 && i < this.size(); i++) {
			if (this.get(i).getAttachmentID().equals(inAttachID)) {
				retVal = i;
			}
		}

		return retVal;
	}

	/**
	 * Removes only the first header with the ID and returns true. Returns false when no header has
	 * that ID.
	 */
	public boolean Remove(Guid inAttachID) {
		boolean retVal = false;
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).getAttachmentID().equals(inAttachID)) {
				this.remove(i);
				retVal = true;
				break;
			}
		}
		return retVal;
	}

}
