/*
 * Checks the radar. While the overview is up, the app repeatedly requests /radar from StubServer,
 * keeps the answer in DataManager.allObjects and draws taxis and stands on the map. Icons named by
 * items are loaded into DataManager.mapDrawable, keyed by URL. One test counts osmdroid overlay
 * items; the other reads Google map markers through reflection.
 */
package com.selrofen.yugo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.selrofen.yugo.AppHost;
import com.selrofen.yugo.DataManager;
import com.selrofen.yugo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
		AppHost.devicePosition(53.5530, 10.0080);
	}

	@Test
	public void taxisAndStandsAroundTheUserAppearAndAreRefreshed() throws Exception {
		Ui ui = Ui.start(host);
		// allObjects stays null until the first radar answer has been parsed.
		host.until(() -> DataManager.allObjects != null, 10000);
		int radarCalls = (int) StubServer.requests.stream().filter(r -> r.contains("/radar?")).count();
		// Six more seconds must add at least one /radar request, proving the refresh repeats.
		host.run(6000);
		assertTrue(StubServer.requests.stream().filter(r -> r.contains("/radar?")).count() > radarCalls);
		// Once their icons are loaded, the next refresh puts them in place of the items that waited for them.
		host.until(() -> DataManager.mapDrawable.size() == 2, 10000);
		// One more refresh after both icons are loaded, so the markers are rebuilt with them.
		host.run(6000);

		MapView map = (MapView) ((ViewGroup) ui.overview.findViewById(R.id.relMap)).getChildAt(0);
		int markers = 0;
		// Items are summed across every ItemizedIconOverlay, whatever the split of taxis and
		// stands between them; other overlay types are ignored.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof ItemizedIconOverlay) markers += ((ItemizedIconOverlay<?>) overlay).size();
		}
		// Four taxis and three stands in Hamburg lie within 10 km; two items use icons from the server.
		assertEquals(4, DataManager.allObjects.getJSONArray("taxis").length());
		assertEquals(3, DataManager.allObjects.getJSONArray("controls").length());
		// 4 taxis plus 3 stands give 7, so after the refresh no item is drawn twice.
		assertEquals(7, markers);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void googleMapShowsATaxiWithItsOwnIconOnceTheIconIsLoaded() throws Exception {
		AppHost.installPlayServices();
		Ui ui = Ui.start(host);
		// URL under which this taxi's icon is cached in mapDrawable.
		String icon = "http://icons.yugo.example/12.png";
		host.until(() -> DataManager.mapDrawable.containsKey(icon), 10000);
		host.run(6000);

		GoogleMap map = ((com.google.android.gms.maps.MapView) ((ViewGroup) ui.overview.findViewById(R.id.relMap)).getChildAt(0)).getMap();
		// The stand-in keeps its markers as the map draws them.
		Field markers = GoogleMap.class.getDeclaredField("markers");
		markers.setAccessible(true);
		// The bitmaps are compared by identity, so the marker must use the loaded drawable itself;
		// the exact position picks out the taxi with this icon.
		Bitmap own = ((BitmapDrawable) DataManager.mapDrawable.get(icon)).getBitmap();
		assertTrue(((List<Marker>) markers.get(map)).stream().anyMatch(m -> m.getIcon().getBitmap() == own
				&& m.getPosition().latitude == 53.5610 && m.getPosition().longitude == 9.9920));
	}
}
