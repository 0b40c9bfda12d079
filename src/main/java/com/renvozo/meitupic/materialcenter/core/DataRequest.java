/*
 * Abstract base that fetches one kind of material-center data over HTTP and parses the reply into
 * T. The constructor reads the subclass's type argument to pick a request type code. load, refresh
 * and handleResult all go through request, which cancels any pending request under the key
 * dataTypeCode + sessionId, builds a new one with MaterialRequestFactory, registers it under that
 * key and sends it asynchronously. The response callback parses with Gson and then calls
 * onSuccess, onError or onLoaded. Subclasses must bind T to one of the five entity classes checked
 * in the constructor.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.common.MaterialRequestFactory;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.BannerModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.CursorModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.StickerAlbumEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.StickerModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.UserLinksEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.DownloadRequestRegistry;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtcommunity.common.utils.gson.GsonProvider;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class DataRequest<T> implements MaterialRequestFactory.RequestCallback {
    private int dataTypeCode;
    /**
     * Stays 111 until load sets it. It is added to the type code to form the registry key, so type
     * 1003 with load(5) gives key 1008.
     */
    private long sessionId = 111L;
    private Type dataType;

    /**
     * getGenericSuperclass is a ParameterizedType only when the subclass binds T directly, as in
     * an anonymous subclass. Otherwise dataType stays null and dataTypeCode stays 0. Any bound
     * type other than the five listed throws.
     */
    protected DataRequest() {
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            dataType = ((ParameterizedType) superClass).getActualTypeArguments()[0];

            // the type argument selects the request type code
            if (dataType == BannerModuleEntity.class) {
                dataTypeCode = 1002;
            } else if (dataType == StickerAlbumEntity.class) {
                dataTypeCode = 1003;
            } else if (dataType == CursorModuleEntity.class) {
                dataTypeCode = 1004;
            } else if (dataType == UserLinksEntity.class) {
                dataTypeCode = 1005;
            } else if (dataType == StickerModuleEntity.class) {
                dataTypeCode = 1001;
            } else {
                throw new RuntimeException("error Type");
            }
        }
    }

    /**
     * Uses the current sessionId, so after load(7) it cancels the request registered for 7.
     */
    public void cancelRequest() {
        DownloadRequestRegistry.cancelRequests(new long[]{dataTypeCode + sessionId});
    }

    protected abstract void onError(int code);

    protected abstract void onSuccess(T data);

    @Override
    public void onRequestCreated(HttpRequest request) {

    }

    /**
     * Called only when isSuccess rejects the response code. The default does nothing.
     */
    protected void onLoaded(long errorCode, String errorMessage) {

    }

    /**
     * Session id 0 makes the registry key equal the bare type code.
     */
    public void refresh() {
        load(0);
    }

    /**
     * sessionId is set before request runs, so the cancel and register steps inside request both
     * use the new id.
     */
    public void load(long subCategoryId) {
        this.sessionId = subCategoryId;
        request(null, null);
    }

    /**
     * content is passed to the request factory. If t implements OnCopyListener, the parsed data is
     * later copied into t and t itself is delivered.
     */
    public void handleResult(Object t, String content) {
        request(content, (T) t);
    }

    /**
     * Any code except the four listed counts as success, whatever its value. Subclasses can
     * override this to widen or narrow it.
     */
    protected boolean isSuccess(ResponseBean responseBean) {
        long errorCode = responseBean.getError_code();
        return errorCode != 5000000L
                && errorCode != 5000001L
                && errorCode != 5000002L
                && errorCode != 5000003L;
    }

    private void request(final String content, final T t) {
        final long timer = System.currentTimeMillis();
        // Captured because a later load can change sessionId before this response arrives. The
        // callback must remove this request's key, not the newer one.
        final long requestSessionId = sessionId;
        // Cancelling before registering leaves at most one in-flight request per key; a new load
        // replaces the older one.
        DownloadRequestRegistry.cancelRequests(new long[]{dataTypeCode + sessionId});
        HttpRequest httpRequest = MaterialRequestFactory.createListRequest(dataTypeCode, sessionId, content, this);
        DownloadRequestRegistry.registerRequest(dataTypeCode + sessionId, httpRequest);


        HttpClient.getInstance().requestAsync(httpRequest, new ApiResponseCallback<String>() {

            @Override
            protected boolean useBooleanAdapter() {
                return true;
            }

            @Override
            protected boolean isRetCheckEnabled() {
                return false;
            }


            @Override
            public void onData(ResponseBean responseBean, String data, boolean isOfflineData) {
                Debug.log("MaterialCenter", "接口请求完毕,请求在线数据花费时间:" + (System.currentTimeMillis() - timer));
                if (isSuccess(responseBean)) {
                    GsonProvider.BooleanAdapter booleanAdapter = new GsonProvider.BooleanAdapter();
                    // A new Gson is built for each response. It maps both boxed and primitive
                    // booleans through BooleanAdapter, and the two list types through
                    // deserializers that create Category.STICKER's concrete entity classes.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Boolean.class, booleanAdapter)
                            .registerTypeAdapter(Boolean.TYPE, booleanAdapter)
                            .registerTypeAdapter(new TypeToken<List<SubCategoryEntity>>() {
                                    }.getType(),
                                    SubCategoryListDeserializer.getInstance())
                            .registerTypeAdapter(new TypeToken<List<MaterialEntity>>() {
                                    }.getType(),
                                    MaterialListDeserializer.getInstance())
                            .create();
                    // dataType is the type argument captured in the constructor.
                    Object finalObject = gson.fromJson(data, dataType);
                    if (finalObject != null) {
                        // Lets the parsed object derive its own fields before anyone receives it.
                        if (finalObject instanceof OnFillDataListener) {
                            ((OnFillDataListener) finalObject).onFillData();
                        }
                        // With a caller-supplied OnCopyListener target, that same object receives
                        // the data and is delivered. Otherwise the freshly parsed object is
                        // delivered.
                        if (t != null && t instanceof OnCopyListener) {
                            ((OnCopyListener) t).onCopy(finalObject);
                            onSuccess(t);
                        } else {
                            onSuccess((T) finalObject);
                        }
                    } else {
                        // A null parse result, such as from empty data, is reported as code 0.
                        onError(0);
                    }
                    // The registry entry is removed after either a parsed result or a null result.
                    DownloadRequestRegistry.removeRequest(dataTypeCode + requestSessionId);
                } else {
                    // Only for type 1003 with code 5000003. The captured session id is then used
                    // as a sticker subcategory id, and a copy marked DOWNLOAD_STATUS_DELETED is
                    // posted on EventBus only if updateSubCategoryStatus returns true.
                    if (responseBean.getError_code() == 5000003L && dataTypeCode == 1003) {
                        if (MaterialCenterHelper.updateSubCategoryStatus(String.valueOf(requestSessionId))) {
                            SubCategoryEntity subCategoryEntity = new SubCategoryEntity();
                            subCategoryEntity.setCategoryId(Category.STICKER.getCategoryId());
                            subCategoryEntity.setSubCategoryId(requestSessionId);
                            subCategoryEntity.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DELETED);
                            EventBus.getDefault().post(subCategoryEntity);
                        }
                    }
                    onLoaded(responseBean.getError_code(), responseBean.getMsg());
                }

            }

            @Override
            public void onResponse(ResponseBean responseBean) {
                super.onResponse(responseBean);
                Debug.log("MaterialCenter", "接口请求出现错误,错误原因:" + responseBean.getError() + ",请求在线数据花费时间:" + (System.currentTimeMillis() - timer));
                DownloadRequestRegistry.removeRequest(dataTypeCode + requestSessionId);
                onError(-1);
            }
        });
    }

    /**
     * Implemented by objects passed to handleResult that want to receive the parsed result in
     * place.
     */
    public interface OnCopyListener {
        void onCopy(Object obj);
    }

    /**
     * Implemented by parsed entity types that need a step after Gson fills their fields.
     */
    public interface OnFillDataListener {
        void onFillData();
    }
}
