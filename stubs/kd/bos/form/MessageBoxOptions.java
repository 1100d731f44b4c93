package kd.bos.form;

/** Stand-in for the platform's message box buttons. */
public enum MessageBoxOptions {
    OKCancel, YesNo
}
