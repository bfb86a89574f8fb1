package com.wellarel.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.wellarel.api.service.fastshare.xml.MergeStatus;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;
import com.wellarel.commons.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.Inflater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/**
 * The stand-in server over the clients' wire format: form POSTs to base URL + endpoint with an action.
 */
public class StubServerTest
{
    private StubServer server;
    private String base;

    @Before
    public void start() throws Exception
    {
        File data = Files.createTempDirectory("stub-data").toFile();
        server = new StubServer(0, data);
        base = "http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/";
    }

    @After
    public void stop()
    {
        server.stop();
    }

    private HttpURLConnection post(String path, String form) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream())
        {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return conn;
    }

    @Test
    public void fastShareUploadIsReturnedAsLatestVersion() throws Exception
    {
        byte[] project = "<project><play name=\"Horns\"/><play name=\"Horns flare\"/><play name=\"Horns twist\"/></project>"
                .getBytes(StandardCharsets.UTF_8);
        byte[] compressed = ByteArray.compress(project);
        HttpURLConnection posted = post("fastshare", "action=post-changes&apiVer=1.0&FileUID=uid-1&size=" + compressed.length
                + "&description=Plays&product=FastDraw&feature=Basketball&format=BINARY&activationId=a&signature=s&data="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(compressed), "UTF-8"));
        PostChangesResponse response = new Persister().read(PostChangesResponse.class, posted.getInputStream());
        assertEquals(MergeStatus.READY, response.getStatus());

        HttpURLConnection latest = post("fastshare", "action=get-latest-version&apiVer=1.0&FileUID=uid-1&feature=Basketball&format=BINARY");
        assertEquals(200, latest.getResponseCode());
        DataInputStream in = new DataInputStream(latest.getInputStream());
        int length = Integer.reverseBytes(in.readInt());
        byte[] deflated = new byte[Integer.reverseBytes(in.readInt())];
        in.readFully(deflated);
        Inflater inflater = new Inflater();
        inflater.setInput(deflated);
        byte[] data = new byte[length];
        inflater.inflate(data);
        assertArrayEquals(project, data);
    }

    @Test
    public void licenceServerRefuses() throws Exception
    {
        assertEquals(403, post("", "action=activate-seat&key=ABCD-EFGH&appId=FastScout&signature=s").getResponseCode());
        assertEquals(403, post("", "action=refresh-activation&activationId=1&signature=s").getResponseCode());
        assertEquals(403, post("admin", "action=add-account&apiVer=1.0&appId=x&signature=s").getResponseCode());
    }
}
