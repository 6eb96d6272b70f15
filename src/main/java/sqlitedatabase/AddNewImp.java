/*
 * Plain public-field holder for strings matching several impression table columns.
 */
package sqlitedatabase;

public class AddNewImp {

    public String app_key;
    public String app_id;
    public String user_id;
    public String ads_id;
    public String req_date;
    public String duration;
    public String longitude;
    public String latitude;

}
