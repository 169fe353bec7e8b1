// Stand-in for the LoopMe SDK's com.loopme.LoopMeError (LoopMe can't be had here): why a load
// failed.
package com.loopme;

public class LoopMeError {
	private final String message;

	public LoopMeError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
