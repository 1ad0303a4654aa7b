/*
 * Holds one row of the cities content provider as public fields with getter/setter pairs, which
 * CityUtils fills from cursor rows. Identity rests on the row key alone: equals compares only id
 * and hashCode is derived from id. Two instances with different names, time zones or sort
 * positions but the same id therefore compare equal and collide in hash-based collections.
 */
package app.clock.ui;

/**
 * Mutable holder for one city row. queryCities fills every field except version and visible, which
 * keep their defaults.
 */
public final class CityInfo {
    public String cityName;
    public String country;
    /**
     * Stores the city_id column, which CityUtils uses in its update and lookup selections; it is
     * distinct from id, which stores the _id column.
     */
    public int cityId;
    public int flag;
    public int flag2;
    public int id;
    /**
     * Copied from sort_order; rows hidden by CityUtils.deleteCities carry -1 here.
     */
    public int sortPos;
    public String timezone;
    public int version;
    public boolean visible;

    public int getCityId() {
        return this.cityId;
    }

    public String getCountry() {
        return this.country;
    }

    public int getVersion() {
        return this.version;
    }

    public int getFlag() {
        return this.flag;
    }

    public int getFlag2() {
        return this.flag2;
    }

    public boolean equals(Object that) {
        return that != null && (that instanceof CityInfo) && this.id == ((CityInfo) that).id;
    }

    public String getCityName() {
        return this.cityName;
    }

    public int getId() {
        return this.id;
    }

    public int getSortPos() {
        return this.sortPos;
    }

    /**
     * Depends only on id, so it stays consistent with equals; for example id 3 hashes to 530.
     */
    public int hashCode() {
        return this.id + 527;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFlag2(int flag2) {
        this.flag2 = flag2;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSortPos(int sortPos) {
        this.sortPos = sortPos;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String toString() {
        return "City: [" + this.id + "]: CityId: " + this.cityId + ", CityName: " + this.cityName + ", timezone: " + this.timezone + ", sortpos: " + this.sortPos;
    }
}
