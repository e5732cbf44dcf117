/*
 * Contract for device-management calls: device id, control state, network type, and pushing
 * configs and downgrade rules.
 */
package com.obravex.apiservice.mdm;

import java.util.Map;

public interface EnterpriseAppService {

    String getNQMdmDeviceId();

    boolean isDeviceControlling();

    void updateConfigs(Map<String, String> configs);

    void updateDowngradeRules(String downgradeRules);

    String getNetworkType();
}
