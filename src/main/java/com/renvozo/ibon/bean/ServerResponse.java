package com.renvozo.ibon.bean;

/**
 * 自有服务器的返回: code 0 with data is a success.
 */
public class ServerResponse<T> {
    private int code;
    private T data;

    public boolean isSuccess() {
        return code == 0 && data != null;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
