/*
 * Fetches the component from a different SecurityGuardManager class than the other wrappers use; a
 * SecException is printed and leaves umidComponent null.
 */
package com.obravex.security;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.umid.IUMIDComponent;

public class UmidManager {

	private IUMIDComponent umidComponent;

	protected UmidManager(Context context) {
		try {
			umidComponent = SecurityGuardManager.getInstance(context).getUMIDComp();
		} catch (SecException e) {
			e.printStackTrace();
		}
	}
}
