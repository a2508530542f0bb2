/*
 * Reads the device's UUID, nickname and channel from the intent extras, then finds its camera at
 * the matching index of the app's lists. It registers itself as that camera's listener and sends
 * one request covering the past 24 hours. Replies arrive on the SDK's thread in receiveIOCtrlData
 * and are passed as messages to a Handler on the main thread. The Handler parses the events into
 * mEventList and redraws the list. onDestroy unregisters the listener so replies stop reaching a
 * closed screen.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asks one camera for its events of the last day and lists them (type and time).
 */
public class EventListDetailActivity extends Activity implements IRegisterIOTCListener
{
	private IVTCameraApp app = null;
	private MyCamera mCamera = null;
	/**
	 * Matched against DeviceInfo.UUID, which is made anew each run, so it only finds devices
	 * loaded in this process.
	 */
	private String mDevUUID;
	private String mDevNickName;
	private int mCameraChannel;

	private TextView title;
	private TextView txtStatus;
	private ListView listView;
	private EventAdapter adapter;
	private List<EventInfo> mEventList = new ArrayList<EventInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_listview);

		Bundle extras = getIntent().getExtras();
		mDevUUID = extras.getString("dev_uuid");
		mDevNickName = extras.getString("dev_nickname");
		mCameraChannel = extras.getInt("camera_channel");

		app = (IVTCameraApp)getApplication();
		// CameraList runs parallel to DeviceList, so the device's index gives its camera.
		for(int i = 0; i < app.DeviceList.size(); i++)
		{
			if(app.DeviceList.get(i).UUID.equals(mDevUUID))
			{
				// With no matching UUID, mCamera stays null: no request is sent and the loading
				// text stays on screen.
				mCamera = app.CameraList.get(i);
				break;
			}
		}

		title = (TextView)findViewById(R.id.bm_title_text);
		txtStatus = (TextView)findViewById(R.id.text);
		listView = (ListView)findViewById(R.id.lstEventListview);

		title.setText(mDevNickName);
		txtStatus.setText(R.string.txtLoadEventList);
		txtStatus.setVisibility(View.VISIBLE);

		adapter = new EventAdapter(this);
		listView.setAdapter(adapter);

		if(mCamera != null)
		{
			mCamera.registerIOTCListener(this);
			// The window is now minus 24 × 60 × 60 × 1000 = 86,400,000 ms, up to now.
			long now = System.currentTimeMillis();
			// The camera channel goes inside the request content, while the IO control itself is
			// sent on session channel 0.
			mCamera.sendIOCtrl(0, 792, AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseContent(mCameraChannel, now - 24L * 60 * 60 * 1000, now, (byte)0, (byte)0));
		}
	}

	@Override
	protected void onDestroy()
	{
		if(mCamera != null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp)
	{
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount)
	{
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
	{
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
	{
		// Replies from other cameras are dropped; views are touched only in the handler.
		if(camera == mCamera)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Built on the main thread during activity creation, so this Handler runs its messages there
	 * and may touch views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			byte[] data = msg.getData().getByteArray("data");

			switch(msg.what)
			{
			// Events from each reply are appended to mEventList, so a result sent in several
			// replies builds one list.
			case 793:
				// ch(4), total(4), index(1), endflag(1), count(1), reserved(1), then count events.
				int endflag = data[9];
				// The mask reads count as unsigned, 0 to 255, so a byte of 0xFF gives 255 and not
				// -1.
				int count = data[10] & 0xFF;
				int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
				for(int i = 0; i < count; i++)
				{
					// Events follow the 12-byte header back to back: event 0 starts at 12 and
					// event 1 at 12 + size, with 8 time bytes and then the type byte.
					int off = 12 + i * size;
					byte[] t = new byte[8];
					System.arraycopy(data, off, t, 0, 8);
					mEventList.add(new EventInfo(data[off + 8] & 0xFF, new AVIOCTRLDEFs.STimeDay(t)));
				}

				// The status text hides once any event exists, shows "no result" only when the end
				// flag is 1 and nothing was found, and otherwise keeps the loading text.
				if(mEventList.size() > 0)
				{
					txtStatus.setVisibility(View.GONE);
				}
				else if(endflag == 1)
				{
					txtStatus.setText(R.string.txtNoResultFound);
					txtStatus.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Codes 7 to 15 and any other unlisted code show as the plain number, e.g. 7 shows "7".
	 */
	private String getEventType(int type)
	{
		switch(type)
		{
		case 0:
			return getString(R.string.evttype_all);
		case 1:
			return getString(R.string.evttype_motion_detection);
		case 2:
			return getString(R.string.evttype_video_lost);
		case 3:
			return getString(R.string.evttype_io_alarm);
		case 4:
			return getString(R.string.evttype_motion_pass);
		case 5:
			return getString(R.string.evttype_video_resume);
		case 6:
			return getString(R.string.evttype_io_alarm_pass);
		case 16:
			return getString(R.string.evttype_expt_reboot);
		case 17:
			return getString(R.string.evttype_sd_fault);
		case 18:
			return getString(R.string.evttype_fulltime_recording);
		case 19:
			return getString(R.string.evttype_alarm_stop);
		case 20:
			return getString(R.string.evttype_out_alarm);
		case 21:
			return getString(R.string.evttype_audio_dec_alarm);
		default:
			return String.valueOf(type);
		}
	}

	private class EventInfo
	{
		public int EventType;
		public AVIOCTRLDEFs.STimeDay EventTime;

		public EventInfo(int eventType, AVIOCTRLDEFs.STimeDay eventTime)
		{
			EventType = eventType;
			EventTime = eventTime;
		}
	}

	private class EventAdapter extends BaseAdapter
	{
		private Context mCxt;

		public EventAdapter(Context cxt)
		{
			mCxt = cxt;
		}

		@Override
		public int getCount()
		{
			return mEventList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mEventList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mCxt).inflate(R.layout.event_list_item, null);
				holder.type = (TextView)convertView.findViewById(R.id.txtEventType);
				holder.time = (TextView)convertView.findViewById(R.id.txtEventTime);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			EventInfo evt = mEventList.get(position);
			AVIOCTRLDEFs.STimeDay t = evt.EventTime;
			holder.type.setText(getEventType(evt.EventType));
			// Locale.US keeps ASCII digits; each field is zero-padded, so month 3 prints as "03"
			// and the year takes four digits.
			holder.time.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", t.year, t.month, t.day, t.hour, t.minute, t.second));
			return convertView;
		}

		private final class ViewHolder
		{
			private TextView type;
			private TextView time;
		}
	}
}
