package kd.bos.host;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * Host stand-in runtime, the start: reads console commands one a line ('#' starts a comment) and
 * prints what the host shows. See the README for the commands.
 */
public class Console {

    private Form form;

    /** A new console starts on an empty host that prints to the given stream. */
    public Console(PrintStream out) {
        Host.reset(out);
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(new PrintStream(System.out, true, "UTF-8"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            console.exec(line);
        }
    }

    /** Runs one command; an exception prints as an error line. */
    public void exec(String line) {
        String command = line.replaceAll("#.*", "").trim();
        if (command.isEmpty()) {
            return;
        }
        String[] words = command.split("\\s+");
        try {
            run(words, command.split("\\s+", 3));
        } catch (Exception e) {
            Host.out.println("error: " + (e.getMessage() != null ? e.getMessage() : e));
        }
    }

    private void run(String[] words, String[] keyAndRest) throws ReflectiveOperationException {
        switch (words[0]) {
            case "login":
                Host.login(words[1], words.length > 2 ? words[2] : "normal",
                        new HashSet<>(Arrays.asList(words.length > 3 ? words[3].split(",") : new String[0])));
                break;
            case "insert":
                DynamicObject record = new DynamicObject(words[1]);
                record.getValues().putAll(pairs(words));
                Host.save(record);
                Host.out.println(record.getPkValue());
                break;
            case "show":
                Host.find(words[1], null, new QFilter[0]).forEach(Console::printRecord);
                break;
            case "open":
                form = new Form(words[1], pairs(words));
                form.open();
                break;
            case "list":
                form = new Form(words[1], new LinkedHashMap<>());
                form.openList();
                break;
            case "set":
                form.setValue(words[1], keyAndRest.length > 2 ? keyAndRest[2] : null);
                break;
            case "click":
                Object control = form.getControl(words[1]);
                if (!(control instanceof Button) || !((Button) control).click()) {
                    form.getPlugin().itemClick(new ItemClickEvent(words[1]));
                }
                break;
            case "select":
                form.select(Arrays.asList(words[1].split(",")));
                break;
            case "link":
                form.focus(words[2]);
                ((AbstractListPlugin) form.getPlugin()).billListHyperLinkClick(new HyperLinkClickArgs(words[1]));
                break;
            case "answer":
                String callBackId = form.confirmCallBackId;
                form.confirmCallBackId = null;
                MessageBoxResult result = "yes".equals(words[1]) ? MessageBoxResult.Yes : MessageBoxResult.No;
                form.getPlugin().confirmCallBack(new MessageBoxClosedEvent(callBackId, result));
                break;
            case "do":
                form.invokeOperation(words[1]);
                break;
            case "op":
                operate(words[1], words[2], Arrays.asList(words[3].split(",")));
                break;
            case "fields":
                form.printFields();
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** An entity operation: load the fields its plug-in names, apply the metadata's values, save, then the after-transaction event. */
    private static void operate(String entityName, String operation, List<String> ids) throws ReflectiveOperationException {
        JSONObject metadata = Host.metadata(entityName).getJSONObject("operations").getJSONObject(operation);
        AbstractOperationServicePlugIn plugin =
                (AbstractOperationServicePlugIn) Class.forName(metadata.getString("plugin")).newInstance();
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        // Only onPreparePropertys and afterExecuteOperationTransaction are raised; the platform's
        // validator and before, begin and end transaction events never fire here.
        plugin.onPreparePropertys(prepare);
        List<DynamicObject> records = Host.find(entityName, String.join(",", prepare.getFieldKeys()),
                new QFilter("id", "in", ids).toArray());
        for (DynamicObject record : records) {
            record.getValues().putAll(metadata.getJSONObject("set"));
            Host.save(record);
        }
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs(records.toArray(new DynamicObject[0])));
    }

    private static Map<String, Object> pairs(String[] words) {
        Map<String, Object> pairs = new LinkedHashMap<>();
        for (String word : Arrays.copyOfRange(words, 2, words.length)) {
            String[] pair = word.split("=", 2);
            pairs.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return pairs;
    }

    static void printRecord(DynamicObject record) {
        StringBuilder line = new StringBuilder(String.valueOf(record.getPkValue()));
        record.getValues().forEach((key, value) -> {
            if (!"id".equals(key)) {
                line.append(' ').append(key).append('=').append(value == null ? "" : value);
            }
        });
        Host.out.println(line);
    }
}
