package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/** Starts the survey server stand-in on a free port and speaks plain HTTP to it, as the app's client does. */
public class SurveyServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;
    private int port;

    @Before
    public void start() throws Exception {
        System.setProperty("survey.server.quiet", "true");
        server = new SurveyServer(tmp.getRoot().toPath(), "stg/");
        port = server.start(0);
        assertTrue(port > 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** POSTs a Parameters document gzip-compressed ("dblgzip") and returns the parsed reply. */
    private Document call(String method, String user, String password, String params) throws Exception {
        String xml = "<Parameters><methodname>" + method + "</methodname><organization>Demo</organization><password>" + password
                + "</password><username>" + user + "</username><deviceID>-1</deviceID><clientVersion>1.0.0</clientVersion><sid>-1</sid>"
                + params + "</Parameters>";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(zipped)) { z.write(xml.getBytes(StandardCharsets.UTF_8)); }
        // the doubled slash is what the client's TestConnection path produces; the server normalises it
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/stg//WSJClients_" + method + ".ashx").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "dblgzip");
        c.setRequestProperty("Accept-Encoding", "dblgzip");
        try (OutputStream o = c.getOutputStream()) { o.write(zipped.toByteArray()); }
        assertEquals(200, c.getResponseCode());
        assertEquals("dblgzip", c.getHeaderField("Content-Encoding"));
        try (InputStream in = new GZIPInputStream(c.getInputStream())) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
        }
    }

    private static String param(Document d, String name) {
        return d.getElementsByTagName(name).getLength() == 0 ? "" : d.getElementsByTagName(name).item(0).getTextContent();
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        Document ok = call("Login", "demo", "demo123", "");
        assertEquals("true", param(ok, "retval"));
        assertEquals("0", param(ok, "LoginError"));
        assertEquals("Demo", param(ok, "OrgName"));
        // the User object is escaped XML text inside its parameter
        Document user = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(param(ok, "User").getBytes(StandardCharsets.UTF_8)));
        assertEquals("demo", param(user, "Users_UserName"));
        assertEquals(SurveyServer.hash("DEMO123"), param(user, "Users_HashedPassword"));
        assertEquals(1, Base64.getDecoder().decode(param(user, "Users_UserType"))[0]);
        assertTrue(Integer.parseInt(param(user, "Users_DeviceID")) > 0);

        Document wrong = call("Login", "demo", "not-the-password", "");
        assertEquals("false", param(wrong, "retval"));
        assertEquals("1", param(wrong, "LoginError"));
        assertEquals("true", param(wrong, "NotAuthorized"));

        Document refused = call("GenerateSID", "demo", "not-the-password", "");
        assertEquals("2", param(refused, "LoginError"));
        assertTrue(Integer.parseInt(param(call("GenerateSID", "demo", "demo123", ""), "retval")) >= 0);
    }

    @Test
    public void chunkedUploadIsAssembledByTicket() throws Exception {
        Document first = call("UploadDataInitiateChunks", "demo", "demo123",
                "<DataType>Log</DataType><DataTag></DataTag><SID>7</SID><IsCompleted>false</IsCompleted><Data>first line\n</Data>");
        assertEquals("true", param(first, "retval"));
        String ticket = param(first, "Ticket");
        assertFalse(ticket.isEmpty());
        assertEquals("true", param(call("UploadDataChunks", "demo", "demo123", "<DataType>Log</DataType><DataTag></DataTag><Ticket>" + ticket
                + "</Ticket><IsCompleted>false</IsCompleted><Data>second &amp; line\n</Data>"), "retval"));
        assertEquals("true", param(call("UploadDataChunks", "demo", "demo123", "<DataType>Log</DataType><DataTag></DataTag><Ticket>" + ticket
                + "</Ticket><IsCompleted>true</IsCompleted><Data>last line</Data>"), "retval"));
        Path file = server.results().upload(ticket);
        assertNotNull(file);
        assertEquals("first line\nsecond & line\nlast line", Files.readString(file));

        // a file upload (DataBase) sends each chunk Base64-encoded on its own
        Document db = call("UploadDataInitiateChunks", "demo", "demo123", "<DataType>DataBase</DataType><DataTag></DataTag><SID>7</SID>"
                + "<IsCompleted>false</IsCompleted><Data>" + Base64.getEncoder().encodeToString(new byte[] {1, 2, 3, 4}) + "</Data>");
        String dbTicket = param(db, "Ticket");
        call("UploadDataChunks", "demo", "demo123", "<DataType>DataBase</DataType><DataTag></DataTag><Ticket>" + dbTicket
                + "</Ticket><IsCompleted>true</IsCompleted><Data>" + Base64.getEncoder().encodeToString(new byte[] {5, 6}) + "</Data>");
        assertEquals(6, Files.readAllBytes(server.results().upload(dbTicket)).length);
        assertEquals(6, Files.readAllBytes(server.results().upload(dbTicket))[5]);

        assertEquals("false", param(call("UploadDataChunks", "demo", "demo123",
                "<DataType>Log</DataType><Ticket>no-such-ticket</Ticket><IsCompleted>true</IsCompleted><Data>x</Data>"), "retval"));
    }
}
