// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.provider): local resources for pages.
// The app sets none and the stand-in asks none.
package com.alipay.mobile.nebula.provider;

public interface H5ResProvider {
}
