package com.samsung.mobileauthor.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests: launches activities as the launcher does, runs the app's services
 * as Android would (started, bound, stopped), and reads plugin answers through a CallbackContext.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected Application app;
	protected ServiceHost host;
	private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();

	protected ActivityController<MainActivity> launchMain() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activities.add(main);
		return main;
	}

	protected <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
		activities.add(controller);
		return controller;
	}

	@Before
	public void startHost() {
		app = RuntimeEnvironment.getApplication();
		host = new ServiceHost();
	}

	@After
	public void finishActivities() {
		for (ActivityController<?> controller : activities) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		host.stopAll();
	}

	protected static CordovaWebView webView(CordovaActivity activity) throws Exception {
		Field field = CordovaActivity.class.getDeclaredField("appView");
		field.setAccessible(true);
		return (CordovaWebView) field.get(activity);
	}

	/** Runs a plugin action as the JS bridge does, through the plugin that the plugin manager made. */
	protected Answers exec(CordovaActivity activity, String plugin, String action, String rawArgs) throws Exception {
		CordovaWebView webView = webView(activity);
		CordovaPlugin p = webView.pluginManager.getPlugin(plugin);
		Answers answers = new Answers(webView);
		p.execute(action, rawArgs, answers);
		host.pump();
		return answers;
	}

	/** A CallbackContext that keeps what the plugin answers. */
	protected class Answers extends CallbackContext {
		public final List<PluginResult> results = new ArrayList<PluginResult>();

		Answers(CordovaWebView webView) {
			super("test", webView);
		}

		@Override
		public synchronized void sendPluginResult(PluginResult result) {
			results.add(result);
		}

		/** Waits (running the main looper and the services) until the n-th answer has come. */
		public String await(int n, long timeoutMs) throws InterruptedException {
			long end = System.currentTimeMillis() + timeoutMs;
			while (results.size() < n && System.currentTimeMillis() < end) {
				host.pump();
				Thread.sleep(10);
			}
			host.pump();
			assertTrue("no answer " + n + " in time; got " + messages(), results.size() >= n);
			return text(results.get(n - 1));
		}

		/** The answer as JS gets it: a string as it is, anything else as its JSON. */
		private String text(PluginResult result) {
			return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
		}

		public String await(int n) throws InterruptedException {
			return await(n, 15000);
		}

		/** Waits past the progress answers (whole percentages, checked) and returns the final one. */
		public String awaitEnd() throws InterruptedException {
			for (int n = 1;; n++) {
				String answer = await(n);
				if (!answer.matches("\\d+")) {
					return answer;
				}
				assertTrue(answer, Integer.parseInt(answer) <= 100);
			}
		}

		public List<String> messages() {
			List<String> m = new ArrayList<String>();
			for (PluginResult r : new ArrayList<PluginResult>(results)) {
				m.add(text(r));
			}
			return m;
		}
	}

	/** Runs the main looper and the services until the condition holds (15 s at most). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			settle(50);
		}
		assertTrue(condition.call());
	}

	/** Idles the main looper for a while, running the services. */
	protected void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			host.pump();
			Thread.sleep(10);
		}
	}

	/**
	 * Android's service host: a service is created at its first start or bind, gets each start
	 * command, is listed as running while started, and is destroyed when stopped.
	 */
	protected class ServiceHost {
		private final Map<String, ServiceController<? extends Service>> live = new HashMap<String, ServiceController<? extends Service>>();
		private int startId;

		public ServiceHost() {
			create(com.samsung.mobileauthor.application.service.ConnectionService.class);
			create(com.samsung.mobileauthor.application.service.AutoDiscoverDeviceListService.class);
		}

		private void create(Class<? extends Service> cls) {
			ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
			ComponentName component = new ComponentName(app, cls);
			Intent bind = new Intent(app, cls);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component,
					controller.get().onBind(bind));
			live.put(cls.getName(), controller);
		}

		public void pump() {
			ShadowApplication shadow = shadowOf(app);
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadow.getNextStartedService()) != null) {
				live.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
				running(intent.getComponent(), true);
			}
			while ((intent = shadow.getNextStoppedService()) != null) {
				String name = intent.getComponent().getClassName();
				live.get(name).destroy();
				running(intent.getComponent(), false);
				try {
					create(Class.forName(name).asSubclass(Service.class));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}

		private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();

		private void running(ComponentName component, boolean on) {
			for (ActivityManager.RunningServiceInfo info : new ArrayList<ActivityManager.RunningServiceInfo>(running)) {
				if (info.service.equals(component)) {
					running.remove(info);
				}
			}
			if (on) {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = component;
				running.add(info);
			}
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		}

		public void stopAll() {
			for (ServiceController<? extends Service> controller : live.values()) {
				controller.destroy();
			}
			live.clear();
		}
	}
}
