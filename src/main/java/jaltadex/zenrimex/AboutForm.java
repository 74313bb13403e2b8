/*
 * Builds the About screen from its layout and fills it from GenInfo: a version label, with "
 * DEBUG" added in debug builds, and a line showing the SID and device ID. Either value shows as
 * "N/A" when it is -1. Two buttons start a version check through VersionSyncer and log sending
 * through LogSender, and the logo is hidden when either no-brand setting is on.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.renderers.UIHelper;

public class AboutForm extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set view.
		setContentView(R.layout.frm_about);

		// Populate version label.
		String version = GenInfo.GetInstance().GetClientVersionFull();
		if (GenInfo.IsDebug()) {
			version += " DEBUG";
		}
		TextView label = (TextView) findViewById(R.id.frmAbout_labelVersion);
		label.setText("Version: " + version);

		// Allow user to see SID and DeviceID
		TextView labelSID = (TextView) findViewById(R.id.frmAbout_labelSID);
		// Stays -1 if GetDeviceIDNew throws, so a failed lookup shows as "N/A" and does not stop
		// the screen from opening.
		int deviceID = -1;
		try {
			deviceID = GenInfo.GetDeviceIDNew();
		} catch (Exception ignore) {
		}
		labelSID.setText("SID: " + ((GenInfo.GetSID() == -1) ? "N/A" : GenInfo.GetSID()) + " DeviceID: " + ((deviceID == -1) ? "N/A" : deviceID));

		Button checkVersionButton = (Button) findViewById(R.id.frmAbout_CheckVersionButton);
		UIHelper.ConvertToTransSLD(checkVersionButton);
		checkVersionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new VersionSyncer(AboutForm.this).Sync(false);
			}
		});
		Button sendLogsButton = (Button) findViewById(R.id.frmAbout_SendLogsButton);
		UIHelper.ConvertToTransSLD(sendLogsButton);
		sendLogsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LogSender(AboutForm.this).SendLogs();
			}
		});
		// Either the static flag or the instance mode is enough to hide the logo; if neither is
		// set, the layout's own visibility is kept.
		boolean isNoSTGBrand = GenInfo.getNoSTGBrand();
		if (isNoSTGBrand || GenInfo.GetInstance().MODE_NoSTGBrandVersion()) {
			ImageView stg = (ImageView) findViewById(R.id.zenrimex_iv_logo);
			stg.setVisibility(View.GONE);
		}
	}
}
