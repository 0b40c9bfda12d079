package com.renvozo.feedback.bean;

/**
 * Base of the feedback beans (Chat, UploadTokenBean) that Gson fills from the server's answers.
 */
public class BaseBean {
}
