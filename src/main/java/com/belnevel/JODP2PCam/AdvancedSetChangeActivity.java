/*
 * Lets the user change one camera setting, picked by the integer "from" extra, and returns the
 * choice to the caller. onCreate stores that value in flag and builds the views. showView then
 * either reveals the nickname and password form (flag 0) or fills the list with one option array
 * and marks the incoming defaultValue row. List taps store the row in newValue, and on the Wi-Fi
 * list (flag 4) they also open a dialog that sends the network settings to the camera at once. The
 * save button's listener switches on flag, sends a camera request or writes the device database
 * when the choice changed, sets a result and finishes.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Implements IRegisterIOTCListener so it can be registered on app.selectedCamera in onCreate and
 * removed in onDestroy; all five callbacks below have empty bodies.
 */
public class AdvancedSetChangeActivity extends Activity implements IRegisterIOTCListener {
    private TextView title;
    private Button left;
    private Button right;
    private ListView listView;
    private LinearLayout changePassWord;
    /**
     * data and bundle are rebuilt by each save case before setResult, so no extras carry over
     * between cases.
     */
    private Intent data;
    private Bundle bundle;
    private EditText nikeNameText;
    private EditText oldPwText;
    private EditText newPwText;
    private EditText confirmNewPwText;
    /**
     * Holds the password typed in the Wi-Fi dialog at the moment OK was pressed.
     */
    private String wifiPw;
    private AdvanceSetAdapter adapter;

    /**
     * Decides both which view showView builds and which case the save listener runs. It stays -1
     * only until onCreate; a missing "from" extra gives 0, the password form.
     */
    private int flag = -1;
    private int defaultValue = -1;
    /**
     * The row last tapped in the list; the save cases compare it with defaultValue to decide
     * whether anything changed.
     */
    private int newValue = -1;

    private IVTCameraApp app;
    private DatabaseManager manager;

    /**
     * wifiArray, wifiModes, wifiEnctypes and wifiSignals are parallel arrays indexed by list row
     * and are filled only when flag is 4.
     */
    private String[] wifiArray;
    private byte[] wifiModes;
    private byte[] wifiEnctypes;
    private byte[] wifiSignals;

