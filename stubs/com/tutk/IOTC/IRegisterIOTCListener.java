// Stand-in for the P2P camera SDK's listener interface (com.tutk.IOTC).
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Receives what a Camera reports. Calls arrive on the thread that caused them.
 */
public interface IRegisterIOTCListener {

	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
