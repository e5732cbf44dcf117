/*
 * Process-wide holder that exposes wrappers around the security SDK's components once init has
 * run. init starts SecurityGuardManager with the application context, then builds each wrapper
 * from that same context. Getters return null until init has run, and calling init again replaces
 * every wrapper with a new one.
 */
package com.obravex.security;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taobao.wireless.security.sdk.SecurityGuardManager;

public class SecurityBox {

	private SecurityStorage storage;
	private SecurityEncrypt encrypt;
	private SecurityKeyStore keyStore;
	private SecuritySoftToken softToken;
	private UmidManager umidManager;
	private SimulatorDetector simulatorDetector;

	private SecurityBox() {
	}

	public static SecurityBox getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void init(@NonNull Context context) {
		Context applicationContext = context.getApplicationContext();
		// Runs before the wrappers are built; three of their constructors throw
		// IllegalStateException when a component is missing, which ends init early and leaves the
		// later fields unset.
		SecurityGuardManager.getInitializer().initialize(applicationContext);
		storage = new SecurityStorage(applicationContext);
		encrypt = new SecurityEncrypt(applicationContext);
		keyStore = new SecurityKeyStore(applicationContext);
		softToken = new SecuritySoftToken(applicationContext);
		umidManager = new UmidManager(applicationContext);
		simulatorDetector = new SimulatorDetector(applicationContext);
	}

	public SecurityStorage getStorage() {
		return storage;
	}

	public SecurityEncrypt getEncrypt() {
		return encrypt;
	}

	public SecurityKeyStore getKeyStore() {
		return keyStore;
	}

	public SecuritySoftToken getSoftToken() {
		return softToken;
	}

	/**
	 * Holder idiom: INSTANCE is created once, when getInstance first loads this class.
	 */
	private static class SingletonHolder {

		private static final SecurityBox INSTANCE = new SecurityBox();
	}
}
