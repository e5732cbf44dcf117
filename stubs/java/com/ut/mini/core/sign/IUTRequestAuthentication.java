// Stand-in for the UT analytics SDK (com.ut.mini): signs UT uploads (there are none here).
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
}
