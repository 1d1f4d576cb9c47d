package com.app.utils;

public class Const {
    public static final boolean EnableProspectModule = true;
    public static final boolean EnableTEST = false;
    /** The school that prospects register with. */
    public static final String FIXSCHOOLNO = "1";
    public static final String ACTION_DATA_UPDATED = "com.beldetec.app.ACTION_DATA_UPDATED";

    /** The card kind of a list record. */
    public interface RecordTypes {
        int getType();
    }
}
