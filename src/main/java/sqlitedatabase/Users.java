/*
 * Holds a user's app keys, identity, contact and location details in public string fields. Only
 * four fields have accessors; the rest are read and written directly.
 */
package sqlitedatabase;

public class Users {

    public String app_id;
    public String app_key;
    public String user_id;

    public String first_name;
    public String last_name;
    public String email;
    public String password;
    public String gender;
    public String dob;
    public String country_name;
    public String country_code;
    public String phone;
    public String fbk;
    public String city;
    public String admin_area;
    public String sub_admin_area;
    public String postal_code;
    public String longitude;
    public String latitude;

    public void setAppId(String p_appId) {
        this.app_id = p_appId;
    }

    public void setAppKey(String p_appKey) {
        this.app_key = p_appKey;
    }

    /**
     * Setter and getter spell it UserID, while the field is user_id.
     */
    public void setUserID(String p_userID) {
        this.user_id = p_userID;
    }

    /**
     * Stores the value as given, with no transformation.
     */
    public void setPassword(String p_password) {
        this.password = p_password;
    }

    public String getAppId() {
        return this.app_id;
    }

    public String getAppKey() {
        return this.app_key;
    }

    public String getUserID() {
        return this.user_id;
    }

    /**
     * Returns the stored password exactly as setPassword received it.
     */
    public String getPassword() {
        return this.password;
    }



}
