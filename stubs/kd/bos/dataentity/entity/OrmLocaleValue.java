// Stand-in for the host platform (kd.bos), not the real thing: a text in the current locale.
package kd.bos.dataentity.entity;

public class OrmLocaleValue {
    private final String localeValue;

    public OrmLocaleValue(String localeValue) {
        this.localeValue = localeValue;
    }

    public String getLocaleValue() {
        return localeValue;
    }
}
