package com.selrofen.yugo.route;

import java.util.ArrayList;

/**
 * Receives the route that RouteManager found, or hears that none was found.
 */
public interface IRouteReceiver {
	void receiveRoute(ArrayList<CGoogleRoutePoint> route);

	void noRouteFound();
}
