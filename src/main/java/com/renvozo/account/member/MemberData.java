/*
 * Holds the parsed membership home data: the banner link and name, the user's member info and the
 * product list, each set by the task that parses the reply.
 */
package com.renvozo.account.member;

import com.renvozo.account.UserMemberInfo;
import com.renvozo.meitupic.framework.account.workflow.bean.MemberPackageData;

import java.util.ArrayList;
import java.util.List;

public class MemberData {
    private String bannerUrl;
    private String bannerName;
    private UserMemberInfo userInfo;
    /**
     * Starts empty so readers get a list when the reply has no products; setProducts replaces it
     * with whatever list is passed.
     */
    private List<MemberPackageData> products = new ArrayList<>();

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public UserMemberInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserMemberInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<MemberPackageData> getProducts() {
        return products;
    }

    public void setProducts(List<MemberPackageData> products) {
        this.products = products;
    }
}
