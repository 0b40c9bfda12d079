package com.renvozo.meitupic.data.json;

/**
 * 实体由数据库或 JSON 填充完毕后回调
 */
public interface DataFillable {
    void onDataFillFinished();
}
