// Stand-in for the uploader SDK's upload task (the maker's uploader SDK): token, file and callback.
package com.renvozo.mtuploader.bean;

import com.renvozo.mtuploader.UploadCallback;

public class MtUploadBean {
    private final String token;
    private final String file;
    private final UploadCallback callback;

    public MtUploadBean(String token, String file, UploadCallback callback) {
        this.token = token;
        this.file = file;
        this.callback = callback;
    }

    public String getToken() {
        return token;
    }

    public String getFile() {
        return file;
    }

    public UploadCallback getCallback() {
        return callback;
    }
}
