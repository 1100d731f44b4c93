package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** Stand-in for the platform's selected list rows; each entry is a row's primary key. */
public class ListSelectedRowCollection extends ArrayList<Object> {

    public Object[] getPrimaryKeyValues() {
        return toArray();
    }
}
