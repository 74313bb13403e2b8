/*
 * Wraps java.util.UUID so code can create, parse, compare and pass identifiers between Android
 * components through a Parcel, with the all-zero nil value used as the empty marker.
 */
package jaltadex.zenrimex.compatability;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class Guid implements Parcelable {

	/**
	 * All-zero nil identifier; IsNullOrEmpty compares against it.
	 */
	public static Guid Empty = new Guid("00000000-0000-0000-0000-000000000000");

	public static final Parcelable.Creator<Guid> CREATOR = new Parcelable.Creator<Guid>() {
		public Guid createFromParcel(Parcel in) {
			return new Guid(in);
		}

		public Guid[] newArray(int size) {
			return new Guid[size];
		}
	};

	@Override
	public int hashCode() {
		return mGuid.hashCode();
	}

	public Guid() {
		mGuid = UUID.randomUUID();
	}

	public Guid(String inGuid) {
		mGuid = UUID.fromString(inGuid);
	}

	/**
	 * Reads the one string that writeToParcel writes, so the two must stay in step.
	 */
	public Guid(Parcel in) {
		mGuid = UUID.fromString(in.readString());
	}

	protected Object clone() throws CloneNotSupportedException {
		Guid retVal = new Guid(this.mGuid.toString());
		return retVal;
	}

	public boolean equals(Object o) {
		// Casts without checking the type, so a non-Guid argument throws ClassCastException and a
		// null argument throws NullPointerException.
		return (this.mGuid.compareTo(((Guid) o).mGuid) == 0);
	}

	@Override
	public String toString() {
		String retVal = this.mGuid.toString();
		if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(retVal, "0000-0000"))
			retVal = "00000000-0000-0000-0000-000000000000";
		return retVal;
	}

	private java.util.UUID mGuid;

	public static Guid NewGuid() {
		return new Guid();
	}

	public int compareTo(Guid inOtherGuid) {
		return this.mGuid.compareTo(inOtherGuid.mGuid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.toString());
	}

	/**
	 * True for null or for any Guid whose value equals the nil identifier.
	 */
	public static boolean IsNullOrEmpty(Guid inGuid) {
		return inGuid == null || inGuid.equals(Guid.Empty);
	}

}
