/*
 * Holds one shared integer constant, kGeneralJumpIdx, for other code to reference.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public class ULConsts {
    public static final int kGeneralJumpIdx = -1977;
}
