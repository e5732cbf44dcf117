/*
 * Reply to the company code lookup, carrying the tenant on top of the shared gateway fields;
 * getCompanyCode reads only tenant.code and treats a missing tenant as failure.
 */
package com.alibaba.cloudmeeting.login.bean;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

public class CompanyCodeData extends AuthGateBaseData {
    public TenantInfo tenant;

    public static class TenantInfo {
        public String id;
        public int type;
        public int isDeleted = 0;
        public String name;
        public String code;
        public String dingCorpid;
        public String channelCode;
        public String channelCompanyId;
        public String aliyunAccount;
        public String accountType;
    }
}
