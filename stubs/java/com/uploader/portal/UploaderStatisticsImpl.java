// Stand-in for the ARUP uploader SDK (com.uploader): uploader statistics (nothing is reported here).
package com.uploader.portal;

public class UploaderStatisticsImpl {
}
