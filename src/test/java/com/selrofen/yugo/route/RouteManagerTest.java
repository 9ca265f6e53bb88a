/*
 * Exercises RouteManager against StubServer's directions answers. The anonymous IRouteReceiver
 * records a delivered route or counts noRouteFound calls, and AppHost.idle runs until one of them
 * changes. Each test sets the destination first, then requests a route, and inspects the manager's
 * request counter and raw route points.
 */
package com.selrofen.yugo.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.selrofen.yugo.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RouteManagerTest {
	ArrayList<CGoogleRoutePoint> route;
	/**
	 * Counts failures, so a test can check noRouteFound fires once per route request.
	 */
	int noRoute;

	IRouteReceiver receiver = new IRouteReceiver() {
		public void receiveRoute(ArrayList<CGoogleRoutePoint> r) {
			route = r;
		}

		public void noRouteFound() {
			noRoute++;
		}
	};

	@Before
	public void setUp() throws Exception {
		AppHost.startStubServer();
	}

	@Test
	public void routeOfSomeMinutesIsTrimmedToTheirDrivingTime() throws Exception {
		RouteManager manager = new RouteManager(receiver);
		manager.setDestPosition(53.55, 10.0);
		manager.getRouteWithDistanceInMinutes(4);
		AppHost.idle(() -> route != null, 10000);

		int full = manager.googleRouteRequest.routePoints.size();
		// The trimmed route is shorter than the full answer but keeps more than one point.
		assertTrue("trimmed from the start side", route.size() > 1 && route.size() < full);
		// The last point is the destination, so trimming removes points from the start.
		CGoogleRoutePoint last = route.get(route.size() - 1);
		assertEquals(53.55, last.latitude, 1e-5);
		assertEquals(10.0, last.longitude, 1e-5);
		double total = 0;
		for (CGoogleRoutePoint p : route) total += p.seconds;
		// The kept points are the fewest from the destination whose seconds pass 240 s ± 5–15 %.
		assertTrue(total > 240 * 0.85);
		assertTrue(total - route.get(0).seconds <= 240 * 1.15);
	}

	@Test
	public void failingServiceEndsInNoRouteAfterTheAllowedRequests() throws Exception {
		// The route setting makes the directions requests fail.
		StubServer.settings.put("route", "fail");
		RouteManager manager = new RouteManager(receiver);
		manager.setDestPosition(53.55, 10.0);
		manager.getRouteWithDistanceInMinutes(4);
		AppHost.idle(() -> noRoute > 0, 20000);

		// The manager stops after allowedRequestsPerRoute requests, reports noRouteFound exactly
		// once and never delivers a route.
		assertEquals(manager.allowedRequestsPerRoute, manager.counter);
		assertEquals(1, noRoute);
		assertEquals(null, route);

		// A fixed start point gives up after as many requests.
		manager = new RouteManager(receiver);
		manager.setDestPosition(53.55, 10.0);
		// A route from a fixed start for 240 s; waiting for noRoute > 1 catches this second
		// failure.
		manager.getRouteWithStartAndSeconds(new LatLng(53.56, 10.01), 240, false);
		AppHost.idle(() -> noRoute > 1, 20000);
		assertEquals(manager.allowedRequestsPerRoute, manager.counter);
	}
}
