/*
 * Looks up the SDK's simulator detection component at construction; any exception from the lookup,
 * including one from a null manager, is printed and leaves the component null.
 */
package com.obravex.security;

import android.content.Context;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.simulatordetect.ISimulatorDetectComponent;

public class SimulatorDetector {

	private final ISimulatorDetectComponent simulatorDetectComponent;

	SimulatorDetector(Context context) {
		ISimulatorDetectComponent simulatorDetectComp;
		try {
			simulatorDetectComp = SecurityGuardManager.getInstance(context).getSimulatorDetectComp();
		} catch (Exception e) {
			e.printStackTrace();
			simulatorDetectComp = null;
		}

		simulatorDetectComponent = simulatorDetectComp;
	}
}
