package com.belnevel.JODP2PCam;

import com.tutk.IOTC.Camera;

/**
 * The SDK's camera, remembering the UID it was made for.
 */
public class MyCamera extends Camera
{
	private String mUID;

	public MyCamera(String uid)
	{
		super();
		// The UID is only kept here; connecting is a separate connect call.
		mUID = uid;
	}

	public String getUID()
	{
		return mUID;
	}
}
