/*
 * Loads three native libraries when the class is first used and wraps their media recording and
 * streaming functions in static Java methods. There are two parallel sets, a general one and one
 * for MJPEG, each with start, record and stop calls. The record wrappers turn the native int
 * result into a boolean, and the start and stop wrappers discard the native result.
 */
package com.tutk.IOTC;

public class NativeAgent {
    static {
        // If one library fails to load, the rest are skipped; the error is printed and class setup
        // still finishes, so a later native call throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("Media");
            System.loadLibrary("Record");
            System.loadLibrary("LocalRecord");
        }
        catch(UnsatisfiedLinkError ule) {
            System.out.println("loadLibrary(Media),"+ ule.getMessage());
        	System.out.println("loadLibrary(Record),"+ ule.getMessage());
        }
    }

    private static native int nativeRecordMedia(byte[] bu8Buff, int nSize, int nSendTimestamp, int nFrmNo, int nCodecID, int nVideoWidth, int nVideoHeight);
    private static native int nativeStartStreamingMedia(String sStreamingFolder);
    private static native void nativeStopStreamingMedia();
    // For MJPEG
    private static native int nativeRecordMediaMJ(byte bu8Buff[], int nSize, int nSendTimestamp, int nFrmNo, int nCodecID, int nVideoWidth, int nVideoHeight);
    private static native int nativeStartStreamingMediaMJ(String sStreamingFolder);
    private static native void nativeStopStreamingMediaMJ();
    
    public static boolean NativeRecordMedia(byte[] bu8Buff, int nSize, int nSendTimestamp, int nFrmNo, int nCodecID, int nVideoWidth, int nVideoHeight) {
        // True only when the native call returns a positive value; zero or a negative result both
        // give false.
        return nativeRecordMedia(bu8Buff, nSize, nSendTimestamp, nFrmNo, nCodecID, nVideoWidth, nVideoHeight) > 0;
    }
    public static void NativeStartStreamingMedia(String sStreamingFolder) {
        // The int returned by the native start call is dropped, so callers cannot see whether
        // streaming began.
        nativeStartStreamingMedia(sStreamingFolder);
    }
    public static void NativeStopStreamingMedia() {
        nativeStopStreamingMedia();
    }
    
    // For MJPEG
    public static boolean NativeRecordMediaMJ(byte[] bu8Buff, int nSize, int nSendTimestamp, int nFrmNo, int nCodecID, int nVideoWidth, int nVideoHeight) {
        return nativeRecordMediaMJ(bu8Buff, nSize, nSendTimestamp, nFrmNo, nCodecID, nVideoWidth, nVideoHeight) > 0;
    }
    public static void NativeStartStreamingMediaMJ(String sStreamingFolder) {
        nativeStartStreamingMediaMJ(sStreamingFolder);
    }
    public static void NativeStopStreamingMediaMJ() {
    	nativeStopStreamingMediaMJ();
    }
}
