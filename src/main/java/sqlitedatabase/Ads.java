/*
 * Holds app key, app id and user id as public strings.
 */
package sqlitedatabase;

public class Ads{

    public String app_key;
    public String app_id;
    public String user_id;
}
