/*
 * Requests arrive as Messages on a main-looper Handler, which records each replyTo as a client and
 * dispatches by what; no socket work is done on that thread. Control requests run one at a time on
 * mControl, and only tasks on mControl touch mSocket, mOut and mReplies, while a reader thread
 * feeds answer lines into mReplies. Uploads and downloads run on mTransfer and reach the control
 * channel only through controlCall. A connect (1004) has to come first, since request fails with
 * "Not connected" while mSocket is null; losing the display notifies every recorded client with 2
 * and broadcasts DISCONNECT_ACTION.
 */
package com.samsung.mobileauthor.application.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.mobileauthor.application.beans.UploadFileContent;
import com.samsung.mobileauthor.application.manager.DataManager;
import com.samsung.mobileauthor.application.utils.Constants;
import com.samsung.mobileauthor.application.utils.ServiceConstants;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one connection to a display and carries out the numbered requests of its clients.
 * <p>
 * Control channel (MSG_PORT): one text line a request, code first with its arguments after '|'
 * (e.g. {@code 5030|12}); the display answers each with one line {@code code|value}, the value
 * being "true", the data asked for, or an error code. File channel (DATA_PORT), a connection a
 * file: {@code 2001|folder|name|size}, answered {@code 2003|true} (or an error code), then the
 * bytes and a last {@code 2003|true}; or {@code 200C|folder/name}, answered {@code 200C|size}
 * (or an error code), then the bytes.
 */
public class ConnectionService extends Service {

	private static final String TAG = ConnectionService.class.getSimpleName();
	private static final String SCHEDULE_NAME = "schedule";
	private static final int CHUNK = 8192;

	/**
	 * Clients come from start intents and from the replyTo of every request, kept in first-seen
	 * order without duplicates. They are removed only when a send to them fails, and they all
	 * receive the disconnect notice.
	 */
	private final Set<Messenger> mClients = new LinkedHashSet<Messenger>();
	/**
	 * A single control thread keeps requests strictly in order, so each line taken from mReplies
	 * answers the request just sent. A separate single transfer thread lets long copies run
	 * without holding up control requests, and no two transfers overlap.
	 */
	private final ExecutorService mControl = Executors.newSingleThreadExecutor();
	private final ExecutorService mTransfer = Executors.newSingleThreadExecutor();
	private final ScheduledExecutorService mKeepAlive = Executors.newSingleThreadScheduledExecutor();
	private final List<UploadFileContent> mUploadList = new ArrayList<UploadFileContent>();
	private final DataManager mDataManager = DataManager.getInstance();

	private ScheduledFuture<?> mKeepAliveTask;
	private Socket mSocket;
	private PrintWriter mOut;
	/**
	 * A fresh queue is made on each connect, so lines still arriving from an earlier socket's
	 * reader cannot be taken as answers on the new one.
	 */
	private BlockingQueue<String> mReplies;
	/**
	 * These are set on the main thread and polled by the transfer thread between chunks. Each
	 * start request clears its flag before queuing its work.
	 */
	private volatile boolean mCancelUpload;
	private volatile boolean mCancelDownload;

