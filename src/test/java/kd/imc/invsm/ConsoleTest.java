/*
 * Base of the console tests. Each test class starts one CloudStub on a free port, and each test
 * instance gets its own Console writing to an in-memory buffer. run resets that buffer before
 * executing, so each call returns only what its own lines printed. stored and config read rows
 * straight from Host.
 */
package kd.imc.invsm;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import cloud.CloudStub;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Console;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Drives the console with script lines on a fresh host, with CloudStub on a free port ($CLOUD in a line). */
public abstract class ConsoleTest {

    private static HttpServer cloud;

    /**
     * Set once per class after the server has a port, and read by run and by tests that expect the
     * address in messages.
     */
    protected static String cloudUrl;

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private final Console console = new Console(new PrintStream(printed, true));

    @BeforeClass
    public static void startCloud() throws IOException {
        cloud = CloudStub.start(0);
        cloudUrl = "http://127.0.0.1:" + cloud.getAddress().getPort();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop(0);
    }

    /** Runs the lines and returns what they printed. */
    protected String run(String... lines) {
        printed.reset();
        for (String line : lines) {
            // $CLOUD is replaced in every line, so scripts can name the server without knowing its
            // port.
            console.exec(line.replace("$CLOUD", cloudUrl));
        }
        return printed.toString();
    }

    /** The stored value of a field of the record with that id. */
    protected static String stored(String entity, Object id, String field) {
        // With no record of that id, get(0) throws IndexOutOfBoundsException.
        DynamicObject record = Host.find(entity, null, new QFilter("id", "=", id).toArray()).get(0);
        return record.getString(field);
    }

    /** The stored value of a config key, or null. */
    protected static String config(String key) {
        // Matches the key in any config_type and takes the first row found.
        return Host.find("invsm_param_configuration", null, new QFilter("config_key", "=", key).toArray()).stream()
                .findFirst().map(row -> row.getString("config_value")).orElse(null);
    }
}
