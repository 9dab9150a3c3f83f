package com.ralnefen.staros.interfaces;

/**
 * Takes a URL and an UpdateData listener for firmware or app update data.
 */
public interface UpdateModel {

    void getFirmwareData(String url, UpdateData listener);

    void getApkData(String url, UpdateData listener);
}
