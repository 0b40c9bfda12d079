/*
 * Keeps a process-wide map from material id to its HttpRequest, so a download can be looked up,
 * dropped or cancelled by id. Every read and write of the map runs while holding the map's own
 * lock. A registered request stays in the map until removeRequest or cancelRequests deletes it.
 * Both remove the entry, but only cancelRequests also calls cancel on the request.
 */
package com.renvozo.meitupic.materialcenter.core.downloadservice;

import android.support.v4.util.LongSparseArray;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.network.http.HttpRequest;

/**
 * <h3>DownloadRequestRegistry</h3>
 *
 * 用于维护素材下载的httpRequest
 */
public class DownloadRequestRegistry {

	private final static LongSparseArray<HttpRequest> requests = new LongSparseArray<HttpRequest>();

	/**
	 * 通过素材id创建HttpRequest并缓存
	 */
	public static HttpRequest createRequest(long entityId, String filePath){
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl(filePath);
		// The new request only has its URL set before it is stored and returned.
		return registerRequest(entityId,httpRequest);
	}

	/**
	 * 添加对应素材id进行缓存
	 */
	public static HttpRequest registerRequest(long entityId,HttpRequest request){
		synchronized (requests) {
			// Putting a second request under an id that is already present replaces the first one
			// without cancelling it.
			requests.put(entityId,request);
		}
		return request;
	}

	public static HttpRequest getRequest(long entityId){
		synchronized (requests) {
			HttpRequest httpRequest = requests.get(entityId);
			// A missing id is only logged, so callers must handle a null result.
			if (httpRequest == null)
				Debug.debug("MaterialCenter","[" + entityId + "]请求不存在");
			return httpRequest;
		}
	}

	/**
	 * 根据素材id删除对应的httpRequest
	 */
	public static void removeRequest(long entityId){
		synchronized (requests) {
			int index = requests.indexOfKey(entityId);
			if (index >= 0) {
				//有此httpRequest
				Debug.debug("MaterialCenter","[" + entityId + "]请求存在,删除");
				// Deletes the entry without cancelling the request, so any transfer it started
				// keeps running.
				requests.delete(entityId);
			} else {
				Debug.debug("MaterialCenter","[" + entityId + "]请求已取消");
			}
		}
	}

	/**
	 * 根据列表id来取消对应的数据请求
	 */
	public static void cancelRequests(long... entityIds) {
		synchronized (requests) {
			// Ids with no stored request are skipped silently, and an empty argument list does
			// nothing.
			for (long entityId : entityIds) {
				HttpRequest httpRequest = requests.get(entityId);
				if (httpRequest != null) {
					Debug.debug("MaterialCenter","[" + entityId + "]网络请求存在,取消");
					httpRequest.cancel();
					requests.delete(entityId);
				}
			}
		}
	}
}
