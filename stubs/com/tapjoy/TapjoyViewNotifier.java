// Stand-in for the Tapjoy SDK's com.tapjoy.TapjoyViewNotifier: the offers wall opening and closing.
package com.tapjoy;

public interface TapjoyViewNotifier {
	void viewWillOpen(int viewType);

	void viewWillClose(int viewType);

	void viewDidOpen(int viewType);

	void viewDidClose(int viewType);
}
