/*
 * Bean for one impression's fields with getters and setters. Neither constructor sets any field,
 * so values arrive only through the setters.
 */
package sqlitedatabase;

public class Impression {

    /**
     * Has no getter or setter, and no constructor assigns it, so it stays null.
     */
    String imp_id;
    String app_key;
    String app_id;
    String user_id;
    String ads_id;
    String register_date;
    String duration;
    String lat;
    String lon;
    String country_name;
    String country_code;
    String postal_code;
    String admin_area;
    String sub_admin_area;
    String locality;

    public Impression() {

    }

    /**
     * Ignores all of its arguments, so an object built this way has every field null, the same as
     * the no-argument constructor.
     */
    public Impression(String imp_id, String app_id, String app_key, String user_id, String ads_id, String register_date,
                      String duration, String lat, String lon) {

    }

    public String getAppId() {
        return app_id;
    }

    public String getAppKey() {
        return app_key;
    }

    public String getUserId() {
        return user_id;
    }

    public String getAdsId() {
        return ads_id;
    }

    public String getRegisterDate() {
        return register_date;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Returns the lat field, which only setLattitude writes.
     */
    public String getLattitude() {
        return lat;
    }
    /**
     * Returns the lon field, which only setLontitude writes.
     */
    public String getLontitude() {
        return lon;
    }
    public String getCountryName() {
        return country_name;
    }
    public String getCountryCode() {
        return country_code;
    }
    /**
     * Reads postal_code, which setPostalCode writes; the getter and setter are spelled
     * differently.
     */
    public String getPoastalCode() {
        return postal_code;
    }
    public String getAdminArea() {
        return admin_area;
    }
    public String getSubAdminArea() {
        return sub_admin_area;
    }
    public String getLocality() {
        return locality;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }
    public void setAppKey(String app_key) {
        this.app_key = app_key;
    }
    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setAdsId(String ads_id) {
        this.ads_id = ads_id;
    }
    public void setRegisterDate(String register_date) {
        this.register_date = register_date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
    /**
     * Writes lat, the value getLattitude returns.
     */
    public void setLattitude(String lat) {
        this.lat = lat;
    }

    /**
     * Writes lon, the value getLontitude returns.
     */
    public void setLontitude(String lon) {
        this.lon = lon;
    }
    public void setCountryName(String country_name) {
        this.country_name = country_name;
    }
    public void setCountryCode(String country_code) {
        this.country_code = country_code;
    }
    /**
     * Counterpart of getPoastalCode.
     */
    public void setPostalCode(String postal_code) {
        this.postal_code = postal_code;
    }
    public void setAdminArea(String admin_area) {

        this.admin_area = admin_area;
    }
    public void setSubAdminArea(String sub_admin_area) {
        this.sub_admin_area = sub_admin_area;
    }
    public void setLocality(String locality) {
        this.locality = locality;
    }


}
