/*
 * Holds an immutable set of address parts for a location, created only through the nested builder,
 * which also derives the combined address text. Callers set whichever parts are known and leave
 * the rest null, then call build(), which joins the non-null parts into address before the private
 * constructor copies every builder field into the final object.
 */
package com.renvozo.library.util.location;

public final class LocationInfo {

    public final String country;

    public final String countryCode;

    public final String province;

    public final String city;

    public final String cityCode;

    public final String district;

    public final String street;

    public final String streetNumber;

    /**
     * Has no setter; build() fills it from the other parts, and it stays null when the joined text
     * is empty.
     */
    public final String address;

    /**
     * Copies the builder's values, so later setter calls on the same builder do not change an
     * object already built.
     */
    private LocationInfo(LocationInfoBuilder builder) {
        this.country = builder.country;
        this.countryCode = builder.countryCode;
        this.province = builder.province;
        this.city = builder.city;
        this.cityCode = builder.cityCode;
        this.district = builder.district;
        this.street = builder.street;
        this.streetNumber = builder.streetNumber;
        this.address = builder.address;
    }

    /**
     * Every part starts as null, and each setter returns the builder so calls can be chained.
     */
    public static class LocationInfoBuilder {
        private String country = null;
        private String countryCode = null;
        private String province = null;
        private String city = null;
        private String cityCode = null;
        private String district = null;
        private String street = null;
        private String streetNumber = null;
        private String address = null;

        public LocationInfoBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public LocationInfoBuilder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public LocationInfoBuilder setProvince(String province) {
            this.province = province;
            return this;
        }

        public LocationInfoBuilder setCity(String city) {
            this.city = city;
            return this;
        }

        public LocationInfoBuilder setCityCode(String cityCode) {
            this.cityCode = cityCode;
            return this;
        }

        public LocationInfoBuilder setDistrict(String district) {
            this.district = district;
            return this;
        }

        public LocationInfoBuilder setStreet(String street) {
            this.street = street;
            return this;
        }

        public LocationInfoBuilder setStreetNumber(String streetNumber) {
            this.streetNumber = streetNumber;
            return this;
        }

        /**
         * Joins country, province, city, district, street and street number in that order with no
         * separators; countryCode and cityCode take no part. For example, with province "P", city
         * "C" and district "D" set and everything else null, the address is "PCD".
         */
        public LocationInfo build() {
            // 组装地址
            StringBuffer sb = new StringBuffer();
            if (this.country != null) {
                sb.append(this.country);
            }
            if (this.province != null) {
                sb.append(this.province);
            }
            //如果province city都存在，检测对于直辖市的逻辑代码
            if (this.province != null && this.city != null) {
                // City is looked at only when province is also set. If both contain the same one
                // of the four listed names, city is left out so that name is not written twice.
                if ((this.province.contains("北京") && this.city.contains("北京"))
                        || (this.province.contains("上海") && this.city.contains("上海"))
                        || (this.province.contains("天津") && this.city.contains("天津"))
                        || (this.province.contains("重庆") && this.city.contains("重庆"))) {
                    ;
                } else {
                    sb.append(this.city);
                }
            }
            if (this.district != null) {
                sb.append(this.district);
            }
            if (this.street != null) {
                sb.append(this.street);
            }
            if (this.streetNumber != null) {
                sb.append(this.streetNumber);
            }
            // Leaves address null instead of an empty string when nothing was appended.
            if (sb.length() > 0) {
                this.address = sb.toString();
            }
            return new LocationInfo(this);
        }
    }
}
