package display;

import com.samsung.mobileauthor.application.utils.Constants;
import com.samsung.mobileauthor.application.utils.ServiceConstants;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the signage display, a device that is not rebuilt here. It listens on 127.0.0.1 at
 * the ports of ServiceConstants and answers the app's requests from its own small state: the phone
 * that holds it, a current content, play/pause, volume, storage location, a firmware version text
 * and the files it keeps in its folder (Contents, Schedules, MobilePlay, MobilePlayThumb) within a
 * storage size. Wire format: see ConnectionService. Run alone: {@code main(folder)}.
 */
public class SignageDisplay {

	private final String name;
	private final File root;
	private final long storageBytes;
	private final InetAddress host = InetAddress.getLoopbackAddress();
	private final List<Closeable> open = new ArrayList<Closeable>();
	private final List<Thread> loops = new ArrayList<Thread>();
	private Socket holder;
	private String current = "";
	private boolean playing;
	private int volume = 10;
	private String storage = Constants.LFD_STORAGE_INTERNAL;
	private String firmware = "SIGNAGE-STANDIN 1.0";
	private boolean usbConnected = true;
	private volatile int transferDelayMs;

	public SignageDisplay(String name, File root, long storageBytes) {
		this.name = name;
		this.root = root;
		this.storageBytes = storageBytes;
	}

	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : "display-files");
		new SignageDisplay("Signage stand-in", folder, 1L << 30).start();
		System.out.println("Display stand-in on 127.0.0.1: messages " + ServiceConstants.MSG_PORT + ", files "
				+ ServiceConstants.DATA_PORT + ", discovery " + ServiceConstants.portAutoSiscovery + "; folder " + folder);
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException {
		final ServerSocket messages = server(ServiceConstants.MSG_PORT);
		final ServerSocket files = server(ServiceConstants.DATA_PORT);
		final DatagramSocket discovery = new DatagramSocket(ServiceConstants.portAutoSiscovery, host);
		open.add(discovery);
		loop(new Job() {
			public void run() throws IOException {
				final Socket s = messages.accept();
				track(s);
				spawn(new Job() {
					public void run() throws IOException {
						try {
							control(s);
						} finally {
							release(s);
							s.close();
						}
					}
				});
			}
		});
		loop(new Job() {
			public void run() throws IOException {
				final Socket s = files.accept();
				track(s);
				spawn(new Job() {
					public void run() throws IOException {
						try {
							transfer(s);
						} finally {
							s.close();
						}
					}
				});
			}
		});
		loop(new Job() {
			public void run() throws IOException {
				DatagramPacket packet = new DatagramPacket(new byte[256], 256);
				discovery.receive(packet);
				if (ServiceConstants.AUTO_DISCOVERY.equals(new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim())) {
					byte[] answer = (ServiceConstants.AUTO_DISCOVERY + "|" + name + "|"
							+ (holder != null ? Constants.ALREADY_CONNECTED : Constants.ALREADY_NOT_CONNECTED)).getBytes("UTF-8");
					discovery.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				}
			}
		});
	}

	/** Closes every socket: to the phone, the display is gone. Returns once its ports are free. */
	public void stop() {
		List<Thread> listeners;
		synchronized (this) {
			for (Closeable c : open) {
				try {
					c.close();
				} catch (IOException e) {
					// closed already
				}
			}
			open.clear();
			holder = null;
			listeners = new ArrayList<Thread>(loops);
			loops.clear();
		}
		for (Thread t : listeners) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Slows each 8 KB of a file transfer, as a slow network would. */
	public void setTransferDelay(int ms) {
		transferDelayMs = ms;
	}

	public synchronized void setUsbConnected(boolean connected) {
		usbConnected = connected;
	}

	public File folder(String folder) {
		File f = new File(root, folder);
		f.mkdirs();
		return f;
	}

	// ------------------------------------------------------------ control channel

	private void control(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String line;
		while ((line = readLine(in)) != null) {
			String answer = answer(s, line);
			if (answer == null) {
				return;
			}
			out.write((answer + "\n").getBytes("UTF-8"));
			out.flush();
		}
	}

	private synchronized String answer(Socket s, String line) {
		String[] parts = line.split("\\|", 2);
		String code = parts[0];
		String arg = parts.length > 1 ? parts[1] : "";
		if (Constants.KEEP_ALIVE_MSG.equals(code)) {
			return code;
		}
		if (ServiceConstants.CONNECT_REQ.equals(code)) {
			if (holder != null && holder != s) {
				return code + "|" + Constants.CONNECTED_WITH_OTHERS;
			}
			holder = s;
			return code + "|true";
		}
		if (ServiceConstants.DISCONNECT.equals(code)) {
			return null;
		}
		if (holder != s) {
			return code + "|" + ServiceConstants.BAD_REQUEST;
		}
		List<String> contents = list(Constants.CONTENTS_FOLDER, Constants.MOBILE_PLAY_FOLDER);
		if (ServiceConstants.PLAY_REQUEST.equals(code) || ServiceConstants.PAUSE_REQUEST.equals(code)) {
			playing = ServiceConstants.PLAY_REQUEST.equals(code);
		} else if (ServiceConstants.NEXT_REQUEST.equals(code) || ServiceConstants.PREVIOUS_REQUEST.equals(code)) {
			if (contents.isEmpty()) {
				return code + "|" + Constants.NO_CONTENT_AVAILABLE;
			}
			int step = ServiceConstants.NEXT_REQUEST.equals(code) ? 1 : contents.size() - 1;
			current = contents.get((contents.indexOf(current) + step) % contents.size());
		} else if (ServiceConstants.VOLUME_REQUEST.equals(code)) {
			try {
				volume = Integer.parseInt(arg);
			} catch (NumberFormatException e) {
				return code + "|" + ServiceConstants.BAD_REQUEST;
			}
		} else if (ServiceConstants.SELECTED_CONTENT_PLAY.equals(code)) {
			if (!contents.contains(arg)) {
				return code + "|" + ServiceConstants.WRONG_PLAY_PATH;
			}
			current = arg;
			playing = true;
		} else if (ServiceConstants.PLAY_LIST_REQUEST.equals(code)) {
			return code + "|" + join(contents);
		} else if (ServiceConstants.CURRENT_PLAY_CONTENT.equals(code)) {
			return code + "|" + current;
		} else if (ServiceConstants.UPDATE_STORAGE_MEDIUM.equals(code)) {
			if (!Constants.LFD_STORAGE_USB.equals(arg) && !Constants.LFD_STORAGE_INTERNAL.equals(arg)) {
				return code + "|" + ServiceConstants.BAD_REQUEST;
			}
			if (Constants.LFD_STORAGE_USB.equals(arg) && !usbConnected) {
				return code + "|" + ServiceConstants.USB_NOT_CONNECTED;
			}
			storage = arg;
		} else if (ServiceConstants.FIRMWARE_INFO.equals(code)) {
			return code + "|" + firmware;
		} else if (ServiceConstants.CONTENT_INFO_REQ.equals(code)) {
			List<String> files = arg.isEmpty() ? list(Constants.SCHEDULE_FOLDER, Constants.CONTENTS_FOLDER) : list(arg);
			return code + "|" + (files.isEmpty() ? Constants.NO_CONTENT_AVAILABLE : join(files));
		} else if (ServiceConstants.DELETE_CONTENTS_REQ.equals(code)) {
			for (String path : list(Constants.SCHEDULE_FOLDER, Constants.CONTENTS_FOLDER)) {
				new File(root, path).delete();
			}
		} else if (ServiceConstants.CONTENT_PUBLISH_CNT.equals(code)) {
			List<String> published = list(Constants.CONTENTS_FOLDER);
			current = published.isEmpty() ? "" : published.get(0);
			playing = true;
		} else if (!Arrays.asList(ServiceConstants.CANCEL_TRNASFER_REQUEST, ServiceConstants.CANCEL_DOWNLOAD_REQUEST,
				ServiceConstants.CANCEL_MOBILE_TRNASFER_REQUEST).contains(code)) {
			return code + "|" + ServiceConstants.BAD_REQUEST;
		}
		return code + "|true";
	}

	private synchronized void release(Socket s) {
		if (holder == s) {
			holder = null;
		}
	}

	// ------------------------------------------------------------ file channel

	private void transfer(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String[] request = String.valueOf(readLine(in)).split("\\|");
		if (ServiceConstants.FILE_UP_REQ.equals(request[0]) && request.length == 4) {
			long size = Long.parseLong(request[3]);
			String refusal = refusal(size);
			if (refusal != null) {
				send(out, ServiceConstants.FILE_RECEIVE_ACK + "|" + refusal);
				return;
			}
			send(out, ServiceConstants.FILE_RECEIVE_ACK + "|true");
			File file = new File(folder(request[1]), request[2]);
			if (copy(in, new FileOutputStream(file), size)) {
				send(out, ServiceConstants.FILE_RECEIVE_ACK + "|true");
			} else {
				file.delete();
			}
		} else if (ServiceConstants.DOWNLOAD_FILE_INFO.equals(request[0]) && request.length == 2) {
			File file = new File(root, request[1]);
			if (!file.isFile()) {
				send(out, request[0] + "|" + ServiceConstants.WRONG_PLAY_PATH);
				return;
			}
			send(out, request[0] + "|" + file.length());
			copy(new FileInputStream(file), out, file.length());
		} else {
			send(out, request[0] + "|" + ServiceConstants.BAD_REQUEST);
		}
	}

	private synchronized String refusal(long size) {
		if (Constants.LFD_STORAGE_USB.equals(storage) && !usbConnected) {
			return Constants.USB_REMOVED_FROM_DEVICE;
		}
		long used = 0;
		for (String path : list(Constants.CONTENTS_FOLDER, Constants.SCHEDULE_FOLDER, Constants.MOBILE_PLAY_FOLDER,
				Constants.MOBILE_PLAY_THUMB_FOLDER)) {
			used += new File(root, path).length();
		}
		return used + size > storageBytes ? ServiceConstants.DISK_SPACE_ERROR : null;
	}

	/** Copies size bytes; false when the stream ended before them. */
	private boolean copy(InputStream in, OutputStream out, long size) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		try {
			while (done < size) {
				int read = in.read(buffer, 0, (int) Math.min(buffer.length, size - done));
				if (read == -1) {
					return false;
				}
				out.write(buffer, 0, read);
				done += read;
				if (transferDelayMs > 0) {
					Thread.sleep(transferDelayMs);
				}
			}
			out.flush();
			return true;
		} catch (InterruptedException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			if (in instanceof FileInputStream) {
				in.close();
			} else {
				out.close();
			}
		}
	}

	// ------------------------------------------------------------ helpers

	private interface Job {
		void run() throws IOException;
	}

	/** Runs the job again and again on a thread of its own, until it fails (its socket closed). */
	private void loop(final Job job) {
		loops.add(spawn(new Job() {
			public void run() throws IOException {
				while (true) {
					job.run();
				}
			}
		}));
	}

	/** Runs the job once on a thread of its own; a failure there means its socket has closed. */
	private Thread spawn(final Job job) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					job.run();
				} catch (IOException e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	private ServerSocket server(int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(host, port));
		open.add(s);
		return s;
	}

	private synchronized void track(Socket s) {
		open.add(s);
	}

	private List<String> list(String... folders) {
		List<String> paths = new ArrayList<String>();
		for (String f : folders) {
			String[] names = folder(f).list();
			if (names != null) {
				Arrays.sort(names);
				for (String n : names) {
					paths.add(f + "/" + n);
				}
			}
		}
		return paths;
	}

	private static String join(List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			sb.append(sb.length() == 0 ? "" : ",").append(item);
		}
		return sb.toString();
	}

	private static void send(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes("UTF-8"));
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1) {
				return line.length() == 0 ? null : line.toString();
			}
			line.append((char) c);
		}
		return line.toString();
	}
}
