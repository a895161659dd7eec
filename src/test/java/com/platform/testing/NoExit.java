package com.platform.testing;

import java.security.Permission;

/** Turns System.exit into a SecurityException; outside the instrumented packages on purpose. */
public class NoExit extends SecurityManager {
	/**
	 * Allows everything else, so only System.exit is blocked.
	 */
	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkExit(int status) {
		throw new SecurityException("exit " + status);
	}
}
