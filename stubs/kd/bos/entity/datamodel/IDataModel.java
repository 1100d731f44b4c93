package kd.bos.entity.datamodel;

/** Stand-in for the platform's form data model. */
public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    void beginInit();

    void endInit();
}
