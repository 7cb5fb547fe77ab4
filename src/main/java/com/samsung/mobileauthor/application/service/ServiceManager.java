/*
 * start passes mClient in the start intent and then binds. Every message sent through send carries
 * mClient as replyTo, and whatever the service sends back arrives on the main looper and is handed
 * to the Handler set last. Until onServiceConnected supplies the binder, messages wait in mPending
 * in order and are flushed there under the same lock that send checks. getInstance keeps one
 * shared instance and replaces it when the application context or the service class differs.
 */
package com.samsung.mobileauthor.application.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts, binds and stops a Messenger service, hands it Messages and carries its answers to the
 * current Handler. A message sent before the binding has arrived waits for it.
 */
public class ServiceManager {

	/** Start-intent extra that carries this client's Messenger to the service. */
	public static final String EXTRA_CLIENT = "clientMessenger";

	private static ServiceManager sInstance;

	private final Context mContext;
	private final Class<? extends Service> mServiceClass;
	private Handler mIncomingHandler;
	private final Messenger mClient = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// With no handler the answer is dropped; the handler's handleMessage is called
			// directly, not through its queue.
			if (mIncomingHandler != null) {
				mIncomingHandler.handleMessage(msg);
			}
		}
	});
	private final List<Message> mPending = new ArrayList<Message>();
	private Messenger mService;
	private boolean mIsBound;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (mPending) {
				mService = new Messenger(binder);
				for (Message msg : mPending) {
					try {
						mService.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mPending.clear();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After an unexpected disconnect, sends queue again until the system reconnects the
			// binding.
			mService = null;
		}
	};

	public ServiceManager(Context context, Class<? extends Service> serviceClass, Handler handler) {
		// The application context lets the instance outlive the activity that created it.
		mContext = context.getApplicationContext();
		mServiceClass = serviceClass;
		mIncomingHandler = handler;
	}

	/**
	 * The shared instance of this application; it answers to the newest handler.
	 */
	public static synchronized ServiceManager getInstance(Context context,
			Class<? extends Service> serviceClass, Handler handler) {
		if (sInstance == null || !sInstance.belongsTo(context, serviceClass)) {
			sInstance = new ServiceManager(context, serviceClass, handler);
		}
		sInstance.setHandler(handler);
		return sInstance;
	}

	protected void setHandler(Handler handler) {
		mIncomingHandler = handler;
	}

	protected boolean belongsTo(Context context, Class<? extends Service> serviceClass) {
		// Both are identity comparisons: the same application context and the exact service class.
		return mContext == context.getApplicationContext() && mServiceClass == serviceClass;
	}

	public void start() {
		// Starting as well as binding keeps the service running after an unbind until stop. The
		// start intent is also how the service learns this client without a request.
		mContext.startService(new Intent(mContext, mServiceClass).putExtra(EXTRA_CLIENT, mClient));
		doBindService();
	}

	public void stop() {
		doUnbindService();
		mContext.stopService(new Intent(mContext, mServiceClass));
	}

	public void doBindService() {
		// mIsBound records whether bindService succeeded, so a failed bind is tried again on the
		// next call.
		if (!mIsBound) {
			mIsBound = mContext.bindService(new Intent(mContext, mServiceClass), mConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void doUnbindService() {
		if (mIsBound) {
			mContext.unbindService(mConnection);
			mIsBound = false;
			// Clearing mService makes later sends wait in mPending until a new binding arrives.
			mService = null;
		}
	}

	public void send(Message msg) throws RemoteException {
		msg.replyTo = mClient;
		synchronized (mPending) {
			// The check is done under mPending's lock, so a message cannot be queued after
			// onServiceConnected has flushed the queue.
			if (mService == null) {
				mPending.add(msg);
				return;
			}
		}
		mService.send(msg);
	}
}
