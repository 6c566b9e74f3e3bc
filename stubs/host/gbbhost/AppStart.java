// The start, not a test: does the host's part (an install's permissions, a device with a card, the
// stand-in server on the ports res/raw/client names), lets Robolectric create MyApplication from the
// manifest and then the manifest's launcher activity, and prints what that screen shows.
package gbbhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaronix.gbb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import gbbserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStart {

	/** Installs the app as a device does (its permissions granted, a card mounted), then creates its Application. */
	public static Application install() throws Exception {
		Context device = ShadowInstrumentation.getInstrumentation().getTargetContext();
		shadowOf(new ContextWrapper(device)).grantPermissions(device.getPackageManager()
				.getPackageInfo(R.class.getPackage().getName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return RuntimeEnvironment.getApplication();
	}

	/** The intent the home screen sends to the manifest's MAIN/LAUNCHER activity. */
	public static Intent launcher(Context app) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		return main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
	}

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer();
		server.start(8889, 8890);
		try {
			Application app = install();
			Intent main = launcher(app);
			Activity screen = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
					.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("application: " + app.getClass().getName() + ", launcher: " + screen.getClass().getName());
			show(screen.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void show(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			System.out.println("[输入框] " + ((EditText) view).getHint() + " " + ((EditText) view).getText());
		} else if (view instanceof Button) {
			System.out.println("[按钮] " + ((Button) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
