/*
 * Callback that receives the stored AB codes string once a code request completes.
 */
package com.renvozo.library.abtesting;

/**
 * 获取AB投放code回调接口
 */
public interface ABCodeCallback {

    void onCodes(String codes);

}
