package model;

/**
 * Gson model of one broadcast frequency; type is set by the app to mark list rows, not read from
 * the server.
 */
public class Frequency {
    private String name;
    private String value;
    private int type;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
