package com.ralnefen.staros.interfaces;

import com.ralnefen.staros.bean.UpdateBean;

/**
 * Listener that receives app update info, firmware update info, or no update.
 */
public interface UpdateData {
    void apkInfo(UpdateBean.ContentBean apkInfo);
    void romInfo(UpdateBean updateBean);
    void noUpdate();
}
