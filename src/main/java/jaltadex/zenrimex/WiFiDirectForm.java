package jaltadex.zenrimex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.logic.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Moves offline sync files between two devices over Wi-Fi Direct (started by TransferSyncs). A
 * surveyor sends the files of its "Files" extra; a supervisor receives them into a folder it picks
 * and returns them to its caller as Intent(ACTION_PICK) with "Files", which SupervisorForm imports.
 * Either side may pick the other from the list of peers to connect. Once the group is formed, the
 * group owner listens on kPort and the other side connects to the owner's address; then the surveyor
 * writes and the supervisor reads, whichever of them owns the group (see SendFiles).
 */
public class WiFiDirectForm extends Activity implements WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener,
		WifiP2pManager.ChannelListener {
	private static final String INTENT_FILES = "Files";
	private static final String INTENT_AS_SUPERVISOR = "AsSupervisor";
	private static final int ACTIVITY_SELECT_FOLDER = 0;
	static final int kPort = 38471;
	private static final int kAcceptTimeout = 120000;
	private static final int kConnectTimeout = 5000;
	private static final int kConnectRetries = 20;
	private static final int kMaxFiles = 10000;

	private String[] mFiles;
	private boolean mAsSupervisor;
	/**
	 * Where a supervisor saves what it receives; a folder of the app until the user picks one.
	 */
	private File mFolder;
	private WifiP2pManager mManager;
	private WifiP2pManager.Channel mChannel;
	private boolean mIsP2pEnabled;
	private boolean mChannelRetried;
	private DevicesAdapter mAdapter;
	private TextView mMyName;
	private TextView mMyStatus;
	private CustomAlertDialog mProgress;
	private boolean mFindingPeers;
	private TransferTask mTransfer;

	public static Intent GetIntent(Context inContext, String[] inFiles, boolean inAsSupervisor) {
		Intent retVal = new Intent(inContext, WiFiDirectForm.class);
		retVal.putExtra(INTENT_FILES, inFiles);
		retVal.putExtra(INTENT_AS_SUPERVISOR, inAsSupervisor);
		return retVal;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitle = Utils.AskCustomTitle(this);
		setContentView(R.layout.wifi_direct_form);
		if (customTitle)
			STGUtils.SetCustomTitle(this);

		mFiles = getIntent().getStringArrayExtra(INTENT_FILES);
		mAsSupervisor = getIntent().getBooleanExtra(INTENT_AS_SUPERVISOR, false);
		mFolder = new File(getFilesDir(), "WiFiDirect");
		((TextView) findViewById(R.id.wifi_direct_description)).setText(mAsSupervisor ? R.string.wifi_direct_description_supervisor
				: R.string.wifi_direct_description_surveyor);
		mMyName = (TextView) findViewById(R.id.wifi_direct_my_name);
		mMyStatus = (TextView) findViewById(R.id.wifi_direct_my_status);

		mAdapter = new DevicesAdapter(this);
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setEmptyView(findViewById(android.R.id.empty));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Connect(mAdapter.getItem(position));
			}
		});

		mManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		if (mManager != null) {
			mChannel = mManager.initialize(this, getMainLooper(), this);
		}
		if (mAsSupervisor) {
			AskFolder();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		if (mTransfer != null) {
			mTransfer.Cancel();
		}
		Disconnect();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wifi_direct_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.atn_direct_enable:
			// Wi-Fi Direct is switched on with Wi-Fi, in the system settings.
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case R.id.atn_direct_discover:
			DiscoverPeers();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == ACTIVITY_SELECT_FOLDER && resultCode == RESULT_OK && intent != null && intent.getData() != null) {
			mFolder = new File(intent.getData().getPath());
		}
	}

	/**
	 * Lets a supervisor pick the folder for received files. Without a pick the app's folder is used.
	 */
	private void AskFolder() {
		new CustomAlertDialog(this).SetTitle(R.string.wifi_direct_dialog_select_folder_title)
				.SetMessage(R.string.wifi_direct_dialog_select_folder_message)
				.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(FileBrowser.GetFileBrowserIntent(WiFiDirectForm.this, FileBrowser.eType.FolderSelection, null),
								ACTIVITY_SELECT_FOLDER);
					}
				}).SetNegativeButton(R.string.cancel, null).show();
	}

	private void DiscoverPeers() {
		if (!mIsP2pEnabled || mChannel == null) {
			Toast.makeText(this, R.string.wifi_direct_p2p_off_warning, Toast.LENGTH_LONG).show();
			return;
		}
		ShowProgress(R.string.wifi_direct_dialog_find_peers_title, R.string.wifi_direct_dialog_find_peers_message,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mManager.stopPeerDiscovery(mChannel, null);
					}
				});
		mFindingPeers = true;
		mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
			public void onSuccess() {
				// The peers come with WIFI_P2P_PEERS_CHANGED_ACTION.
			}

			public void onFailure(int reason) {
				DismissProgress();
				Logger.LogMessage(String.format("WiFiDirectForm discovery failed [%1$s]", reason));
				Toast.makeText(WiFiDirectForm.this, R.string.wifi_direct_p2p_off_warning, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void Connect(WifiP2pDevice inDevice) {
		if (mChannel == null || mTransfer != null) {
			return;
		}
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = inDevice.deviceAddress;
		config.wps.setup = WpsInfo.PBC;
		// The supervisor should own the group, but the transfer works either way.
		config.groupOwnerIntent = mAsSupervisor ? 15 : 0;
		ShowProgress(R.string.wifi_direct_dialog_connect_title, R.string.wifi_direct_dialog_connect_message, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mManager.cancelConnect(mChannel, null);
			}
		});
		mManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
			public void onSuccess() {
				// The group comes with WIFI_P2P_CONNECTION_CHANGED_ACTION.
			}

			public void onFailure(int reason) {
				DismissProgress();
				ShowMessage(R.string.wifi_direct_dialog_connect_title, R.string.wifi_direct_dialog_connect_message_failed, false);
			}
		});
	}

	private void Disconnect() {
		if (mManager != null && mChannel != null) {
			mManager.removeGroup(mChannel, null);
		}
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		if (mFindingPeers) {
			mFindingPeers = false;
			DismissProgress();
		}
		mAdapter.clear();
		for (WifiP2pDevice device : peers.getDeviceList()) {
			mAdapter.add(device);
		}
	}

	/**
	 * A formed group starts the transfer, once per screen.
	 */
	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		if (info != null && info.groupFormed && mTransfer == null && !isFinishing()) {
			DismissProgress();
			mTransfer = new TransferTask(info.isGroupOwner, info.groupOwnerAddress);
			mTransfer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The framework lost the channel: one new channel is tried, after that the user has to switch
	 * Wi-Fi Direct off and on.
	 */
	@Override
	public void onChannelDisconnected() {
		if (mManager != null && !mChannelRetried) {
			mChannelRetried = true;
			Toast.makeText(this, R.string.wifi_direct_channel_lost, Toast.LENGTH_LONG).show();
			mChannel = mManager.initialize(this, getMainLooper(), this);
		} else {
			Toast.makeText(this, R.string.wifi_direct_channel_lost_severe, Toast.LENGTH_LONG).show();
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
				mIsP2pEnabled = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
				if (!mIsP2pEnabled) {
					mAdapter.clear();
					Toast.makeText(WiFiDirectForm.this, R.string.wifi_direct_p2p_off_warning, Toast.LENGTH_LONG).show();
				}
			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
				if (mChannel != null) {
					mManager.requestPeers(mChannel, WiFiDirectForm.this);
				}
			} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				if (info != null && info.isConnected() && mChannel != null) {
					mManager.requestConnectionInfo(mChannel, WiFiDirectForm.this);
				}
			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
				WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				if (device != null) {
					mMyName.setText(device.deviceName);
					mMyStatus.setText(GetStatusText(device.status));
				}
			}
		}
	};

	static int GetStatusText(int inStatus) {
		switch (inStatus) {
		case WifiP2pDevice.AVAILABLE:
			return R.string.wifi_direct_device_status_available;
		case WifiP2pDevice.INVITED:
			return R.string.wifi_direct_device_status_invited;
		case WifiP2pDevice.CONNECTED:
			return R.string.wifi_direct_device_status_connected;
		case WifiP2pDevice.FAILED:
			return R.string.wifi_direct_device_status_failed;
		case WifiP2pDevice.UNAVAILABLE:
			return R.string.wifi_direct_device_status_unavailable;
		default:
			return R.string.wifi_direct_device_status_unknown;
		}
	}

	private void ShowProgress(int inTitle, int inMessage, DialogInterface.OnCancelListener inOnCancel) {
		DismissProgress();
		mProgress = new CustomAlertDialog(this).SetProgressIndeterminate(true).SetTitle(inTitle).SetMessage(inMessage).SetOnCancelListener(inOnCancel);
		mProgress.show();
	}

	private void DismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	/**
	 * OK finishes the screen when inFinish.
	 */
	private void ShowMessage(int inTitle, int inMessage, final boolean inFinish) {
		if (!isFinishing()) {
			new CustomAlertDialog(this).SetTitle(inTitle).SetMessage(inMessage).SetCancelable(!inFinish)
					.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (inFinish) {
								finish();
							}
						}
					}).show();
		}
	}

	/**
	 * Sender side of the stream: the file count, then for each file its name (writeUTF), its length
	 * (writeLong) and its bytes. The receiver answers with the count it saved, so the sender knows
	 * the files arrived before it closes.
	 */
	static void SendFiles(InputStream inInput, OutputStream inOutput, String[] inFiles) throws IOException {
		String[] files = inFiles != null ? inFiles : new String[0];
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(inOutput));
		out.writeInt(files.length);
		byte[] buffer = new byte[8192];
		for (String path : files) {
			File file = new File(path);
			long length = file.length();
			out.writeUTF(file.getName());
			out.writeLong(length);
			InputStream in = new FileInputStream(file);
			try {
				int read;
				while (length > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0) {
					out.write(buffer, 0, read);
					length -= read;
				}
			} finally {
				in.close();
			}
			if (length != 0) {
				throw new IOException("File changed while sending: " + path);
			}
		}
		out.flush();
		if (new DataInputStream(inInput).readInt() != files.length) {
			throw new IOException("The receiver did not save all files");
		}
	}

	/**
	 * Receiver side of SendFiles: saves the files in inFolder, under their names (a name already
	 * there gets a number), and returns their paths.
	 */
	static ArrayList<String> ReceiveFiles(InputStream inInput, OutputStream inOutput, File inFolder) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(inInput));
		int count = in.readInt();
		if (count < 0 || count > kMaxFiles) {
			throw new IOException("Bad file count " + count);
		}
		if (!inFolder.isDirectory() && !inFolder.mkdirs()) {
			throw new IOException("Cannot create " + inFolder);
		}
		ArrayList<String> retVal = new ArrayList<String>(count);
		byte[] buffer = new byte[8192];
		for (int i = 0; i < count; i++) {
			// Only the name is kept, so a sent name cannot point outside the folder.
			File file = GetFreeFile(inFolder, new File(in.readUTF()).getName());
			long length = in.readLong();
			OutputStream out = new FileOutputStream(file);
			try {
				while (length > 0) {
					int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
					if (read < 0) {
						throw new EOFException("Transfer ended early: " + file.getName());
					}
					out.write(buffer, 0, read);
					length -= read;
				}
			} finally {
				out.close();
				// A file cut short is not left behind.
				if (length > 0) {
					file.delete();
				}
			}
			retVal.add(file.getAbsolutePath());
		}
		DataOutputStream out = new DataOutputStream(inOutput);
		out.writeInt(count);
		out.flush();
		return retVal;
	}

	private static File GetFreeFile(File inFolder, String inName) {
		File retVal = new File(inFolder, inName);
		int dot = inName.lastIndexOf('.');
		String base = dot > 0 ? inName.substring(0, dot) : inName;
		String ext = dot > 0 ? inName.substring(dot) : "";
		for (int i = 1; retVal.exists(); i++) {
			retVal = new File(inFolder, String.format("%1$s_%2$s%3$s", base, i, ext));
		}
		return retVal;
	}

	/**
	 * Opens the connection (listening as group owner, otherwise connecting to the owner, which may
	 * not be listening yet) and moves the files. The result is the list of received paths for a
	 * supervisor, an empty list for a surveyor, and null on failure.
	 */
	private class TransferTask extends AsyncTask<Void, Integer, ArrayList<String>> {
		private final boolean mIsOwner;
		private final InetAddress mOwnerAddress;
		private volatile ServerSocket mServer;
		private volatile Socket mSocket;

		public TransferTask(boolean inIsOwner, InetAddress inOwnerAddress) {
			mIsOwner = inIsOwner;
			mOwnerAddress = inOwnerAddress;
		}

		@Override
		protected void onPreExecute() {
			ShowProgress(R.string.wifi_direct_dialog_transfer_title,
					mAsSupervisor ? R.string.wifi_direct_dialog_transfer_message_incoming : R.string.wifi_direct_device_transfer_message_initiate,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							Cancel();
						}
					});
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> retVal = null;
			try {
				publishProgress(R.string.wifi_direct_device_transfer_message_starting);
				mSocket = Open();
				publishProgress(mAsSupervisor ? R.string.wifi_direct_dialog_transfer_message_incoming : R.string.wifi_direct_device_transfer_message_transfer);
				if (mAsSupervisor) {
					retVal = ReceiveFiles(mSocket.getInputStream(), mSocket.getOutputStream(), mFolder);
				} else {
					SendFiles(mSocket.getInputStream(), mSocket.getOutputStream(), mFiles);
					retVal = new ArrayList<String>();
				}
				publishProgress(R.string.wifi_direct_device_transfer_message_done);
			} catch (Exception ex) {
				Logger.LogException("WiFiDirectForm::Transfer", ex);
				retVal = null;
			} finally {
				Close();
			}
			return retVal;
		}

		private Socket Open() throws IOException, InterruptedException {
			Socket retVal = null;
			if (mIsOwner) {
				mServer = new ServerSocket();
				mServer.setReuseAddress(true);
				mServer.bind(new InetSocketAddress(kPort));
				mServer.setSoTimeout(kAcceptTimeout);
				retVal = mServer.accept();
			} else {
				for (int i = 0; retVal == null; i++) {
					Socket socket = new Socket();
					try {
						socket.connect(new InetSocketAddress(mOwnerAddress, kPort), kConnectTimeout);
						retVal = socket;
					} catch (IOException ex) {
						socket.close();
						if (isCancelled() || i >= kConnectRetries) {
							throw ex;
						}
						Thread.sleep(1000);
					}
				}
			}
			return retVal;
		}

		/**
		 * Closing the sockets also ends a blocked accept or read.
		 */
		private void Close() {
			try {
				if (mServer != null)
					mServer.close();
				if (mSocket != null)
					mSocket.close();
			} catch (IOException ignore) {
			}
		}

		void Cancel() {
			cancel(true);
			Close();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mProgress != null) {
				mProgress.SetMessage(values[0]);
			}
		}

		@Override
		protected void onCancelled(ArrayList<String> result) {
			DismissProgress();
			mTransfer = null;
			Disconnect();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			DismissProgress();
			Disconnect();
			if (result == null) {
				// A failed transfer may be tried again with a new connection.
				mTransfer = null;
				ShowMessage(R.string.wifi_direct_dialog_transfer_title, R.string.wifi_direct_dialog_transfer_message_failed, false);
			} else {
				if (mAsSupervisor) {
					Intent data = new Intent(Intent.ACTION_PICK);
					data.putExtra(INTENT_FILES, result.toArray(new String[result.size()]));
					setResult(RESULT_OK, data);
				}
				ShowMessage(R.string.wifi_direct_dialog_transfer_title, R.string.wifi_direct_dialog_transfer_message_succeeded, true);
			}
		}
	}

	private static class DevicesAdapter extends ArrayAdapter<WifiP2pDevice> {
		private final LayoutInflater mInflater;

		public DevicesAdapter(Context inContext) {
			super(inContext, R.layout.wifi_direct_row_devices);
			mInflater = LayoutInflater.from(inContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retVal = convertView != null ? convertView : mInflater.inflate(R.layout.wifi_direct_row_devices, parent, false);
			WifiP2pDevice device = getItem(position);
			((TextView) retVal.findViewById(android.R.id.text1)).setText(device.deviceName);
			((TextView) retVal.findViewById(android.R.id.text2)).setText(GetStatusText(device.status));
			return retVal;
		}
	}
}
