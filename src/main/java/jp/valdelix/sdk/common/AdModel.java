package jp.valdelix.sdk.common;

/**
 * An ad's form: its value is sent as ad_model, its number picks the template.
 */
public enum AdModel {
    /**
     * The sent value and the template number are the same figure, once as text and once as int.
     */
    LIST("1", 1),
    AREA_RECTANGLE("2", 2);

    private final String value;
    private final int number;

    AdModel(String value, int number) {
        this.value = value;
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public int getNumber() {
        return number;
    }
}
