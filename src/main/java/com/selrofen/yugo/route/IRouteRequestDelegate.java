package com.selrofen.yugo.route;

/**
 * Told by GoogleRouteRequestClass, on the main thread, whether its route request succeeded.
 */
public interface IRouteRequestDelegate {
	void successfullRequest();

	void failedRequest();
}
