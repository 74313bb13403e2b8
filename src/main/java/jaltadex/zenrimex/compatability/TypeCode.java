package jaltadex.zenrimex.compatability;

/**
 * Kinds of values a field can hold. Java has no unsigned integers, so the unsigned entries
 * describe the data's range rather than a Java type. Adding or reordering entries changes
 * ordinal() and values() order.
 */
public enum TypeCode {
	/**
	 * Specifies a null reference.
	 */
	Empty,
	/**
	 * Specifies a generic type (a reference type that is not explicitly shown
	 * in this enumeration).
	 */
	Object,
	/**
	 * Specifies a database null value.
	 */
	DBNull,
	/**
	 * Specifies a simple type representing Boolean values of true or false.
	 */
	Boolean,
	/**
	 * Specifies a character as a UTF-16 encoded 16-bit integer.
	 */
	Char,
	/**
	 * Specifies a signed integer between -2^7 and 2^7-1.
	 */
	SByte,
	/**
	 * Specifies an unsigned integer between 0 and 2^8-1.
	 */
	Byte,
	/**
	 * Specifies a signed integer between -2^15 and 2^15-1.
	 */
	Int16,
	/**
	 * Specifies an unsigned integer between 0 and 2^16-1.
	 */
	UInt16,
	/**
	 * Specifies a signed integer between -2^31 and 2^31-1.
	 */
	Int32,
	/**
	 * Specifies an unsigned integer between 0 and 2^32-1.
	 */
	UInt32,
	/**
	 * Specifies a signed integer between -2^63 and 2^63-1.
	 */
	Int64,
	/**
	 * Specifies an unsigned integer between 0 and 2^64-1.
	 */
	UInt64,
	/**
	 * Specifies an IEEE 32-bit (4-byte) floating-point value.
	 */
	Single,
	/**
	 * Specifies an IEEE 64-bit (8-byte) floating-point value.
	 */
	Double,
	/**
	 * Specifies a simple type representing values ranging from positive 1.0 x
	 * 10^-28 to approximately positive 7.9 x 10^28 with 28-29 significant
	 * digits.
	 */
	Decimal,
	/**
	 * Specifies an instant in time, typically expressed as a date and time of
	 * day.
	 */
	DateTime,
	/**
	 * Specifies a string type.
	 */
	String
}
