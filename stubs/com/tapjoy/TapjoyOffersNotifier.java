// Stand-in for the Tapjoy SDK's com.tapjoy.TapjoyOffersNotifier: the answer to showOffers.
package com.tapjoy;

public interface TapjoyOffersNotifier {
	void getOffersResponse();

	void getOffersResponseFailed(String error);
}
