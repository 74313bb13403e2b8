/*
 * Maps the numeric opcodes of script operations to enum constants in both directions.
 */
package jaltadex.zenrimex.Dimensions.Script;

import java.util.HashMap;

public enum eDimOpCode {
	  /**
	   * Values fall into ranges: pushes 1-9, arithmetic 16-21, comparisons 32-40, logical
	   * operators 48-52, calls and assignments 64-70, branches 80-83, and the label 96.
	   */
	  scPushNumeric(1), 
	  scPushReal(2), 
	  scPushLiteral(3), 
	  scPushCategorical(4), 
	  scPushBool(5), 
	  scPushNull(6), 
	  scPushEmpty(7), 
	  scPushVariable(8), 
	  scPushArrayElement(9), 
	  scOpAdd(16), 
	  scOpSub(17), 
	  scOpMul(18), 
	  scOpDiv(19), 
	  scOpMod(20), 
	  scOpNeg(21), 
	  scCmpEqual(32), 
	  scCmpNotEqual(33), 
	  scCmpGtr(34), 
	  scCmpGtrEqual(35), 
	  scCmpLess(36), 
	  scCmpLessEqual(37), 
	  scCmpLike(38), 
	  scCmpIsNull(39), 
	  scCmpIsNotNull(40), 
	  scLogicalAnd(48), 
	  scLogicalOr(49), 
	  scLogicalXOr(50), 
	  scLogicalNot(51), 
	  scCmpHasIntersection(52), 
	  scFunction(64), 
	  scAssignVariable(65), 
	  scAssignArrayElement(66), 
	  scCallMethod(67), 
	  scSetMember(68), 
	  scGetMember(69), 
	  scNew(70), 
	  scBranch(80), 
	  scBranchOnFalse(81), 
	  scBranchOnTrue(82), 
	  scBranchOnError(83), 
	  scLabel(96);
	
	 private int intValue;
	  /**
	   * Has no initializer on purpose. Enum constants are constructed before other static
	   * initializers run, so an initializer here would replace the map the constructors have
	   * already filled.
	   */
	  private static HashMap<Integer, eDimOpCode> mappings;
	   private static synchronized HashMap<Integer, eDimOpCode> getMappings() {
	    if (mappings == null) {
	    	mappings = new HashMap<Integer, eDimOpCode>();
	    }
	    return mappings;
	  }

	 private eDimOpCode(int value) {
		 
		 intValue = value;
	     getMappings().put(value, this);
	 }

	 public int getValue() {
		 return intValue;
	 }

	 /**
	  * Returns null for a number with no matching opcode.
	  */
	 public static eDimOpCode forValue(int value) {
		 return getMappings().get(value);
	 }

}
