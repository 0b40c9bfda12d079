// Stand-in for the account SDK's login page settings (the maker's account SDK): page type, tick colour and title.
package com.renvozo.library.account.bean;

public class AccountSdkLoginDataBean {
    private int type;
    private int tickColor;
    private String title;

    public void setType(int type) {
        this.type = type;
    }

    public void setTickColor(int tickColor) {
        this.tickColor = tickColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
