/*
 * Stand-in for the QR scanner screen of an outside scanner library. It shows the camera preview
 * and returns the text of the first QR code it decodes (with zxing core) as "SCAN_RESULT".
 */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class CaptureActivity extends Activity implements Camera.PreviewCallback
{
	private SurfaceView surfaceView;
	private Camera camera;
	private boolean hasSurface = false;
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				hasSurface = true;
				// A display may be given once after startPreview when none was set before.
				setDisplay();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				hasSurface = false;
			}
		});
		setContentView(surfaceView);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			camera = Camera.open();
		}
		catch(RuntimeException e)
		{
			camera = null;
		}
		// No back camera, or it is in use / not permitted.
		if(camera == null)
		{
			finish();
			return;
		}
		if(hasSurface)
			setDisplay();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause()
	{
		if(camera != null)
		{
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void setDisplay()
	{
		if(camera == null)
			return;
		try
		{
			camera.setPreviewDisplay(surfaceView.getHolder());
		}
		catch(IOException e)
		{
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		if(done)
			return;
		// Preview frames are NV21: the luminance plane comes first, width x height bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result result;
		try
		{
			result = new QRCodeReader().decode(bitmap);
		}
		catch(NotFoundException | ChecksumException | FormatException e)
		{
			// No readable code in this frame: wait for the next one.
			return;
		}
		done = true;
		setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
		finish();
	}
}
