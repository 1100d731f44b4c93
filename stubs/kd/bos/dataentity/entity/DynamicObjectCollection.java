package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** Stand-in for the platform's list of query rows. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
