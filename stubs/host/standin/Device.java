package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;

import com.vallalor.android.inds.client.biz.ui.mainpage.Activity_Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stand-in for the phone that hosts the app under Robolectric: the parts a device gives and
 * Robolectric lacks or leaves off. It points the app at the stand-in server, puts a SIM's IMSI and
 * the phone's IMEI in the phone (PhoneStandIn; without an IMEI the app takes the host for an emulator),
 * grants the manifest's permissions, signs the installed app with the stand-in key (SigningStandIn),
 * mounts external storage, registers the contacts and media provider stand-ins, delivers the sent
 * result of every SMS as the phone network would (RESULT_OK), runs the main looper while the app's
 * background threads work, and starts the activities and services the app asks for: a start
 * reaches the running service, a stop destroys it, and ActivityManager lists the running ones. The
 * app's own classes do the rest.
 */
public class Device {

	public static final String IMSI = "460030912121001";

	public final StandInServer server;
	public final Application app;
	private ShadowSmsManager.TextSmsParams delivered;
	private final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<ComponentName, ServiceController<? extends Service>>();
	private int startId;
	/** The Device of the running test: the app's process. */
	private static Device current;

	public Device(String imsi) throws Exception {
		server = StandInServer.shared();
		current = this;
		app = RuntimeEnvironment.getApplication();
		delivered = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		PhoneStandIn.imsi = imsi;
		PhoneStandIn.imei = "860000000000001";
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		SigningStandIn.sign(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		app.getSharedPreferences("map_shared", Context.MODE_PRIVATE).edit()
				.putString("base_url", server.tileBaseUrl()).commit();
	}

	/**
	 * Runs the main looper (its clock 10 times as fast as the wall clock) while background threads
	 * work, delivering SMS results, until the condition holds or maxMillis of real time pass.
	 */
	public boolean run(long maxMillis, Callable<Boolean> until) throws Exception {
		long end = System.currentTimeMillis() + maxMillis;
		while (true) {
			deliverSms();
			stopServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (until != null && until.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	private void deliverSms() throws Exception {
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sent != null && sent != delivered) {
			delivered = sent;
			PendingIntent result = sent.getSentIntent();
			if (result != null) {
				result.send(app, Activity.RESULT_OK, null);
			}
		}
	}

	/**
	 * Taps the launcher icon: starts Activity_Login and runs until the app asks for its next
	 * screen or maxMillis pass; returns that screen, or null.
	 */
	public Activity launch(long maxMillis) throws Exception {
		ActivityController<Activity_Login> login = Robolectric.buildActivity(Activity_Login.class).setup();
		run(maxMillis, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Activity next = nextActivity();
		if (login.get().isFinishing()) {
			// The system destroys a screen that finished itself.
			login.pause().stop().destroy();
		}
		return next;
	}

	/** Starts the next activity the app asked for (null if none), created, started and resumed. */
	@SuppressWarnings("unchecked")
	public Activity nextActivity() throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Delivers each start the app asked for to its service, created first unless it runs already;
	 * returns the last one started.
	 */
	@SuppressWarnings("unchecked")
	public Service startServices() throws Exception {
		Service last = null;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName cn = intent.getComponent();
			if (cn == null) {
				continue;
			}
			ServiceController<? extends Service> service = running.get(cn);
			if (service == null) {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(cn.getClassName());
				service = Robolectric.buildService(c, intent).create();
				running.put(cn, service);
				listRunning();
			}
			last = service.withIntent(intent).startCommand(0, ++startId).get();
			stopServices();
		}
		return last;
	}

	/** Destroys each running service the app stopped or that stopped itself. */
	private void stopServices() {
		Intent stopped;
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			destroy(stopped.getComponent());
		}
		for (ComponentName cn : new ArrayList<ComponentName>(running.keySet())) {
			if (shadowOf(running.get(cn).get()).isStoppedBySelf()) {
				destroy(cn);
			}
		}
	}

	/**
	 * Robolectric ends the app after each test; its services end with it, as no thread of an ended
	 * process runs on. Registered in src/test/resources/robolectric.properties.
	 */
	@Implements(Application.class)
	public static class ProcessEnd extends ShadowApplication {
		@Implementation
		protected void onTerminate() {
			if (current != null) {
				for (ComponentName cn : new ArrayList<ComponentName>(current.running.keySet())) {
					current.destroy(cn);
				}
				current = null;
			}
		}
	}

	private void destroy(ComponentName cn) {
		ServiceController<? extends Service> service = running.remove(cn);
		if (service != null) {
			service.destroy();
			listRunning();
		}
	}

	/** What ActivityManager.getRunningServices lists: the services that run. */
	private void listRunning() {
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (ComponentName cn : running.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = cn;
			infos.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}
}
