package kd.bos.form;

/** Stand-in for the platform's page cache of a form. */
public interface IPageCache {

    void put(String key, String value);

    String get(String key);
}
