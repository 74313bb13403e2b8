/*
 * Names the corner used as an image's coordinate origin; declaration order maps stored integers.
 */
package jaltadex.zenrimex.logic.QuestionConfig;

public enum ImageOrigin {
    TopLeft,
    BottomLeft
};
