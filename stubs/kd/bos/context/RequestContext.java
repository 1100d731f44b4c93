package kd.bos.context;

import kd.bos.host.Host;

/** Stand-in for the platform's request context: the user logged in at the console and the stand-in's own tenant settings. */
public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getUserId() {
        return Host.userId;
    }

    /**
     * Fixed here, whereas the platform returns the current request's tenant.
     */
    public String getTenantId() {
        return "imc-tenant";
    }

    public String getAccountId() {
        return "1001";
    }

    public String getClientFullContextPath() {
        return "http://127.0.0.1:8080/ierp/";
    }
}
