// Stand-in for the Tapjoy SDK's com.tapjoy.TapjoyConnectNotifier (Tapjoy can't be had here).
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
