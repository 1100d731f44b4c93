package kd.bos.form;

/** Stand-in for the platform's confirm types. */
public enum ConfirmTypes {
    Default
}
