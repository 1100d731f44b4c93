package kd.imc.bdm.common.constant;

/** Base-data replacement: the permission items this module checks; a user holds an item under its name. */
public enum ImcPermItemEnum {
    IMC_INVSM_CALLBACK, IMC_INIT, ITEM_NEW, ITEM_EDIT, ITEM_SAVE
}
