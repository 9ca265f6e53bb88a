/*
 * Tests the first start. On first start MainActivity asks for each permission on its own, loads
 * the config from the stub server and opens the overview. The stub's status and config settings
 * drive the failure cases: an inactive service shows the server's message and finishes on OK, and
 * an unreadable config shows the error dialog. When the host denies permissions, the app closes.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.TextView;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
	}

	@Test
	public void firstStartAsksEachPermissionLoadsTheConfigAndOpensTheOverview() throws Exception {
		OverviewActivity overview = host.startOverview();
		// Collects the permissions of each answered request in answer order. Four one-element
		// arrays show that the app asks for them one at a time.
		String[][] asked = host.answered.stream().map(r -> r.requestedPermissions).toArray(String[][]::new);
		assertArrayEquals(new String[][] { { Manifest.permission.ACCESS_FINE_LOCATION }, { Manifest.permission.ACCESS_COARSE_LOCATION },
				{ Manifest.permission.READ_EXTERNAL_STORAGE }, { Manifest.permission.WRITE_EXTERNAL_STORAGE } }, asked);

		// Stub requests are recorded from the host on, without the scheme; devicetype and start
		// must match exactly.
		assertTrue(StubServer.requests.contains("config.prod.yugo.example/config?version=1.0&bundleid=com.selrofen.yugo&devicetype=2&start=1"));
		assertEquals("active", DataManager.strStatus);
		// The address line fills in once the device position from setUp has been named by the
		// geoservice.
		host.until(() -> ((TextView) overview.findViewById(R.id.textView1)).getText().toString().contains("Lange Reihe"), 15000);
	}

	@Test
	public void inactiveConfigShowsTheServersMessageAndQuitsOnOk() throws Exception {
		StubServer.settings.put("status", "inactive");
		MainActivity main = host.launch(MainActivity.class);
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog text is the message the stub's inactive config carries, not an app string.
		assertEquals("Dieser Dienst ist eingestellt.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click only marks the activity as finishing; a step of the host is what notices it.
		host.run(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void unreadableConfigShowsTheErrorDialog() throws Exception {
		StubServer.settings.put("config", "broken");
		MainActivity main = host.launch(MainActivity.class);
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);

		assertEquals(main.getString(R.string.STR_MESSAGE_ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void deniedPermissionClosesTheApp() throws Exception {
		// From here every permission request is answered with PERMISSION_DENIED, and nothing is
		// granted.
		host.allowPermissions = false;
		MainActivity main = host.launch(MainActivity.class);
		host.run(200);

		assertTrue(main.isFinishing());
		// The host removed the finishing MainActivity, and no other activity was started, so the
		// stack is empty.
		assertNull(host.topActivity());
	}
}
