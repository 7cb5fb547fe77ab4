package com.samsung.mobileauthor.application;

import static org.junit.Assert.assertEquals;

import com.samsung.mobileauthor.application.utils.ServiceConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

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
		display = new SignageDisplay("Lobby", tmp.newFolder("display"), 64 << 20);
		display.start();
		main = launchMain().get();
	}

	@After
	public void stopDisplay() {
		display.stop();
	}

	protected Answers plugin(String action, String data) throws Exception {
		return exec(main, "NetworkServiceHandler", action, "\"" + data + "\"");
	}

	protected void connect() throws Exception {
		assertEquals("true", plugin("manualConnect", "127.0.0.1").await(1));
	}

	protected File displayFile(String folder, String name, int size) throws Exception {
		File f = new File(display.folder(folder), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}
}