	/**
	 * Handling runs on the main looper, so it only queues work. The client is recorded before
	 * dispatch, so a disconnect caused by this very request already reaches it.
	 */
	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			final Messenger client = msg.replyTo;
			final Bundle data = msg.getData();
			if (client != null) {
				synchronized (mClients) {
					mClients.add(client);
				}
			}
			handleRequest(msg.what, data, client);
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Messenger client = intent == null ? null
				: (Messenger) intent.getParcelableExtra(ServiceManager.EXTRA_CLIENT);
		if (client != null) {
			synchronized (mClients) {
				mClients.add(client);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The flags are set first so a running copy stops at its next chunk. The disconnect is
		// queued behind pending control requests, and shutdown (not shutdownNow) lets it run,
		// while the keep-alive and transfer executors stop at once.
		mCancelUpload = true;
		mCancelDownload = true;
		mKeepAlive.shutdownNow();
		mControl.execute(new Runnable() {
			public void run() {
				closeConnection(true);
			}
		});
		mControl.shutdown();
		mTransfer.shutdownNow();
		super.onDestroy();
	}

	/**
	 * Connection and display queries go to the control thread, upload-list edits are done here at
	 * once, and transfers and cancels go to the transfer thread. Each request has its own answer
	 * code; for example, 1011 answers 8 under currentPlayingContents and 1019 answers 15.
	 */
	private void handleRequest(int what, final Bundle data, final Messenger client) {
		switch (what) {
		case 1004:
			control(new Task() {
				public void run() throws IOException {
					connect(client, data.getString("ipAddress"));
				}
			});
			break;
		case 2001:
			control(new Task() {
				public void run() throws IOException {
					String command = data.getString("PLAYERCMD");
					String answer = value(request(command));
					// Commands starting with PLAY_LIST_REQUEST get their answer as 13 under
					// VIDEO_LIST; any other player command answers 2001 under playerFlag.
					if (command.startsWith(ServiceConstants.PLAY_LIST_REQUEST)) {
						reply(client, 13, "VIDEO_LIST", answer);
					} else {
						reply(client, 2001, "playerFlag", answer);
					}
				}
			});
			break;
		case 1011:
			forward(ServiceConstants.CURRENT_PLAY_CONTENT, client, 8, "currentPlayingContents");
			break;
		case 1014:
			control(new Task() {
				public void run() throws IOException {
					String answer = value(request(ServiceConstants.UPDATE_STORAGE_MEDIUM + "|"
							+ data.getString("updateStorage")));
					// Only a "true" answer is acknowledged, with 10; any other value leaves the
					// client unanswered.
					if ("true".equals(answer)) {
						reply(client, 10, null, null);
					}
				}
			});
			break;
		case 1019:
			forward(ServiceConstants.FIRMWARE_INFO, client, 15, "updateFirmwareInfo");
			break;
		case 1018:
			control(new Task() {
				public void run() throws IOException {
					// The display's value is not examined. 99999 follows any answer, and nothing
					// is sent if the request threw.
					request(ServiceConstants.DELETE_CONTENTS_REQ);
					reply(client, 99999, null, null);
				}
			});
			break;
		case 1009:
			// This runs on the main thread with no display traffic; the list is used only by a
			// later 1007 upload.
			saveUploadList(data.getString(Constants.EXPORT_META_DATA));
			reply(client, 99999, null, null);
			break;
		case 1017:
			synchronized (mUploadList) {
				mUploadList.clear();
			}
			reply(client, 99999, null, null);
			break;
		case 1007:
			mCancelUpload = false;
			mTransfer.execute(new Runnable() {
				public void run() {
					uploadSchedule(client, data.getString(Constants.EXPORT_META_DATA));
				}
			});
			break;
		case 1010:
			mCancelUpload = false;
			mTransfer.execute(new Runnable() {
				public void run() {
					sendMobileContents(client, data);
				}
			});
			break;
		case 1015:
			// The flag stops the running upload at its next chunk. The cancel request itself is
			// queued on the transfer thread, so it reaches the display only after that upload has
			// returned.
			mCancelUpload = true;
			// A key equal to MOBILE_PLAY picks the mobile-transfer cancel; any other value, or
			// none, picks the schedule-transfer cancel.
			final String cancelRequest = ServiceConstants.MOBILE_PLAY.equals(
					data.getString(Constants.UPLOAD_CANCEL_KEY))
					? ServiceConstants.CANCEL_MOBILE_TRNASFER_REQUEST
					: ServiceConstants.CANCEL_TRNASFER_REQUEST;
			afterTransfer(cancelRequest, client, 11);
			break;
		case 1006:
			mCancelDownload = false;
			mTransfer.execute(new Runnable() {
				public void run() {
					downloadSchedule(client, data.getString("ipAddress"));
				}
			});
			break;
		case 1016:
			// What 0 means the download cancel answers nobody once the display has been told.
			mCancelDownload = true;
			afterTransfer(ServiceConstants.CANCEL_DOWNLOAD_REQUEST, client, 0);
			break;
		case 1013:
			mCancelDownload = false;
			mTransfer.execute(new Runnable() {
				public void run() {
					downloadMobilePlay(client);
				}
			});
			break;
		default:
			Log.d(TAG, "Unknown request " + what);
		}
	}

	/**
	 * Once the running transfer has stopped, tells the display that it was cancelled and answers
	 * the client (what 0: no answer).
	 */
	private void afterTransfer(final String cancelRequest, final Messenger client, final int what) {
		// The cancel waits behind the running transfer rather than running now. A failed cancel is
		// only logged, and the client still gets its answer.
		mTransfer.execute(new Runnable() {
			public void run() {
				try {
					controlCall(cancelRequest);
				} catch (IOException e) {
					Log.e(TAG, "Cancel not delivered: " + e.getMessage());
				}
				if (what != 0) {
					reply(client, what, null, null);
				}
			}
		});
	}

	// ---------------------------------------------------------------- control channel

	private interface Task {
		void run() throws IOException;
	}

	/**
	 * Exceptions are logged and dropped, so a failed request gives the client no answer.
	 */
	private void control(final Task task) {
		mControl.execute(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (IOException e) {
					Log.e(TAG, "Request failed: " + e.getMessage());
				}
			}
		});
	}

	/** Sends the request on the control thread and answers the client with the display's value. */
	private void forward(final String line, final Messenger client, final int what, final String key) {
		// The display's answer line is reduced to its value and sent under key with the given
		// what.
		control(new Task() {
			public void run() throws IOException {
				reply(client, what, key, value(request(line)));
			}
		});
	}

	/** Runs one request on the control thread from a transfer and waits for its answer. */
	private String controlCall(final String line) throws IOException {
		// The transfer thread blocks until the control thread has run the request, which keeps
		// these requests in line with the clients' own. Any failure, including interruption or a
		// task rejected after shutdown, comes back as an IOException.
		try {
			return mControl.submit(new Callable<String>() {
				public String call() throws IOException {
					return request(line);
				}
			}).get();
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	private void connect(Messenger client, String ip) {
		// Any earlier connection is closed first, with DISCONNECT sent, so at most one control
		// socket exists.
		closeConnection(true);
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(ip, ServiceConstants.MSG_PORT),
					ServiceConstants.TIME_OUT_VAL);
			// mSocket is set before the handshake because request refuses to send while it is
			// null.
			mSocket = socket;
			mOut = new PrintWriter(socket.getOutputStream(), true);
			mReplies = new LinkedBlockingQueue<String>();
			startReader(socket, mReplies);
			String answer = value(request(ServiceConstants.CONNECT_REQ));
			// Any answer other than "true" closes the socket without DISCONNECT and is passed on
			// unchanged as connectionFlag; only a successful handshake starts the keep-alive. A
			// handshake with no answer goes through connectionLost, so clients get 2 before this 1
			// with "false".
			if (!"true".equals(answer)) {
				closeConnection(false);
			} else {
				startKeepAlive();
			}
			reply(client, 1, "connectionFlag", answer);
		} catch (IOException e) {
			closeConnection(false);
			reply(client, 1, "connectionFlag", "false");
		}
	}

	private void startReader(final Socket socket, final BlockingQueue<String> replies) throws IOException {
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					String line;
					// Every line is queued whether or not a request is waiting; only request takes
					// lines off.
					while ((line = in.readLine()) != null) {
						replies.offer(line);
					}
				} catch (IOException e) {
					Log.d(TAG, "Display connection ended: " + e.getMessage());
				}
				try {
					// The loss is checked on the control thread, and only while this reader's
					// socket is still current. A reader ended by closeConnection or by a later
					// connect therefore raises no notice.
					mControl.execute(new Runnable() {
						public void run() {
							if (mSocket == socket) {
								connectionLost();
							}
						}
					});
				} catch (RejectedExecutionException e) {
					Log.d(TAG, "Service stopped");
				}
			}
		}, "display-reader");
		reader.setDaemon(true);
		reader.start();
	}

	private void startKeepAlive() {
		// Each scheduled run only queues a control task, so keep-alives wait behind client
		// requests. closeConnection cancels the schedule, and the null check skips a keep-alive
		// already queued when the connection closed.
		mKeepAliveTask = mKeepAlive.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				control(new Task() {
					public void run() throws IOException {
						if (mSocket != null) {
							request(Constants.KEEP_ALIVE_MSG);
						}
					}
				});
			}
		}, Constants.KEEP_ALIVE_TIMER, Constants.KEEP_ALIVE_TIMER, TimeUnit.MILLISECONDS);
	}

	/** Sends one line and waits TIME_OUT_VAL for its answer; no answer means the display is lost. */
	private String request(String line) throws IOException {
		if (mSocket == null) {
			throw new IOException("Not connected");
		}
		mOut.println(line);
		String answer = null;
		try {
			// This waits at most TIME_OUT_VAL ms for the next line; an interrupt ends the wait
			// with no answer and is re-asserted.
			answer = mReplies.poll(ServiceConstants.TIME_OUT_VAL, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// A missing answer or a write error on mOut counts as a lost display, so clients are
		// notified before the caller sees the exception.
		if (answer == null || mOut.checkError()) {
			connectionLost();
			throw new IOException("No answer to " + line);
		}
		return answer;
	}

	private void connectionLost() {
		// This check keeps clients from being told twice when request and the reader both see the
		// same loss.
		if (mSocket == null) {
			return;
		}
		closeConnection(false);
		Bundle bundle = new Bundle();
		bundle.putString("Disconnected", "true");
		List<Messenger> clients;
		synchronized (mClients) {
			clients = new ArrayList<Messenger>(mClients);
		}
		for (Messenger client : clients) {
			reply(client, 2, bundle);
		}
		sendBroadcast(new Intent(Constants.DISCONNECT_ACTION));
	}

	/** Closes the control connection, first telling the display when asked to. */
	private void closeConnection(boolean tellDisplay) {
		// mSocket is cleared first so later checks see no connection. The keep-alive is cancelled
		// even when there is no socket.
		Socket socket = mSocket;
		mSocket = null;
		if (mKeepAliveTask != null) {
			mKeepAliveTask.cancel(false);
		}
		if (socket == null) {
			return;
		}
		if (tellDisplay) {
			mOut.println(ServiceConstants.DISCONNECT);
		}
		try {
			socket.close();
		} catch (IOException e) {
			Log.d(TAG, "Close: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- transfers

	private void saveUploadList(String json) {
		synchronized (mUploadList) {
			mUploadList.clear();
			try {
				// A JSON array of local paths is expected. Each path becomes a FILE_UP_REQ header
				// into CONTENTS_FOLDER with the file's name and its length at this moment. A parse
				// error keeps the entries read before it, and the clear above keeps no older
				// entries.
				JSONArray paths = new JSONArray(json);
				for (int i = 0; i < paths.length(); i++) {
					File file = new File(paths.getString(i));
					mUploadList.add(new UploadFileContent(file.getPath(), ServiceConstants.FILE_UP_REQ
							+ "|" + Constants.CONTENTS_FOLDER + "|" + file.getName() + "|" + file.length()));
				}
			} catch (Exception e) {
				Log.e(TAG, "Upload list: " + e.getMessage());
			}
		}
	}

	/** Overall progress of a transfer, sent as 5 whenever the percentage changes. */
	private class Progress {
		final Messenger client;
		final long total;
		long done;
		int percent = -1;

		Progress(Messenger client, long total) {
			this.client = client;
			// The total is kept at least 1 so the division never hits zero.
			this.total = Math.max(total, 1);
		}

		void add(long bytes) {
			done += bytes;
			// Multiplying before dividing rounds the percentage down: with 2,000,000 bytes in all,
			// 8,192 bytes give 0 and 24,576 give 1. A message goes out only when the number
			// changes, and the first goes out at 0 because percent starts at -1.
			int now = (int) (100 * done / total);
			if (now != percent) {
				percent = now;
				reply(client, 5, "progressFlag", "" + now);
			}
		}
	}

	private void uploadSchedule(Messenger client, String schedule) {
		List<UploadFileContent> files;
		synchronized (mUploadList) {
			files = new ArrayList<UploadFileContent>(mUploadList);
		}
		byte[] scheduleBytes = schedule == null ? new byte[0] : schedule.getBytes();
		// The total counts the schedule bytes (platform default charset) and every listed file's
		// current size, so one percentage spans the whole upload.
		long total = scheduleBytes.length;
		for (UploadFileContent file : files) {
			total += new File(file.getFilePath()).length();
		}
		Progress progress = new Progress(client, total);
		String result;
		try {
			result = "true";
			String ip = mDataManager.getIPAddr();
			// Files go first, each on its own data connection, stopping at the first answer that
			// is not "true". The schedule follows under SCHEDULE_FOLDER, then the publish request;
			// an empty list sends just the schedule.
			for (UploadFileContent file : files) {
				File local = new File(file.getFilePath());
				result = putFile(ip, file.getFileUpMsgFormat(), new FileInputStream(local), local.length(), progress, null);
				if (!"true".equals(result)) {
					break;
				}
			}
			if ("true".equals(result)) {
				result = putFile(ip, header(Constants.SCHEDULE_FOLDER, SCHEDULE_NAME, scheduleBytes.length),
						new ByteArrayInputStream(scheduleBytes), scheduleBytes.length, progress, null);
			}
			if ("true".equals(result)) {
				result = value(controlCall(ServiceConstants.CONTENT_PUBLISH_CNT));
			}
		} catch (IOException e) {
			Log.e(TAG, "Upload failed: " + e.getMessage());
			result = "false";
		}
		// A null result means the upload was cancelled; the cancel path answers 11, so 4 is
		// skipped.
		if (result != null) {
			reply(client, 4, "uploadFlag", result);
		}
	}

	private void sendMobileContents(Messenger client, Bundle data) {
		// Thumbnails are matched to contents by index, so thumbs needs an entry for each content.
		// The total counts content files only, since thumbnails are sent without progress.
		List<String> contents = data.getStringArrayList(Constants.MOBILE_CONTENT_LIST);
		List<String> thumbs = data.getStringArrayList(Constants.MOBILE_CONTENT_THUMB_LIST);
		String ip = data.getString("ipAddress");
		long total = 0;
		for (String path : contents) {
			total += new File(path).length();
		}
		Progress progress = new Progress(client, total);
		try {
			for (int i = 0; i < contents.size(); i++) {
				// 7 carries the 1-based number of the file about to be sent.
				reply(client, 7, "fileSendCounter", "" + (i + 1));
				File content = new File(contents.get(i));
				String result = putFile(ip, header(Constants.MOBILE_PLAY_FOLDER, content.getName(), content.length()),
						new FileInputStream(content), content.length(), progress, content.getName());
				if ("true".equals(result)) {
					File thumb = new File(thumbs.get(i));
					// The thumbnail is stored in MOBILE_PLAY_THUMB_FOLDER under the content's
					// name, not its own.
					result = putFile(ip, header(Constants.MOBILE_PLAY_THUMB_FOLDER, content.getName(), thumb.length()),
							new FileInputStream(thumb), thumb.length(), null, null);
				}
				// On a cancel this returns silently, since the cancel request answers 11. Any
				// other value that is not "true" goes out as 9 under DISK_SPACE_ERROR, and the
				// remaining files are skipped.
				if (result == null) {
					return;
				}
				if (!"true".equals(result)) {
					Bundle bundle = new Bundle();
					bundle.putString(ServiceConstants.DISK_SPACE_ERROR, result);
					reply(client, 9, bundle);
					return;
				}
			}
			reply(client, 6, "sendMobileContent", "true");
		} catch (IOException e) {
			Log.e(TAG, "Send failed: " + e.getMessage());
			// Any I/O failure, such as a refused or timed-out data connection or a refused header,
			// ends the whole batch with 14.
			reply(client, 14, null, null);
		}
	}

	private void downloadSchedule(Messenger client, String ip) {
		String result;
		try {
			// The display answers either with comma-separated paths or with NO_CONTENT_AVAILABLE,
			// which reaches the client unchanged as the 3 value. The downloaded flag is set only
			// after every file has arrived.
			result = value(controlCall(ServiceConstants.CONTENT_INFO_REQ));
			if (!Constants.NO_CONTENT_AVAILABLE.equals(result)) {
				List<String> paths = Arrays.asList(result.split(","));
				for (int i = 0; i < paths.size(); i++) {
					if (!getFile(ip, paths.get(i), localFile(paths.get(i)), client, i, paths.size())) {
						// After a cancel this returns without sending 3 and keeps the files
						// fetched so far.
						return;
					}
				}
				mDataManager.setDownloaded(true);
				result = "true";
			}
		} catch (IOException e) {
			Log.e(TAG, "Download failed: " + e.getMessage());
			result = "false";
		}
		reply(client, 3, "DownloadedFlag", result);
	}

	private void downloadMobilePlay(Messenger client) {
		ArrayList<String> contents = new ArrayList<String>();
		ArrayList<String> thumbs = new ArrayList<String>();
		try {
			// Only thumbnails are fetched, each from MOBILE_PLAY_THUMB_FOLDER under the content's
			// file name, while contents are listed by their display paths. 99991 goes out with
			// whatever was gathered even after a failure, but not after a cancel.
			String list = value(controlCall(ServiceConstants.CONTENT_INFO_REQ + "|" + Constants.MOBILE_PLAY_FOLDER));
			if (!Constants.NO_CONTENT_AVAILABLE.equals(list)) {
				for (String path : list.split(",")) {
					String thumbPath = Constants.MOBILE_PLAY_THUMB_FOLDER + "/" + new File(path).getName();
					File thumb = localFile(thumbPath);
					// A null client with count 1 means no progress is reported. The address comes
					// from DataManager here, not from the request.
					if (!getFile(mDataManager.getIPAddr(), thumbPath, thumb, null, 0, 1)) {
						return;
					}
					contents.add(path);
					thumbs.add(thumb.getAbsolutePath());
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Mobile play list failed: " + e.getMessage());
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("LISTACTUALPATH", contents);
		bundle.putStringArrayList("LISTTHUMBPATH", thumbs);
		reply(client, 99991, bundle);
	}

	private static File localFile(String displayPath) {
		// For example, display path "a/b.jpg" becomes SDCARD_PATH + CONTENT_LOCATION + "/a/b.jpg".
		return new File(Constants.SDCARD_PATH + Constants.CONTENT_LOCATION + File.separator + displayPath);
	}

	private static String header(String folder, String name, long size) {
		return ServiceConstants.FILE_UP_REQ + "|" + folder + "|" + name + "|" + size;
	}

	/**
	 * Sends one file on its own data connection. Returns the display's final answer ("true" or its
	 * code), or null when the upload was cancelled.
	 */
	private String putFile(String ip, String header, InputStream in, long size, Progress progress,
			String progressName) throws IOException {
		Socket socket = openData(ip);
		try {
			// A buffering reader works here because only answer lines come back on this connection
			// while the bytes flow outward.
			BufferedReader answers = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			OutputStream out = socket.getOutputStream();
			out.write((header + "\n").getBytes("UTF-8"));
			out.flush();
			String ready = value(readLine(answers));
			// A refusal returns the display's code at once with no bytes sent; the finally block
			// still closes the stream and the socket.
			if (!"true".equals(ready)) {
				return ready;
			}
			byte[] buffer = new byte[CHUNK];
			long sent = 0;
			int filePercent = -1;
			int read;
			while ((read = in.read(buffer)) != -1) {
				// The flag is checked after each read and before the write, so a cancel returns
				// null without waiting for the display's final line.
				if (mCancelUpload) {
					return null;
				}
				out.write(buffer, 0, read);
				sent += read;
				if (progress != null) {
					progress.add(read);
					// This per-file percentage for 12 is separate from the overall one: 24,576
					// bytes of a 40,000-byte file give 61, sent as "61>>>>name".
					int now = (int) (100 * sent / Math.max(size, 1));
					if (progressName != null && now != filePercent) {
						filePercent = now;
						reply(progress.client, 12, "FileProgress", now + ">>>>" + progressName);
					}
				}
			}
			out.flush();
			return value(readLine(answers));
		} finally {
			// The caller's input stream is closed here too, so callers hand it over.
			in.close();
			socket.close();
		}
	}

	/**
	 * Fetches one file into dest, reporting overall progress as file index of count. Returns false
	 * when the download was cancelled; the partial file is then removed.
	 */
	private boolean getFile(String ip, String displayPath, File dest, Messenger client, int index, int count)
			throws IOException {
		Socket socket = openData(ip);
		FileOutputStream out = null;
		try {
			InputStream in = socket.getInputStream();
			socket.getOutputStream().write((ServiceConstants.DOWNLOAD_FILE_INFO + "|" + displayPath + "\n").getBytes("UTF-8"));
			long size;
			try {
				// A value that is not a number, such as an error code, becomes an IOException. A
				// line without '|' is parsed whole.
				size = Long.parseLong(value(readLine(in)));
			} catch (NumberFormatException e) {
				throw new IOException("Display refused " + displayPath);
			}
			dest.getParentFile().mkdirs();
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[CHUNK];
			long got = 0;
			int percent = -1;
			while (got < size) {
				if (mCancelDownload) {
					out.close();
					dest.delete();
					return false;
				}
				// Reads never go past size, so the connection is not drained beyond the file.
				int read = in.read(buffer, 0, (int) Math.min(buffer.length, size - got));
				if (read == -1) {
					throw new IOException("Display closed " + displayPath);
				}
				out.write(buffer, 0, read);
				got += read;
				// Progress is spread over count files: at index 1 of 4 with half the file done,
				// (100 + 50) / 4 gives 37.
				int now = (int) ((100 * index + 100 * got / Math.max(size, 1)) / count);
				if (client != null && now != percent) {
					percent = now;
					reply(client, 5, "progressFlag", "" + now);
				}
			}
			return true;
		} finally {
			if (out != null) {
				out.close();
			}
			socket.close();
		}
	}

	private static Socket openData(String ip) throws IOException {
		Socket socket = new Socket();
		// Each transfer dials DATA_PORT anew and uses TIME_OUT_VAL for the connect and for every
		// read, so a stalled display ends the transfer with an IOException.
		socket.connect(new InetSocketAddress(ip, ServiceConstants.DATA_PORT), ServiceConstants.TIME_OUT_VAL);
		socket.setSoTimeout(ServiceConstants.TIME_OUT_VAL);
		return socket;
	}

	private static String readLine(BufferedReader in) throws IOException {
		String line = in.readLine();
		if (line == null) {
			throw new IOException("Display closed the transfer");
		}
		return line;
	}

	/** Reads one answer line byte by byte, so that the file bytes after it stay in the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		// Each byte becomes one char, so answer lines are taken as single-byte text.
		while ((c = in.read()) != '\n') {
			if (c == -1) {
				throw new IOException("Display closed the transfer");
			}
			line.append((char) c);
		}
		return line.toString();
	}

	/** The value of an answer line "code|value". */
	private static String value(String answer) {
		// "2003|true" gives "true"; only the first '|' splits, so "200C|a|b" gives "a|b", and a
		// line without '|' is returned whole.
		int bar = answer.indexOf('|');
		return bar < 0 ? answer : answer.substring(bar + 1);
	}

	// ---------------------------------------------------------------- answers

	private void reply(Messenger client, int what, String key, String value) {
		Bundle bundle = new Bundle();
		if (key != null) {
			bundle.putString(key, value);
		}
		reply(client, what, bundle);
	}

	private void reply(Messenger client, int what, Bundle bundle) {
		// A request without replyTo gets no answers at all.
		if (client == null) {
			return;
		}
		Message msg = Message.obtain(null, what);
		msg.setData(bundle);
		try {
			client.send(msg);
		} catch (RemoteException e) {
			// A failed send means the client is gone, so it is dropped and later disconnect
			// notices skip it.
			synchronized (mClients) {
				mClients.remove(client);
			}
		}
	}
}
