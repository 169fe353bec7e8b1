// Stand-in for the Tapjoy SDK's com.tapjoy.TapjoyVideoNotifier: a video ad's progress.
package com.tapjoy;

public interface TapjoyVideoNotifier {
	void videoStart();

	void videoError(int statusCode);

	void videoComplete();
}
