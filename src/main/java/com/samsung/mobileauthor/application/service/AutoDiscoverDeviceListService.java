/*
 * Runs one UDP discovery round per start command on a new thread and sends the list it gathers
 * back through the Messenger carried by the start intent. onBind returns a Messenger whose Handler
 * does nothing with messages, so results travel only through that start-intent client. discover
 * owns its socket for the whole round and closes it on every path. answer posts the list even when
 * it is empty.
 */
package com.samsung.mobileauthor.application.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.mobileauthor.application.utils.Constants;
import com.samsung.mobileauthor.application.utils.DeviceDetailBean;
import com.samsung.mobileauthor.application.utils.ServiceConstants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Finds displays: each start sends AUTO_DISCOVERY by UDP to strMulticastGroup, collects the
 * answers "1001|name|TRUE or FALSE" for TIME_OUT_VAL and answers 4 with IPADD, the displays found.
 */
public class AutoDiscoverDeviceListService extends Service {

	private static final String TAG = AutoDiscoverDeviceListService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return new Messenger(new Handler()).getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without the EXTRA_CLIENT extra, or with a null intent, still runs discovery, but
		// answer then drops the result.
		final Messenger client = intent == null ? null
				: (Messenger) intent.getParcelableExtra(ServiceManager.EXTRA_CLIENT);
		new Thread(new Runnable() {
			public void run() {
				answer(client, discover());
			}
		}, "auto-discovery").start();
		return START_NOT_STICKY;
	}

	private ArrayList<DeviceDetailBean> discover() {
		ArrayList<DeviceDetailBean> devices = new ArrayList<DeviceDetailBean>();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			byte[] request = ServiceConstants.AUTO_DISCOVERY.getBytes("UTF-8");
			socket.send(new DatagramPacket(request, request.length,
					InetAddress.getByName(ServiceConstants.strMulticastGroup), ServiceConstants.portAutoSiscovery));
			// The deadline is fixed once after the send, and each pass sets the time still left as
			// the receive timeout, so a stream of answers cannot stretch the round. If
			// TIME_OUT_VAL were 3000 ms, an answer at 1200 ms would leave an 1800 ms timeout for
			// the next receive.
			long end = System.currentTimeMillis() + ServiceConstants.TIME_OUT_VAL;
			byte[] buffer = new byte[1024];
			long left;
			while ((left = end - System.currentTimeMillis()) > 0) {
				socket.setSoTimeout((int) left);
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				// Only three-field answers whose first field equals the request string count. The
				// address comes from the packet's sender, not its payload, and a third field
				// matching ALREADY_CONNECTED in any letter case marks the device as connected.
				String[] fields = new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim().split("\\|");
				if (fields.length == 3 && ServiceConstants.AUTO_DISCOVERY.equals(fields[0])) {
					devices.add(new DeviceDetailBean(fields[1], packet.getAddress().getHostAddress(),
							Constants.ALREADY_CONNECTED.equalsIgnoreCase(fields[2])));
				}
			}
		} catch (IOException e) {
			// Any failure other than the receive timeout ends the round, and the devices gathered
			// so far are still returned.
			Log.e(TAG, "Discovery failed: " + e.getMessage());
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return devices;
	}

	private void answer(Messenger client, ArrayList<DeviceDetailBean> devices) {
		if (client == null) {
			return;
		}
		// What 4 with the list under "IPADD" is the only answer; if the client has gone, the list
		// is just logged as lost.
		Message msg = Message.obtain(null, 4);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("IPADD", devices);
		msg.setData(bundle);
		try {
			client.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "Client gone: " + e.getMessage());
		}
	}
}
