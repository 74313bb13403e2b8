/*
 * Lists viewer kinds; the constants carry no values or behavior.
 */
package jaltadex.zenrimex.multimedia;

public enum eViewerType {
	Picture, RunProccess, HTML, Video, Sound, Unknown, Flash
}
