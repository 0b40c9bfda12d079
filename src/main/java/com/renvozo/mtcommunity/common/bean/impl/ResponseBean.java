/*
 * Holds one decoded server reply: a coarse ret status from the RET_ constants, a finer error_code
 * from the ERROR_ constants, the raw JSON data payload, error and msg text, and a client-side
 * network-error flag. The payload stays a Gson JsonElement so each caller converts it for its own
 * endpoint. The is predicates at the end only compare error_code with one or two named codes and
 * never look at ret or the network flag.
 */
package com.renvozo.mtcommunity.common.bean.impl;

import com.google.gson.JsonElement;
import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

public class ResponseBean extends BaseBean {
    // 正常返回的情况
    public static final long RET_SUCCESS = 0;

    // 普通错误
    public static final long RET_ERR_COMMON = 1;
    // 签名失败相关错误
    public static final long RET_ERR_SIGN = 2;
    // api使用错误
    public static final long RET_ERR_API = 3;
    // 服务器错误
    public static final long RET_ERR_SERVER = 4;

    public static final int ERROR_CODE_1000000 = 1000000;
    public static final int ERROR_CODE_1000001 = 1000001;
    public static final int ERROR_CODE_1000002 = 1000002;
    public static final int ERROR_CODE_1000003 = 1000003;
    public static final int ERROR_CODE_1000004 = 1000004;
    public static final int ERROR_CODE_1000006 = 1000006;

    public static final int ERROR_CODE_2000000 = 2000000;
    public static final int ERROR_CODE_2000001 = 2000001;


    //错误码(用户没有注册)

    public static final int ERROR_NOT_REGISTER = 2000002;

    public static final int ERROR_CODE_4000000 = 4000000;
    public static final int ERROR_CODE_4000001 = 4000001;

    public static final int ERROR_NOT_USER_DATA = 3040011;

    public static final int ERROR_CODE_3050001 = 3050001;

    /** 美国地区年龄过小 */
    public static final int ERROR_CODE_LOW_AGE_IN_US = 3040026;

    public static final int ERROR_CODE_ACCOUNT_HAVE_BEEN_BLOCK = 3040030;

    // 错误码 已经关注
    public static final int ERROR_CODE_HAS_FOLLOWED = 3050004;
    //错误码 未关注用户 不能取消
    public static final int ERROR_CODE_UN_FOLLOW = 3050006;

    //错误码,微博不存在
    public static final int FEED_NOT_EXIST = 3070002;

    //期刊不存在
    public static final int MAGAZINE_NOT_EXIST = 3140000;

    //错误码,重复like
    public static final int FEED_USER_LIKE_EXIST = 3080001;
    //错误码,like不存在
    public static final int FEED_USER_LIKE_NOT_EXIST = 3080004;

    // 评论回复中的评论不存在
    public static final int COMMENT_NOT_EXIST = 3060002;

    // 所要回复的评论不存在
    public static final int REPLY_COMMENT_NOT_EXIST = 3060000;

    /**
     * ret takes one of the RET_ categories, 0 for success and 1 to 4 for an error class, while
     * error_code carries the finer numeric code that the predicates below test.
     */
    protected long ret;

    protected long error_code;

    /**
     * Kept as an unparsed JSON tree because its shape differs per request; a null here simply
     * means the reply had no payload set.
     */
    protected JsonElement data;

    protected String error;

    protected String msg;

    /**
     * Not filled from the reply codes; it stays false unless a caller sets it through
     * setNetworkError.
     */
    private boolean isNetworkError;

    public long getRet() {
        return ret;
    }

    public void setRet(long ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getError_code() {
        return error_code;
    }

    public void setError_code(long error_code) {
        this.error_code = error_code;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isNetworkError() {
        return isNetworkError;
    }

    public void setNetworkError(final boolean isNetworkError) {
        this.isNetworkError = isNetworkError;
    }

    /**
     * Two codes count as an expired token, 2000000 and 2000001; since ret is not consulted,
     * error_code 2000001 gives true whatever ret holds.
     */
    public boolean isTokenExpired() {
        return error_code == ERROR_CODE_2000000 || error_code == ERROR_CODE_2000001;
    }

    public boolean isFeedNotExist() {
        return error_code == FEED_NOT_EXIST;
    }

    public boolean isMagazineNotExist() {
        return error_code == MAGAZINE_NOT_EXIST;
    }

    public boolean isAlreadyLike() {
        return error_code == FEED_USER_LIKE_EXIST;
    }

    public boolean isNotLikeYet() {
        return error_code == FEED_USER_LIKE_NOT_EXIST;
    }

    /**
     * Matches only REPLY_COMMENT_NOT_EXIST, code 3060000, so a reply carrying 3060002 gives false
     * here.
     */
    public boolean isCommentNotExist() {
        return error_code == REPLY_COMMENT_NOT_EXIST;
    }

}