    /**
     * Becomes true once OK is pressed in the Wi-Fi dialog; save case 4 needs it to return a
     * result.
     */
    private boolean isResetWifi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_set_change_layout);

        // The application object shares selectedCamera and selectedDevice with the rest of the
        // app; this screen reads and changes both.
        app = (IVTCameraApp) getApplication();
        flag = getIntent().getIntExtra("from", 0);

        initView();

        // The Wi-Fi arrays must be read before showView, because flag 4 builds its adapter from
        // wifiArray.
        if (flag == 4) {
            wifiArray = getIntent().getStringArrayExtra("wifiArray");
            wifiModes = getIntent().getByteArrayExtra("modes");
            wifiEnctypes = getIntent().getByteArrayExtra("enctypes");
            wifiSignals = getIntent().getByteArrayExtra("signals");
        }

        if (flag == 0) {
            right.setVisibility(View.VISIBLE);
        }

        // A missing extra leaves -1, so no row is preselected. Each save case sends a request only
        // when the chosen row differs from this value; until a row is tapped the choice is this
        // value.
        defaultValue = getIntent().getIntExtra("defaultValue", -1);
        newValue = defaultValue;
        showView();

        // Registered after the views are built; onDestroy removes the same listener.
        app.selectedCamera.registerIOTCListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because selectedCamera may have been cleared by the time the screen is
        // destroyed.
        if (app.selectedCamera != null)
            app.selectedCamera.unregisterIOTCListener(this);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.bm_title_text);

        left = (Button) findViewById(R.id.bm_left_bt);
        // Both title-bar buttons are made visible for every flag: left acts as back and right as
        // save.
        left.setVisibility(View.VISIBLE);
        left.setText(R.string.bm_back_text);

        right = (Button) findViewById(R.id.bm_right_bt);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.save);

        nikeNameText = (EditText) findViewById(R.id.camera_name);
        oldPwText = (EditText) findViewById(R.id.edtOldPassword);
        newPwText = (EditText) findViewById(R.id.edtNewPassword);
        confirmNewPwText = (EditText) findViewById(R.id.edtConfirmPassword);

        changePassWord = (LinearLayout) findViewById(R.id.bm_change_password);

        listView = (ListView) findViewById(R.id.bm_list);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AdvancedSetChangeActivity.this.finish();
            }
        });

        // The listener field is initialised when the activity object is constructed, so it is
        // already non-null here.
        right.setOnClickListener(listener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Recorded for every flag; nothing is sent until save is pressed, except on the
                // Wi-Fi list, where the dialog below can send.
                newValue = position;

                // Moves the adapter's selection mark to the tapped row.
                adapter.setItem(position);

                // Wi-Fi list: ask for the password of the chosen network
                if (flag == 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AdvancedSetChangeActivity.this, R.style.HoloAlertDialog));
                    final AlertDialog dlg = builder.create();

                    dlg.setTitle(getText(R.string.dialog_ManagWiFiNetworks));
                    dlg.setIcon(android.R.drawable.ic_menu_more);
                    View view1 = dlg.getLayoutInflater().inflate(R.layout.manage_device_wifi, null);
                    dlg.setView(view1);

                    TextView spinWiFiSSID = (TextView) view1.findViewById(R.id.spinWiFiSSID);
                    TextView txtWiFiSignal = (TextView) view1.findViewById(R.id.txtWiFiSignal);
                    TextView txtWiFiSecurity = (TextView) view1.findViewById(R.id.txtWiFiSecurity);
                    final EditText edtWiFiPassword = (EditText) view1.findViewById(R.id.edtWiFiPassword);
                    final CheckBox checkBox = (CheckBox) view1.findViewById(R.id.chbShowHiddenPassword);
                    Button btnOK = (Button) view1.findViewById(R.id.btnOK);
                    Button btnCancel = (Button) view1.findViewById(R.id.btnCancel);

                    // position indexes all four Wi-Fi arrays, so they must be at least as long as
                    // the list built from wifiArray.
                    spinWiFiSSID.setText(wifiArray[position]);
                    txtWiFiSecurity.setText(getWifiSecurity(wifiEnctypes[position]));
                    // The signal byte is shown as a percentage, so a value of 80 reads "80%"; a
                    // byte is signed, so a value above 127 would appear negative.
                    txtWiFiSignal.setText(wifiSignals[position] + "%");
                    // Adds 5 dp of left padding to the checkbox; at a density of 2.0 that is 10
                    // pixels.
                    final float scale = getResources().getDisplayMetrics().density;
                    checkBox.setPadding(checkBox.getPaddingLeft() + (int)(5.0f * scale), checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Unchecked masks the password; checked shows it as plain text.
                            if (!isChecked) {
                                edtWiFiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            } else {
                                edtWiFiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            }
                        }
                    });

                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The value is read when OK is pressed, not as the user types.
                            wifiPw = edtWiFiPassword.getText().toString();
                            if (app.selectedCamera != null) {
                                // Sends the SSID and password as bytes in the platform default
                                // charset, with the mode and encryption type of the same row.
                                // Nothing is sent when no camera is selected.
                                app.selectedCamera.sendIOCtrl(0, 834, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(wifiArray[position].getBytes(), wifiPw.getBytes(), wifiModes[position], wifiEnctypes[position]));
                            }
                            // Marks that OK was pressed so that a later save returns this row;
                            // Cancel leaves the flag unchanged.
                            isResetWifi = true;
                            dlg.dismiss();
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                    dlg.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already ends the activity; the extra finish call has no further
        // visible effect.
        super.onBackPressed();
        finish();
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
            int incompleteFrameCount) {
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // flag was fixed in onCreate, so the same case runs every time save is pressed during
            // the screen's life.
            switch (flag) {
                case 0:
                    String nikeName = nikeNameText.getText().toString();
                    String oldPwd = oldPwText.getText().toString();
                    String newPwd = newPwText.getText().toString();
                    String confirmPwd = confirmNewPwText.getText().toString();

                    // The nickname check comes first, so an empty name is reported even when the
                    // password fields are also empty.
                    if (TextUtils.isEmpty(nikeName)) {
                        Toast.makeText(AdvancedSetChangeActivity.this, getText(R.string.tips_camera_name_not_empty).toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // An empty old, new or confirm password stops the save with one combined
                    // message.
                    if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0) {
                        Toast.makeText(AdvancedSetChangeActivity.this, getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The old password is compared ignoring case with the password stored for the
                    // selected device; a mismatch stops before anything changes.
                    if (!oldPwd.equalsIgnoreCase(app.selectedDevice.View_Password)) {
                        Toast.makeText(AdvancedSetChangeActivity.this, getText(R.string.tips_old_password_is_wrong).toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The new password and its confirmation must match exactly.
                    if (!newPwd.equals(confirmPwd)) {
                        Toast.makeText(AdvancedSetChangeActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The local camera object takes the new password before the change request is
                    // sent to the device.
                    app.selectedCamera.setPassword(confirmPwd);

                    if (app.selectedCamera != null) {
                        // The request carries both the old and the new password.
                        app.selectedCamera.sendIOCtrl(0,
                                818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwd, newPwd));
                    }

                    // The in-memory device is updated too, so other screens reading selectedDevice
                    // see the new name and password without reloading.
                    app.selectedDevice.NickName = nikeName;
                    app.selectedDevice.View_Password = confirmPwd;
                    manager = new DatabaseManager(AdvancedSetChangeActivity.this);
                    // The database row gets the new password and nickname. The other text columns
                    // are written as empty strings, and the connection settings are kept.
                    manager.updateDeviceInfoByDBID(app.selectedDevice.DBID,
                            app.selectedDevice.UID, nikeName, "",
                            "", app.selectedDevice.View_Account, newPwd,
                            app.selectedDevice.EventNotification, app.selectedDevice.ChannelIndex,
                            app.selectedDevice.mConnType, app.selectedDevice.IP_DDNS, app.selectedDevice.UPort);

                    // The caller receives the new name under "nikeName" and the new password under
                    // "newPw".
                    data = new Intent();
                    bundle = new Bundle();
                    bundle.putCharSequence("nikeName", nikeName);
                    bundle.putCharSequence("newPw", newPwd);
                    data.putExtras(bundle);

                    Toast.makeText(AdvancedSetChangeActivity.this, getText(R.string.tips_modify_security_code_ok).toString(), Toast.LENGTH_SHORT).show();

                    setResult(Activity.RESULT_OK, data);
                    break;
                case 5:
                    // Nothing is sent when the chosen row equals the incoming default, but a
                    // result is still set below.
                    if (newValue != defaultValue) {
                        // Rows 0 to 4 map to sensitivity values in steps of 25; for example row 2
                        // sends 50. Any other row leaves md at 0.
                        int md = 0;
                        if (newValue == 0) {
                            md = 0;
                        } else if (newValue == 1) {
                            md = 25;
                        } else if (newValue == 2) {
                            md = 50;
                        } else if (newValue == 3) {
                            md = 75;
                        } else if (newValue == 4) {
                            md = 100;
                        }
                        app.selectedCamera.sendIOCtrl(0, 804, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(app.selectedDevice.ChannelIndex, md));
                    }

                    data = new Intent();
                    bundle = new Bundle();
                    bundle.putInt("position", newValue);
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    break;
                case 1:
                    if (newValue != defaultValue) {
                        // The value sent is the row plus one, so row 0 sends 1 and row 2 sends 3.
                        app.selectedCamera.sendIOCtrl(0, 800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(app.selectedDevice.ChannelIndex, (byte) (newValue + 1)));
                    }

                    data = new Intent();
                    bundle = new Bundle();
                    bundle.putInt("position", newValue);
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    break;
                case 3:
                    if (newValue != defaultValue) {
                        // The row index itself is sent as a byte; for example row 1 sends 1.
                        app.selectedCamera.sendIOCtrl(0, 864, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(app.selectedDevice.ChannelIndex, (byte) newValue));
                    }

                    data = new Intent();
                    bundle = new Bundle();
                    bundle.putInt("position", newValue);
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    break;
                case 4:
                    // A result is set only when a different network was chosen and its dialog was
                    // confirmed; otherwise the screen closes with no result set here.
                    if (newValue != defaultValue && isResetWifi) {
                        data = new Intent();
                        bundle = new Bundle();
                        bundle.putInt("position", newValue);
                        data.putExtras(bundle);
                        setResult(Activity.RESULT_OK, data);
                    }
                    break;
                case 2:
                    System.out.println("ssssssssss2");
                    if (newValue != defaultValue) {
                        // As in case 3, the row index is sent unchanged as a byte.
                        app.selectedCamera.sendIOCtrl(0, 880, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(app.selectedDevice.ChannelIndex, (byte) newValue));
                    }
                    data = new Intent();
                    bundle = new Bundle();
                    bundle.putInt("position", newValue);
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    break;
                case 9:
                    data = new Intent();
                    bundle = new Bundle();
                    // The "position" extra is added only when the choice changed, so an unchanged
                    // save returns RESULT_OK with an empty bundle.
                    if (newValue != defaultValue) {
                        bundle.putInt("position", newValue);
                        // Unlike the other list cases, this request carries the row alone, with no
                        // channel index.
                        app.selectedCamera.sendIOCtrl(0, 61455, AVIOCTRLDEFs.SMsgAVIoctrlIndicatorQuerySetReq.parseContent(newValue));
                    }
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    break;
                case 7:
                    if (newValue != defaultValue) {
                        // Rows 0 to 3 map to the same numbers; for example row 2 sends 2. Any
                        // other row leaves rd at 0.
                        int rd = 0;
                        if (newValue == 0) {
                            rd = 0;
                        } else if (newValue == 1) {
                            rd = 1;
                        } else if (newValue == 2) {
                            rd = 2;
                        } else if (newValue == 3) {
                            rd = 3;
                        }
                        app.selectedCamera.sendIOCtrl(0,
                                784,
                                AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(app.selectedDevice.ChannelIndex, rd));
                    }

                    data = new Intent();
                    bundle = new Bundle();
                    bundle.putInt("position", newValue);
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    break;
                case 6:
                    // Event notification is only stored locally: the device field and its database
                    // row change, and no request is sent to the camera.
                    if (newValue != defaultValue) {
                        app.selectedDevice.EventNotification = newValue;
                        manager = new DatabaseManager(AdvancedSetChangeActivity.this);
                        // This write stores "admin" as the account, while case 0 keeps the
                        // device's View_Account.
                        manager.updateDeviceInfoByDBID(app.selectedDevice.DBID,
                                app.selectedDevice.UID, app.selectedDevice.NickName,
                                "", "",
                                "admin", app.selectedDevice.View_Password,
                                app.selectedDevice.EventNotification,
                                app.selectedDevice.ChannelIndex, app.selectedDevice.mConnType,
                                app.selectedDevice.IP_DDNS, app.selectedDevice.UPort);
                    }

                    data = new Intent();
                    bundle = new Bundle();
                    bundle.putInt("position", newValue);
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    break;
                default:
                    break;
            }
            // Every case that passes its checks, including the default, ends the screen here after
            // any result has been set.
            AdvancedSetChangeActivity.this.finish();
        }
    };

    /**
     * Builds the view for the current flag. Flag 0 shows the form, and each list flag creates a
     * fresh adapter over its option array, sets the title and marks defaultValue. A flag with no
     * branch here, such as 8, leaves the list without an adapter.
     */
    private void showView() {
        if (flag == 0) {
            changePassWord.setVisibility(View.VISIBLE);
            title.setText(R.string.txtModifySecurityCode);
            // The nickname field is prefilled with the current name, so saving without editing it
            // keeps the name.
            nikeNameText.setText(app.selectedDevice.NickName);
        }

        if (flag == 1) {
            adapter = new AdvanceSetAdapter(this, this.getResources()
                    .getStringArray(R.array.video_quality), 0);
            listView.setAdapter(adapter);
            title.setText(R.string.txtVideoQuality);
            // When the extra was missing, defaultValue is -1 and is passed on as it is.
            adapter.setItem(defaultValue);
        }

        if (flag == 2) {
            adapter = new AdvanceSetAdapter(this, this.getResources()
                    .getStringArray(R.array.video_flip), 0);
            listView.setAdapter(adapter);
            title.setText(R.string.txtVideoFlip);
            adapter.setItem(defaultValue);
        }

        if (flag == 3) {
            adapter = new AdvanceSetAdapter(this, this.getResources()
                    .getStringArray(R.array.environment_mode), 0);
            listView.setAdapter(adapter);
            title.setText(R.string.txtEnvironment);
            adapter.setItem(defaultValue);
        }

        if (flag == 4) {
            // The Wi-Fi list shows the SSIDs passed in by the caller rather than a resource array.
            adapter = new AdvanceSetAdapter(this, wifiArray, 0);
            listView.setAdapter(adapter);
            title.setText(R.string.txtWiFiSetting);
            adapter.setItem(defaultValue);
        }

        if (flag == 5) {
            adapter = new AdvanceSetAdapter(this, this.getResources()
                    .getStringArray(R.array.motion_detection), 0);
            listView.setAdapter(adapter);
            title.setText(R.string.txtMotionDetectionSetting);
            adapter.setItem(defaultValue);
        }

        if (flag == 6) {
            adapter = new AdvanceSetAdapter(this, this.getResources()
                    .getStringArray(R.array.event_notification), 0);
            listView.setAdapter(adapter);
            title.setText(R.string.txtEventNotification);
            adapter.setItem(defaultValue);
        }

        if (flag == 7) {
            adapter = new AdvanceSetAdapter(this, this.getResources()
                    .getStringArray(R.array.recording_mode), 0);
            listView.setAdapter(adapter);
            title.setText(R.string.textRecordingSetMode);
            adapter.setItem(defaultValue);
        }

        if (flag == 9) {
            adapter = new AdvanceSetAdapter(this, this.getResources()
                    .getStringArray(R.array.indicator_mode), 0);
            listView.setAdapter(adapter);
            title.setText(R.string.txtIndicatorInfo);
            adapter.setItem(defaultValue);
        }
    }

    /**
     * Turns the encryption type byte from the Wi-Fi list into a label: 1 gives "None", 2 "WEP", 3
     * and 4 WPA TKIP and AES, 5 and 6 WPA2 TKIP and AES, and 0 "Invalid". Any other value,
     * including a negative byte, gives "Unknown".
     */
    private String getWifiSecurity(int enctype) {
        String security = "";
        if (enctype == 0) {
            security = "Invalid";
        } else if (enctype == 6) {
            security = "WPA2 AES";
        } else if (enctype == 5) {
            security = "WPA2 TKIP";
        } else if (enctype == 4) {
            security = "WPA AES";
        } else if (enctype == 3) {
            security = "WPA TKIP";
        } else if (enctype == 2) {
            security = "WEP";
        } else if (enctype == 1) {
            security = "None";
        } else {
            security = "Unknown";
        }

        return security;
    }
}
