package com.renvozo.ibon.bean;

/**
 * 取码结果: the pin code, how long it stays valid (seconds from the server, turned into an absolute
 * time by the client), the free prints left, whether this print is free, and the chunk size and
 * largest file size the kiosk service accepts.
 */
public class ServerDataPinCode {
    private String pincode;
    private String deadline;
    private int free_num;
    private boolean is_free;
    private long chuckSize;
    private long maxSize;

    public String getPincode() {
        return pincode;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public int getFree_num() {
        return free_num;
    }

    public boolean is_free() {
        return is_free;
    }

    public long getChuckSize() {
        return chuckSize;
    }

    public long getMaxSize() {
        return maxSize;
    }
}
