package kd.imc.bdm.common.util;

import java.io.IOException;

import kd.bos.dataentity.utils.StringUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/** Base-data replacement: HTTP connections through an optional host:port proxy. */
public class HttpUtil {

    public static CloseableHttpClient getConnection(String proxy) {
        return StringUtils.isBlank(proxy) ? HttpClients.createDefault()
                : HttpClients.custom().setProxy(HttpHost.create(proxy.trim())).build();
    }

    /** POSTs a JSON body and returns the answer's body; a status other than 200 throws. */
    public static String postJson(String url, String proxy, String body) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        try (CloseableHttpClient client = getConnection(proxy); CloseableHttpResponse response = client.execute(post)) {
            int status = response.getStatusLine().getStatusCode();
            String answer = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (status != 200) {
                throw new IOException("HTTP " + status + " " + answer);
            }
            return answer;
        }
    }
}
