/*
 * Read-only holder of account user data: every field is private and exposed only through a getter,
 * and no code here assigns them. The snake_case names screen_name and phone_cc are kept in both
 * fields and getters.
 */
package com.renvozo.meitupic.framework.account;

/**
 * The account user data of the account SDK (birthday as "year-month-day").
 */
public class MTAccountBean {

    private String avatar;
    private String screen_name;
    private String gender;
    /**
     * Country, province and city are int codes and read as 0 while unset.
     */
    private int country;
    private int province;
    private int city;
    private String birthday;
    private String phone;
    /**
     * Also an int, so it reads as 0 while unset.
     */
    private int phone_cc;

    public String getAvatar() {
        return avatar;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getGender() {
        return gender;
    }

    public int getCountry() {
        return country;
    }

    public int getProvince() {
        return province;
    }

    public int getCity() {
        return city;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public int getPhone_cc() {
        return phone_cc;
    }
}
