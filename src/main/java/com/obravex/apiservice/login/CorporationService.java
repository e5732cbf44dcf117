/*
 * Lists companies: the current one, which may be null, one by position, their count, and whether
 * any exists.
 */
package com.obravex.apiservice.login;

import android.support.annotation.Nullable;

public interface CorporationService {
    @Nullable
    CompanyEntity getCurrentCompany();

    CompanyEntity getCompanyAt(int position);

    int getCompanyCount();

    boolean hasCompany();

    class CompanyEntity {
    }
}
