/*
 * Map editor modes with no explicit values; only their ordinals identify them.
 */
package jaltadex.zenrimex.logic;

public enum eMapEditorType
{
    NoMap, NoMapSilent, EditableMap, ReadOnlyMap
}
