/*
 * Wraps one MediaRecorder so every call locks on the wrapper instance, and callers on different
 * threads never run two recorder calls at once. The lock does not enforce MediaRecorder's own call
 * order. That order is: sources first, then SetOutputFormat, then encoders, sizes, rates and the
 * output file, then Prepare and Start, and finally Stop, Reset or Release.
 */
package jaltadex.zenrimex;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.IOException;

public class ThreadSafeMediaRecorder {

    private MediaRecorder mRecorder;

    public ThreadSafeMediaRecorder() {
        mRecorder = new MediaRecorder();
    }

    public synchronized void Start() {
        mRecorder.start();
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid audio or video was recorded, for
     * example when it is called right after Start, so callers must be ready to catch it.
     */
    public synchronized void Stop() throws RuntimeException {
        mRecorder.stop();
    }

    public synchronized void SetCamera(Camera inCamera) {
        mRecorder.setCamera(inCamera);
    }

    public synchronized void SetAudioSource(int inSource) {
        mRecorder.setAudioSource(inSource);

    }

    public synchronized void SetVideoSource(int inSource) {
        mRecorder.setVideoSource(inSource);
    }

    public synchronized void SetOutputFormat(int inOutPutFormat) {
        mRecorder.setOutputFormat(inOutPutFormat);
    }

    public synchronized void SetVideoFrameRate(int inVideoFrameRate) {
        mRecorder.setVideoFrameRate(inVideoFrameRate);
    }

    public synchronized void SetVideoSize(int inVideoFrameWidth, int inVideoFrameHeight) {
        mRecorder.setVideoSize(inVideoFrameWidth, inVideoFrameHeight);
    }

    public synchronized void SetVideoEncodingBitRate(int inVideoBitRate) {
        mRecorder.setVideoEncodingBitRate(inVideoBitRate);
    }

    public synchronized void SetAudioEncodingBitRate(int inAudioBitRate) {
        mRecorder.setAudioEncodingBitRate(inAudioBitRate);
    }

    public synchronized void SetAudioChannels(int inAudioChannels) {
        mRecorder.setAudioChannels(inAudioChannels);
    }

    public synchronized void SetAudioSamplingRate(int inAudioSampleRate) {
        mRecorder.setAudioSamplingRate(inAudioSampleRate);
    }

    public synchronized void SetVideoEncoder(int inVideoCodec) {
        mRecorder.setVideoEncoder(inVideoCodec);
    }

    public synchronized void SetAudioEncoder(int inAudioCodec) {
        mRecorder.setAudioEncoder(inAudioCodec);
    }

    public synchronized void SetMaxDuration(int inMaxDuration) {
        mRecorder.setMaxDuration(inMaxDuration);
    }

    public synchronized void SetOutputFile(String inOutputFile) {
        mRecorder.setOutputFile(inOutputFile);
    }

    public synchronized void SetPreviewDisplay(Surface inSurface) {
        mRecorder.setPreviewDisplay(inSurface);
    }

    /**
     * Degrees (0, 90, 180 or 270) the player turns the video by; set before Prepare.
     */
    public synchronized void SetOrientationHint(int inDegrees) {
        mRecorder.setOrientationHint(inDegrees);
    }

    public synchronized void SetMaxFileSize(long inMaxFileSize) {
        mRecorder.setMaxFileSize(inMaxFileSize);
    }

    public synchronized void SetOnErrorListener(MediaRecorder.OnErrorListener inListner) {
        mRecorder.setOnErrorListener(inListner);

    }

    public synchronized void SetOnInfoListener(MediaRecorder.OnInfoListener inListner) {
        mRecorder.setOnInfoListener(inListner);
    }

    public synchronized void Prepare() throws IOException {
        mRecorder.prepare();
    }

    /**
     * Returns the recorder to its idle state, so it must be configured again from the sources on.
     */
    public synchronized void Reset() {
        mRecorder.reset();
    }

    /**
     * Frees the underlying recorder; the wrapper cannot be used after this.
     */
    public synchronized void Release() {
        mRecorder.release();
    }
}
