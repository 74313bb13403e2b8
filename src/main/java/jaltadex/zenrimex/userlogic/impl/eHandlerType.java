/*
 * Handler kinds; HData.Deserialize maps HTp element text to these by exact name.
 */
package jaltadex.zenrimex.userlogic.impl;

    public enum eHandlerType
    {
        ehtQuestion,
        ehtChapter,
        ehtSnippet,
        ehtLast
    }
