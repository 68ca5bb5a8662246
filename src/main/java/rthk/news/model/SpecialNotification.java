/*
 * Holds a notification's fields as strings. The id and last-modified getters parse them as
 * integers and return -1 for null or non-numeric text such as "12a".
 */
package rthk.news.model;

public class SpecialNotification {
    private String id;
    private String last_modified;
    private String msg;
    private String type;

    public Integer getId() {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return -1;
        }
    }

    public Integer getLastModified() {
        try {
            return Integer.parseInt(last_modified);
        } catch (Exception e) {
            return -1;
        }
    }

    public String getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }
}
