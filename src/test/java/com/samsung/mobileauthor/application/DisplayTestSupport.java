package com.samsung.mobileauthor.application;

import static org.junit.Assert.assertEquals;

import com.samsung.mobileauthor.application.utils.ServiceConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;

import display.SignageDisplay;

/** A display stand-in on 127.0.0.1 and MainActivity, whose plugin the tests call. */
public abstract class DisplayTestSupport extends AppTestSupport {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected SignageDisplay display;
	protected MainActivity main;

	@Before
	public void startDisplay() throws Exception {
		ServiceConstants.TIME_OUT_VAL = 3000;
		ServiceConstants.DATA_PORT = 48484;
		// The display's folder sits in a per-test TemporaryFolder. 64 << 20 is 67,108,864 bytes,
		// the same size GalleryTest uses for the file that leaves the display without space.
		display = new SignageDisplay("Lobby", tmp.newFolder("display"), 64 << 20);
		display.start();
		main = launchMain().get();
	}

	@After
	public void stopDisplay() {
		display.stop();
	}

	protected Answers plugin(String action, String data) throws Exception {
		// The raw arguments are the data as one quoted JSON string, so 1,true is sent as "1,true".
		return exec(main, "NetworkServiceHandler", action, "\"" + data + "\"");
	}

	protected void connect() throws Exception {
		// manualConnect to the display's address must answer "true".
		assertEquals("true", plugin("manualConnect", "127.0.0.1").await(1));
	}

	protected File displayFile(String folder, String name, int size) throws Exception {
		return sized(new File(display.folder(folder), name), size);
	}

	/** A file of the given length (its bytes are zeros). */
	protected static File sized(File f, long size) throws Exception {
		// setLength extends the new file with zero bytes without writing them, so tests get files
		// of many megabytes cheaply.
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(size);
		raf.close();
		return f;
	}
}
