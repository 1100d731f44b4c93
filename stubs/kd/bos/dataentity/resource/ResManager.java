package kd.bos.dataentity.resource;

/** Stand-in for the platform's resource manager: no translations are installed, so the given text is the text. */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String projectKey, Object... args) {
        return text;
    }
}
