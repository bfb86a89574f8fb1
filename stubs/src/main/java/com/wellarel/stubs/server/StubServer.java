/*
 * Opens a JDK HttpServer with one context at "/". Its handler reads each exchange into a Call,
 * which drops the base path and doubled slashes, and runs dispatch under the server's own lock, so
 * handlers and the test hooks setPaid and setValidated never run at the same time. A thrown error
 * becomes a 500 carrying its text, and the exchange is always closed. dispatch picks a service by
 * path, or for the store also by action, in a fixed order that puts the licence status check and
 * refusal first. Shares, trades, locker files, content, codes and user properties live only in
 * memory maps; their numbers, like those of support tickets and report folders, come from one
 * counter whose first value is 1001.
 */
package com.wellarel.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellarel.commons.datatree.DataTree;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.simpleframework.xml.core.Persister;

/**
 * Stands in for the vendor's web services, which can't be had here: the licence server (activation, licence
 * admin: always refused; only the connection test's status check answers), FastShare, FastLocker and client support, FastTrade (REST at /fasttrade and the older
 * JSP calls), the content API and content store, identity (/profile), the store (always unpaid), the support form
 * (postSupport.jsp), getLatestCompetition.jsp, the FastScout Web report upload and its OAuth token, the Scout2
 * stats API, and the download hosts (updates.xml, playbook templates, stats databases, box-score column map,
 * logos and player images, account files, status-bar campaigns, how-to video lists) as files of the data folder.
 * <p/>
 * Requests use the clients' own wire format: form or multipart POST (or GET) to base URL + endpoint with an
 * {@code action} parameter; answers are the XML of the project's com.wellarel.api.** beans, smart-stream bodies
 * for downloads, and status 403 for what the licence server would refuse. Signatures are accepted unchecked.
 * <p/>
 * Start: {@code java com.wellarel.stubs.server.StubServer [port] [dataFolder]} (default 8089 and ./stub-data),
 * then give the programs {@code server=http://localhost:8089/licence/}.
 */
public class StubServer
{
    public static final int DEFAULT_PORT = 8089;

    /**
     * The services of the licence server answer at / and under this path. Give the programs the latter
     * (server=http://localhost:8089/licence/): the support form adds "/" to it, and the JDK server refuses a
     * path that starts with "//".
     */
    public static final String BASE_PATH = "/licence";

    private static final String API = "com.wellarel.api.";
    private static final Pattern SCOUT2_EVENTS = Pattern.compile(".*/([^/]+)/stats/([^/]+)/events");

    private final HttpServer http;
    private final File data;
    private final AtomicLong ids = new AtomicLong(1000);

    /** FastShare files by file UID, and the UID of each posted version by share id. */
    private final Map<String, Share> shares = new LinkedHashMap<String, Share>();
    private final Map<String, String> shareFiles = new HashMap<String, String>();
    /** FastTrade inboxes by e-mail, and posted (public) trades by trade id. */
    private final Map<String, List<Trade>> inboxes = new LinkedHashMap<String, List<Trade>>();
    private final Map<Long, Trade> posted = new LinkedHashMap<Long, Trade>();
    /** FastLocker files by file id. */
    private final Map<String, Map<String, Object>> lockerFiles = new LinkedHashMap<String, Map<String, Object>>();
    /** Content published through the content API, served again by the content store. */
    private final Map<Integer, Map<String, Object>> content = new LinkedHashMap<Integer, Map<String, Object>>();
    /** E-mail validation codes by validation session id. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** E-mail addresses validated here: FastTrade accounts, whose inbox status is given even while empty. */
    private final Set<String> validated = new HashSet<String>();
    /** Identity user properties by user id. */
    private final Map<String, Map<String, String>> userProperties = new HashMap<String, Map<String, String>>();
    /** Users or carts a test marked as paid; nothing else sets it. */
    private final Set<String> paid = new HashSet<String>();

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stub-data");
        StubServer server = new StubServer(port, data);
        System.out.println("Stand-in server at http://localhost:" + server.getPort() + BASE_PATH + "/ serving " + data.getAbsolutePath());
    }

    public StubServer(int port, File data) throws IOException
    {
        this.data = data;
        data.mkdirs();
        // The plain stand-ins start empty: no campaigns, no videos, no updates.
        defaultFile("campaigns.xml", "<messages/>\n");
        defaultFile("howtovideos/scoutvideos.txt", "");
        defaultFile("howtovideos/drawvideos.txt", "");
        defaultFile("updates.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updateDescriptor baseUrl=\"\">\n</updateDescriptor>\n");
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort()
    {
        return http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    /** For tests only: marks a user (store user id or cart owner) as having paid. */
    public synchronized void setPaid(String user, boolean isPaid)
    {
        if (isPaid) paid.add(user); else paid.remove(user);
    }

    // ------------------------------------------------------------------------------------------ dispatcher

    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            Call c = new Call(ex);
            synchronized (this)
            {
                dispatch(c);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            ex.close();
        }
    }

    private void dispatch(Call c) throws Exception
    {
        String path = c.path;
        String action = first(c.get("action"), "");
        Matcher events = SCOUT2_EVENTS.matcher(path);

        // A status check issues no licence: it is answered as a reachable server does; every other licence call is refused.
        if (path.startsWith("/activation") && "status-check".equals(action)) text(c, "SUCCESS");
        else if (path.startsWith("/admin") || path.startsWith("/activation")) refuse(c);
        else if (path.equals("/fastshare")) fastShare(c, action);
        else if (path.equals("/fasttrade")) fastTrade(c, action);
        else if (path.equals("/getFastTrade") || path.startsWith("/trade") && path.endsWith(".jsp")) fastTradeJsp(c);
        else if (path.equals("/api/content")) content(c, action);
        else if (path.equals("/api/content-store")) contentStore(c, action);
        else if (path.equals("/profile")) identity(c, action);
        else if (path.equals("/healthcheck")) text(c, "OK");
        else if (path.equals("/store") || action.contains("purchase") || action.contains("transaction")) store(c, action);
        else if (path.equals("/postSupport.jsp")) support(c);
        else if (path.equals("/getLatestCompetition.jsp")) file(c, "competitions/" + safe(c.get("league")) + "/" + safe(c.get("team")) + ".xml");
        else if (path.endsWith("/reports/classic/upload")) reportUpload(c);
        else if (path.endsWith("/oauth/token")) token(c);
        else if (events.matches()) scout2Events(c, events.group(1), events.group(2));
        else if (path.equals("/client")) clientSupport(c, action);
        // Every other call with an action, and every other page, belongs to the licence server: refused.
        else if (!action.isEmpty() || path.endsWith(".jsp") || path.equals("/")) refuse(c);
        else file(c, path.substring(1));
    }

    /** The licence server's answer to anything: 403, which the clients read as a refusal, never a licence. */
    private void refuse(Call c) throws IOException
    {
        reply(c.ex, 403, "text/plain", "Refused: no licence is issued by the stand-in server".getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------ FastShare

    private static class Share
    {
        int id;
        String uid, description, product, feature, type, season, parent;
        long dateAdded = System.currentTimeMillis();
        final List<byte[]> versions = new ArrayList<byte[]>();
        final List<String> versionUids = new ArrayList<String>();
    }

    private void fastShare(Call c, String action) throws Exception
    {
        String uid = c.get("fileUID");
        Share share = uid == null ? null : shares.get(uid);
        if ("post-changes".equals(action))
        {
            if (share == null) share = newShare(uid, c);
            byte[] changes = inflate(c.bytes("data"));
            share.versions.add(share.versions.isEmpty() ? changes : merge(share.versions.get(share.versions.size() - 1), changes));
            String shareId = UUID.randomUUID().toString();
            share.versionUids.add(shareId);
            shareFiles.put(shareId, share.uid);
            xml(c, bean("service.fastshare.xml.PostChangesResponse", "status", "READY", "shareId", shareId,
                    "versionUid", shareId));
        }
        else if ("get-latest-version".equals(action))
        {
            String shareId = c.get("shareId");
            int version = share == null ? -1 : shareId == null ? share.versions.size() - 1 : share.versionUids.indexOf(shareId);
            if (version < 0) notFound(c);
            else reply(c.ex, 200, "application/octet-stream", smartStream(share.versions.get(version)));
        }
        else if ("check-merge-status".equals(action))
        {
            xml(c, bean("service.fastshare.xml.CheckMergeStatusResponse", "status",
                    shareFiles.containsKey(c.get("shareId")) ? "READY" : "ERROR", "statusMsg", ""));
        }
        else if ("init-fast-share-file".equals(action))
        {
            if (share == null) share = newShare(uid == null || uid.trim().isEmpty() ? UUID.randomUUID().toString() : uid, c);
            xml(c, bean("service.fastshare.xml.GetFileInfoResponse", "fileInfo", shareFile(share)));
        }
        else if ("get-file-info".equals(action))
        {
            xml(c, bean("service.fastshare.xml.GetFileInfoResponse", "fileInfo", share == null ? null : shareFile(share)));
        }
        else if ("list-sub-project-files".equals(action))
        {
            List<Object> files = new ArrayList<Object>();
            for (Share s : shares.values())
                if (s.parent != null && (s.parent.equals(uid) || s.parent.equals(c.get("shareId")))) files.add(shareFile(s));
            xml(c, bean("service.fastshare.xml.ListSubProjectFilesResponse", "files", files));
        }
        else if ("list-fast-share-files".equals(action))
        {
            List<Object> files = new ArrayList<Object>();
            for (Share s : shares.values())
                if (matches(c.get("product"), s.product) && matches(c.get("feature"), s.feature)) files.add(shareFile(s));
            xml(c, bean("service.fastshare.xml.ListFastShareFilesResponse", "files", files));
        }
        else notFound(c);
    }

    /** As the FastShare server does: the changes posted are merged into the latest version, which is downloaded whole. */
    private static byte[] merge(byte[] latest, byte[] changes)
    {
        DataTree merged = DataTree.read(latest);
        merged.mergeFrom(DataTree.read(changes));
        return merged.toBytes();
    }

    private Share newShare(String uid, Call c)
    {
        Share s = new Share();
        s.id = (int) ids.incrementAndGet();
        s.uid = uid;
        s.description = first(c.get("description"), uid);
        s.product = c.get("product");
        s.feature = c.get("feature");
        s.type = first(c.get("type"), "Simple");
        s.season = c.get("season");
        s.parent = c.get("parentFileId");
        shares.put(uid, s);
        return s;
    }

    private Object shareFile(Share s) throws Exception
    {
        return bean("service.fastshare.xml.FastShareFileEx", "id", s.id, "fileUniqueId", s.uid, "dateAdded", s.dateAdded,
                "description", s.description, "licenseProductFeatureId", 0, "isActive", true,
                "sport", first(s.feature, "ZERO"), "type", s.type, "season", s.season, "parentFileId", s.parent,
                "versionUid", s.versionUids.isEmpty() ? null : s.versionUids.get(s.versionUids.size() - 1));
    }

    // ------------------------------------------------------------------------------------------ FastTrade

    private static class Trade
    {
        long id;
        String author, subject, message;
        Date date = new Date();
        byte[] data;
    }

    private Trade newTrade(Call c, byte[] data)
    {
        Trade t = new Trade();
        t.id = ids.incrementAndGet();
        t.author = first(c.get("sender"), c.get("email"));
        t.subject = c.get("subject");
        t.message = c.get("message");
        t.data = data;
        return t;
    }

    /** Keeps the trade under a new id (answered) and delivers a copy to each recipient's inbox. */
    private long send(Call c, byte[] data, List<String> recipients)
    {
        long id = post(c, data);
        for (String recipient : recipients)
        {
            Trade t = newTrade(c, data);
            String email = recipient.indexOf('<') >= 0 ? recipient.substring(recipient.indexOf('<') + 1, recipient.indexOf('>')) : recipient;
            inboxes.computeIfAbsent(email.trim(), k -> new ArrayList<Trade>()).add(t);
        }
        return id;
    }

    private long post(Call c, byte[] data)
    {
        Trade t = newTrade(c, data);
        posted.put(t.id, t);
        return t.id;
    }

    private Trade findTrade(String email, String id)
    {
        long tradeId = Long.parseLong(id);
        for (Trade t : inboxes.getOrDefault(email, new ArrayList<Trade>()))
            if (t.id == tradeId) return t;
        return posted.get(tradeId);
    }

    private List<Object> entries(String email, long after) throws Exception
    {
        List<Object> list = new ArrayList<Object>();
        for (Trade t : inboxes.getOrDefault(email, new ArrayList<Trade>()))
            if (t.id > after)
                list.add(Class.forName("com.wellarel.commons.trade.xml.TradeInboxEntry")
                        .getConstructor(long.class, String.class, String.class, String.class, Date.class, int.class, long.class, String.class)
                        .newInstance(t.id, t.author, t.subject, t.message, t.date, 1, (long) t.data.length, ""));
        return list;
    }

    private Object ok() throws Exception
    {
        return bean("service.StatusResponse", "status", "OK", "message", "");
    }

    private void fastTrade(Call c, String action) throws Exception
    {
        String email = c.get("email");
        if ("get-fast-trade".equals(action))
        {
            Trade t = findTrade(email, c.get("recipientId"));
            if (t == null) notFound(c);
            else reply(c.ex, 200, "application/octet-stream", smartStream(t.data));
        }
        else if ("send-new-trade".equals(action))
        {
            long id = send(c, inflate(c.bytes("data")), c.all("recipient"));
            xml(c, bean("service.fasttrade.xml.SendNewTradeResponse", "statusResponse", ok(), "tradeId", id));
        }
        else if ("post-new-trade".equals(action))
        {
            long id = post(c, inflate(c.bytes("data")));
            xml(c, bean("service.fasttrade.xml.PostNewTradeResponse", "statusResponse", ok(), "tradeId", id));
        }
        else if ("update-fast-trade".equals(action))
        {
            Trade t = posted.get(Long.valueOf(first(c.get("tradeId"), "0")));
            if (t != null) t.data = inflate(c.bytes("data"));
            xml(c, bean("service.fasttrade.xml.UpdateFastTradeResponse", "statusResponse",
                    t != null ? ok() : bean("service.StatusResponse", "status", "ERROR", "message", "No such trade")));
        }
        else if ("resend-trade".equals(action))
        {
            Trade t = posted.get(Long.valueOf(first(c.get("tradeId"), "0")));
            if (t != null) send(c, t.data, c.all("recipient"));
            xml(c, bean("service.fasttrade.xml.ResendTradeResponse", "statusResponse", ok()));
        }
        else if ("get-inbox-entries".equals(action))
        {
            xml(c, bean("service.fasttrade.xml.GetInboxEntriesResponse", "statusResponse", ok(),
                    "inboxEntries", entries(email, Long.parseLong(first(c.get("lastId"), "0")))));
        }
        else if ("get-inbox-status".equals(action))
        {
            xml(c, bean("service.fasttrade.xml.GetInboxStatusResponse", "statusResponse", ok(), "inboxStatus", inboxStatus()));
        }
        else notFound(c);
    }

    private List<Object> inboxStatus() throws Exception
    {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, List<Trade>> e : inboxes.entrySet())
            list.add(bean("com.wellarel.commons.trade.xml.InboxStatus", "email", e.getKey(), "messageCount", e.getValue().size()));
        for (String email : validated)
            if (!inboxes.containsKey(email)) list.add(bean("com.wellarel.commons.trade.xml.InboxStatus", "email", email, "messageCount", 0));
        return list;
    }

    /** For tests only: an address a licence names as validated, whose inbox status is given as the vendor's server gives it. */
    public synchronized void setValidated(String email)
    {
        validated.add(email);
    }

    /** The older FastTrade calls (commons.trade.FastTradeClient): raw bodies, plain-text ids, XML inboxes. */
    private void fastTradeJsp(Call c) throws Exception
    {
        String email = c.get("email");
        switch (c.path)
        {
            case "/getFastTrade":
                Trade t = findTrade(email, c.get("recipientId"));
                if (t == null) notFound(c);
                else reply(c.ex, 200, "application/octet-stream", smartStream(t.data));
                break;
            case "/tradeSendNewTrade.jsp":
                text(c, Long.toString(send(c, c.body, java.util.Arrays.asList(c.get("recipients").trim().split("\\s+")))));
                break;
            case "/tradePostNewTrade.jsp":
                text(c, Long.toString(post(c, c.body)));
                break;
            case "/tradeGetInboxStatus.jsp":
                xml(c, bean("com.wellarel.commons.trade.xml.InboxStatusCollection", "inboxStatus", inboxStatus()));
                break;
            case "/tradeGetInboxEntries.jsp":
                xml(c, bean("com.wellarel.commons.trade.xml.TradeInbox", "inboxEntries",
                        entries(email, Long.parseLong(first(c.get("index"), "0")))));
                break;
            default:
                notFound(c);
        }
    }

    // ------------------------------------------------------------------------------------------ FastLocker, client support

    private void clientSupport(Call c, String action) throws Exception
    {
        String fileId = c.get("fileId");
        String email = c.get("email");
        switch (action)
        {
            case "save-fastlocker-file":
                if (fileId == null || fileId.isEmpty()) fileId = UUID.randomUUID().toString();
                Map<String, Object> saved = new LinkedHashMap<String, Object>();
                saved.put("userFileId", lockerFiles.containsKey(fileId) ? lockerFiles.get(fileId).get("userFileId") : (int) ids.incrementAndGet());
                saved.put("fileId", fileId);
                saved.put("fileName", c.get("fileName"));
                saved.put("fileDescription", c.get("fileDescription"));
                saved.put("historyNote", c.get("historyNote"));
                saved.put("productName", c.get("productName"));
                // The clients copy a record through its text form, which keeps the product as its id only.
                saved.put("productId", "FastDraw".equalsIgnoreCase(c.get("productName")) ? 1 : "FastScout".equalsIgnoreCase(c.get("productName")) ? 2 : -1);
                saved.put("sportId", sportIndex(c.get("sport")));
                saved.put("dateCreated", lockerFiles.containsKey(fileId) ? lockerFiles.get(fileId).get("dateCreated") : new Date());
                saved.put("lastUpdate", new Date());
                saved.put("validData", true);
                saved.put("data", inflate(c.bytes("data")));
                lockerFiles.put(fileId, saved);
                xml(c, bean("license.client.xml.FastLockerSaveFileResponse", "fastLockerFileInfo", lockerInfo(saved)));
                break;
            case "get-available-fastlocker-files":
                List<Object> infos = new ArrayList<Object>();
                for (Map<String, Object> info : lockerFiles.values())
                    if (matches(c.get("productName"), info.get("productName")) && (c.get("sport") == null || sportIndex(c.get("sport")) == (Integer) info.get("sportId")))
                        infos.add(lockerInfo(info));
                xml(c, bean("license.client.xml.FastLockerAvailableFilesResponse", "fastLockerFileInfos", infos));
                break;
            case "get-fastlocker-file":
                // The stored file (the client deflates it for the upload only), in an uncompressed smart stream.
                Map<String, Object> file = lockerFiles.get(fileId);
                if (file == null) notFound(c);
                else reply(c.ex, 200, "application/octet-stream", smartStream((byte[]) file.get("data"), false));
                break;
            case "login-via-email":
                // Signed in, but never a super admin: the support override of the licence check stays closed.
                xml(c, bean("license.client.xml.AuthenticatedUserDetails", "status", 0, "superAdmin", false));
                break;
            case "validate-email":
            case "add-email":
                // The e-mail with the code is a file in the data folder: mail/<address>.txt.
                String session = UUID.randomUUID().toString();
                String code = Integer.toString(100000 + new java.util.Random().nextInt(900000));
                codes.put(session, code);
                File mail = new File(data, "mail/" + safe(email) + ".txt");
                mail.getParentFile().mkdirs();
                Files.write(mail.toPath(), ("Validation code: " + code + "\n").getBytes(StandardCharsets.UTF_8));
                xml(c, action.equals("add-email")
                        ? bean("license.client.xml.AddEmailResponse", "status", 1, "sessionId", session, "sourceUserId", email)
                        : bean("identity.xml.ValidateContactResponse", "status", 1, "validationSessionId", session));
                break;
            case "validate-email-confirmation":
                boolean valid = c.get("code") != null && c.get("code").trim().equals(codes.get(c.get("validationSessionId")));
                if (valid) validated.add(email);
                xml(c, bean("identity.xml.ValidateContactResponse", "status", valid ? 0 : 2, "validationSessionId", c.get("validationSessionId")));
                break;
            default:
                notFound(c);
        }
    }

    private Object lockerInfo(Map<String, Object> info) throws Exception
    {
        List<Object> fields = new ArrayList<Object>();
        for (Map.Entry<String, Object> e : info.entrySet())
        {
            if (e.getKey().equals("data")) continue;
            fields.add(e.getKey());
            fields.add(e.getValue());
        }
        return bean("com.wellarel.commons.fastlocker.FastLockerFileInfo", fields.toArray());
    }

    // ------------------------------------------------------------------------------------------ content API, content store

    private void content(Call c, String action) throws Exception
    {
        switch (action)
        {
            case "publish-user-content-diagram-request":
            case "create-premium-content":
                int id = (int) ids.incrementAndGet();
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("name", first(c.get("name"), "Untitled"));
                item.put("provider", first(c.get("userId"), c.get("fastTraderEmail"), c.get("providerId"), ""));
                item.put("summary", first(c.get("description"), c.get("summary")));
                Trade trade = c.get("fastTradeId") == null ? null : posted.get(Long.valueOf(c.get("fastTradeId")));
                item.put("data", trade != null ? trade.data : inflate(c.bytes("data")));
                content.put(id, item);
                xml(c, action.startsWith("publish") ? bean("content.contentWrapper.xml.PublishUserContentResponse", "contentId", id)
                        : bean("service.StatusResponse", "status", "OK", "message", Integer.toString(id)));
                break;
            case "get-content-provider":
            case "get-all-content-providers":
            case "get-content-providers-matching-text":
                xml(c, bean("content.contentProvider.xml.GetContentProviderResponse", "contentProviders", new ArrayList<Object>()));
                break;
            case "fast-trade-content":
                xml(c, bean("service.fasttrade.xml.ResendTradeResponse", "statusResponse", ok()));
                break;
            case "get-licensable-content":
                xml(c, bean("content.licensableContent.xml.GetLicensableContentResponse", "contents", new ArrayList<Object>()));
                break;
            case "get-available-feeds-for-user":
                xml(c, bean("content.contentWrapper.xml.GetFeedsResponse", "feeds", new ArrayList<Object>()));
                break;
            case "get-feed-content":
                xml(c, bean("content.contentWrapper.xml.GetFeedContentResponse", "feedItems", new ArrayList<Object>()));
                break;
            case "subscribe-user-to-feed":
            case "unsubscribe-user-from-feed":
                xml(c, bean("content.contentWrapper.xml.StandardResponse"));
                break;
            case "send-welcome-message":
                xml(c, ok());
                break;
            default:
                // Curricula, practices and drills come from the vendor's editors; none are stored here.
                notFound(c);
        }
    }

    private void contentStore(Call c, String action) throws Exception
    {
        Map<String, Object> item = c.get("id") == null ? null : content.get(Integer.valueOf(c.get("id")));
        if (action.equals("download-fastdraw-content"))
        {
            if (item == null) notFound(c);
            else reply(c.ex, 200, "application/octet-stream", smartStream((byte[]) item.get("data")));
        }
        else if (action.equals("get-fastdraw-content"))
        {
            if (item == null) notFound(c);
            else xml(c, summary("contentStore.xml.FastDrawContent", Integer.valueOf(c.get("id")), item, "frames", new ArrayList<Object>()));
        }
        else if (action.equals("get-store-overview"))
        {
            xml(c, bean("contentStore.xml.GetStoreOverviewResponse", "sections", new ArrayList<Object>()));
        }
        else if (action.equals("get-contributor-info"))
        {
            xml(c, bean("content.contentProvider.xml.GetContentProviderResponse", "contentProviders", new ArrayList<Object>()));
        }
        else if (action.equals("get-contributors"))
        {
            xml(c, bean("contentStore.xml.ContributorListing", "contributors", new ArrayList<Object>(), "totalCount", 0));
        }
        else
        {
            String search = first(c.get("query"), c.get("tag"));
            List<Object> list = new ArrayList<Object>();
            for (Map.Entry<Integer, Map<String, Object>> e : content.entrySet())
                if (search == null || String.valueOf(e.getValue().get("name")).toLowerCase().contains(search.toLowerCase()))
                    list.add(summary("contentStore.xml.ContentSummary", e.getKey(), e.getValue()));
            xml(c, bean("contentStore.xml.ContentListing", "content", list, "totalCount", list.size()));
        }
    }

    private Object summary(String type, int id, Map<String, Object> item, Object... more) throws Exception
    {
        Object bean = bean(type, "id", id, "name", item.get("name"), "provider", item.get("provider"), "feed", 0,
                "published", new Date(), "image", "", "summary", item.get("summary"));
        return set(bean, more);
    }

    // ------------------------------------------------------------------------------------------ identity, store

    /** Identity: users are their e-mail or user id; their properties are kept, everything else is accepted. */
    private void identity(Call c, String action) throws Exception
    {
        String userId = first(c.get("userId"), c.get("username"), c.get("email"), "");
        Map<String, String> props = userProperties.computeIfAbsent(userId, k -> new LinkedHashMap<String, String>());
        switch (action)
        {
            case "set-user-properties":
            case "set-user-contact-properties":
                for (String property : c.all("property"))
                    props.put(property.substring(0, Math.max(property.indexOf('='), 0)), property.substring(property.indexOf('=') + 1));
                text(c, "");
                break;
            case "remove-user-properties":
            case "remove-user-contact-properties":
                for (String property : c.all("property"))
                    props.remove(property.indexOf('=') < 0 ? property : property.substring(0, property.indexOf('=')));
                text(c, "");
                break;
            case "user-details":
            case "list-user-contacts":
            case "list-user-properties":
                xml(c, userDetails(userId));
                break;
            case "find-user":
            case "create-user":
                xml(c, bean("identity.xml." + (action.equals("find-user") ? "FindUserResponse" : "CreateUserResponse"), "userId", userId));
                break;
            case "find-users":
                List<Object> users = new ArrayList<Object>();
                for (String id : c.all("email")) users.add(userDetails(id));
                xml(c, bean("identity.xml.FindUsersResponse", "users", users));
                break;
            case "list-user-contact-properties":
                xml(c, bean("identity.xml.UserContactDetails", "contactId", 1, "type", "email"));
                break;
            case "create-user-contact":
                xml(c, bean("identity.xml.CreateUserContactResponse", "contactId", 1));
                break;
            case "alias-user":
                xml(c, bean("identity.xml.AliasUserResponse", "status", 0));
                break;
            case "validate-contact":
                xml(c, bean("identity.xml.ValidateContactResponse", "status", 0));
                break;
            case "list-user-property-definitions":
            case "list-user-contact-property-definitions":
                xml(c, bean("identity.xml.ListDefinitionsResponse", "definitions", new ArrayList<Object>()));
                break;
            case "verify-password-reset-code":
                xml(c, bean("identity.xml.VerifyPasswordResetResponse", "valid", false));
                break;
            case "list-communication-preferences":
            case "set-communication-preference":
                xml(c, bean("identity.xml.ListCommunicationPreferencesResponse", "preferences", new ArrayList<Object>()));
                break;
            case "validate-opt-out":
                xml(c, bean("identity.xml.ValidateOptOutResponse", "status", 0, "userId", userId));
                break;
            default:
                // modify-user, modify-user-password, disable-user, contacts, send-password-recovery-message
                text(c, "");
        }
    }

    private Object userDetails(String userId) throws Exception
    {
        Map<String, Object> properties = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> e : userProperties.getOrDefault(userId, new HashMap<String, String>()).entrySet())
            properties.put(e.getKey(), bean("identity.xml.UserDetails$Property", "key", e.getKey(), "value", e.getValue()));
        return bean("identity.xml.UserDetails", "userId", userId, "displayName", userId, "hasProfile", true, "properties", properties);
    }

    private void store(Call c, String action) throws Exception
    {
        String user = first(c.get("userId"), c.get("email"), c.get("salesforceId"), "");
        boolean isPaid = paid.contains(user);
        switch (action)
        {
            case "":
            case "status-check":
                text(c, "SUCCESS");
                break;
            case "get-user-renewal-info":
            case "get-user-renewal-info-from-app":
                xml(c, bean("store.xml.UserRenewalInfo", "status", isPaid ? 0 : 1, "message", isPaid ? "paid" : "unpaid"));
                break;
            case "get-account-renewal-items":
                xml(c, bean("store.xml.AccountRenewalItems", "status", 0, "items", new ArrayList<Object>()));
                break;
            case "create-new-store-user":
                xml(c, bean("identity.xml.CreateUserResponse", "userId", user));
                break;
            case "modify-store-user-password":
                xml(c, Boolean.TRUE);
                break;
            default:
                // submit-cart, tablet purchases, transactions: unpaid unless a test marked the user as paid
                xml(c, bean("store.xml.CartSubmissionResult", "status", isPaid ? 0 : 1, "paid", isPaid, "message", isPaid ? "paid" : "unpaid"));
        }
    }

    // ------------------------------------------------------------------------------------------ support, reports, OAuth, Scout2

    private void support(Call c) throws IOException
    {
        File ticket = new File(data, "support/ticket-" + ids.incrementAndGet() + ".txt");
        ticket.getParentFile().mkdirs();
        Files.write(ticket.toPath(), c.body);
        text(c, "OK");
    }

    private void reportUpload(Call c) throws IOException
    {
        // Only the presence of an Authorization header is checked here; the token is never
        // compared with those handed out, unlike a service that validates its bearer tokens.
        if (c.ex.getRequestHeaders().getFirst("Authorization") == null)
        {
            reply(c.ex, 401, "text/plain", new byte[0]);
            return;
        }
        File folder = new File(data, "reports/" + ids.incrementAndGet());
        folder.mkdirs();
        Files.write(new File(folder, "classicReport.json").toPath(), c.bytes("classicReport"));
        Files.write(new File(folder, "report.pdf").toPath(), c.bytes("uploadedFile"));
        reply(c.ex, 200, "application/json", c.bytes("classicReport"));
    }

    private void token(Call c) throws IOException
    {
        // Any request gets a fresh random bearer token with a fixed one-hour lifetime. Neither the
        // grant nor the client credentials are read, whereas an OAuth 2 token endpoint
        // authenticates the client first.
        String json = "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}";
        reply(c.ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The Scout2 stats API: the events posted for a competition are stored and read back as they were sent. */
    private void scout2Events(Call c, String league, String competition) throws IOException
    {
        File file = new File(data, "scout2/" + safe(shortId(league)) + "/" + safe(shortId(competition)) + ".json");
        if (c.ex.getRequestMethod().equals("GET"))
        {
            // A game with no events yet has an empty list.
            if (file.isFile()) file(c, data.toPath().relativize(file.toPath()).toString());
            else reply(c.ex, 200, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"true".equals(c.get("dry_run")))
        {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), c.body);
        }
        String details = new String(c.body, StandardCharsets.UTF_8).trim();
        String json = "{\"status\":\"MODIFIED\",\"messages\":[],\"details\":" + (details.isEmpty() ? "[]" : details) + "}";
        reply(c.ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The API takes an id in either form, the plain UUID or its 16 bytes in URL-safe base64 (22 characters). */
    private static String shortId(String id)
    {
        if (id.length() != 36) return id;
        UUID uuid = UUID.fromString(id);
        byte[] bytes = java.nio.ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ------------------------------------------------------------------------------------------ download hosts

    /** GET serves a file of the data folder (404 when absent); PUT or POST stores the body there. */
    private void file(Call c, String name) throws IOException
    {
        File file = new File(data, name);
        if (!file.getCanonicalPath().startsWith(data.getCanonicalPath()))
        {
            notFound(c);
        }
        else if (c.ex.getRequestMethod().equals("GET") || c.ex.getRequestMethod().equals("HEAD"))
        {
            // Pages (roster and schedule pages of the stats tools) go out as HTML, the rest as bytes.
            if (file.isFile()) reply(c.ex, 200, name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream",
                    Files.readAllBytes(file.toPath()));
            else notFound(c);
        }
        else
        {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), c.body);
            text(c, "OK");
        }
    }

    private void defaultFile(String name, String text) throws IOException
    {
        File file = new File(data, name);
        if (!file.exists())
        {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------------------------------ wire format

    /** One request: path without doubled slashes, parameters from query, form or multipart body (names ignore case). */
    private static class Call
    {
        final HttpExchange ex;
        final String path;
        final byte[] body;
        final Map<String, List<byte[]>> params = new LinkedHashMap<String, List<byte[]>>();

        Call(HttpExchange ex) throws IOException
        {
            this.ex = ex;
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            this.path = path.startsWith(BASE_PATH + "/") ? path.substring(BASE_PATH.length()) : path;
            this.body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.ISO_8859_1));
            else if (type.startsWith("multipart/")) parseMultipart(type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
        }

        private void parseForm(String form) throws IOException
        {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&"))
            {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                add(name, value.getBytes(StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String boundary)
        {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0)
            {
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (next < 0 || headersEnd < 0 || headersEnd > next) break;
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) add(name.group(1), java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                start = next;
            }
        }

        private void add(String name, byte[] value)
        {
            params.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<byte[]>()).add(value);
        }

        String get(String name)
        {
            List<byte[]> values = params.get(name.toLowerCase());
            return values == null ? null : new String(values.get(0), StandardCharsets.UTF_8);
        }

        /** Every value of the given parameters (repeated parameters). */
        List<String> all(String... names)
        {
            List<String> result = new ArrayList<String>();
            for (String name : names)
                for (byte[] value : params.getOrDefault(name.toLowerCase(), new ArrayList<byte[]>()))
                    result.add(new String(value, StandardCharsets.UTF_8));
            return result;
        }

        /** A binary parameter: a multipart part as sent, or a form field in Base64. */
        byte[] bytes(String name)
        {
            List<byte[]> values = params.get(name.toLowerCase());
            if (values == null) return new byte[0];
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) return values.get(0);
            return Base64.getMimeDecoder().decode(values.get(0));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++)
        {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Inflates what ByteArray.compress deflated; data that is not deflated is kept as sent. */
    static byte[] inflate(byte[] compressed)
    {
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try
        {
            while (!inflater.finished())
            {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) return compressed;
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        catch (java.util.zip.DataFormatException e)
        {
            return compressed;
        }
        finally
        {
            inflater.end();
        }
    }

    static byte[] smartStream(byte[] raw)
    {
        return smartStream(raw, true);
    }

    /** The body SmartStreamResponseHandler reads: little-endian lengths (raw, and deflated when compressed), then the data. */
    static byte[] smartStream(byte[] raw, boolean compressed)
    {
        byte[] body = raw;
        if (compressed)
        {
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) deflated.write(buffer, 0, deflater.deflate(buffer));
            deflater.end();
            body = deflated.toByteArray();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int length : compressed ? new int[] { raw.length, body.length } : new int[] { raw.length })
            for (int i = 0; i < 4; i++) out.write((length >>> (8 * i)) & 0xff);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private void xml(Call c, Object bean) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Persister().write(bean, out);
        reply(c.ex, 200, "text/xml; charset=UTF-8", out.toByteArray());
    }

    private void text(Call c, String text) throws IOException
    {
        reply(c.ex, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void notFound(Call c) throws IOException
    {
        reply(c.ex, 404, "text/plain", new byte[0]);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
        {
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(body);
            }
        }
    }

    // ------------------------------------------------------------------------------------------ beans

    /**
     * Builds one of the project's simple-xml beans by class name (relative names are under com.wellarel.api) and
     * sets the named fields; a field the bean does not have is left out, values are converted to the field's type.
     */
    static Object bean(String type, Object... fieldValues) throws Exception
    {
        Class<?> cls = Class.forName(type.startsWith("com.") ? type : API + type);
        Constructor<?> ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        return set(ctor.newInstance(), fieldValues);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object set(Object bean, Object... fieldValues) throws Exception
    {
        for (int i = 0; i < fieldValues.length; i += 2)
        {
            Field field = field(bean.getClass(), (String) fieldValues[i]);
            Object value = fieldValues[i + 1];
            if (field == null || value == null) continue;
            Class<?> t = field.getType();
            if (t.isEnum() && value instanceof String)
            {
                Object match = null;
                for (Object constant : t.getEnumConstants())
                    if (((Enum) constant).name().equalsIgnoreCase((String) value) || constant.toString().equalsIgnoreCase((String) value))
                        match = constant;
                value = match;
            }
            else if ((t == long.class || t == Long.class) && value instanceof Number) value = ((Number) value).longValue();
            else if ((t == int.class || t == Integer.class) && value instanceof Number) value = ((Number) value).intValue();
            else if (t == String.class && !(value instanceof String)) value = String.valueOf(value);
            else if ((t == long.class || t == Long.class) && value instanceof Date) value = ((Date) value).getTime();
            if (value == null || t.isPrimitive() && value instanceof String) continue;
            field.setAccessible(true);
            field.set(bean, value);
        }
        return bean;
    }

    private static Field field(Class<?> cls, String name)
    {
        for (Class<?> c = cls; c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) return f;
        return null;
    }

    // ------------------------------------------------------------------------------------------ small helpers

    private static String first(String... values)
    {
        for (String v : values)
            if (v != null) return v;
        return null;
    }

    private static boolean matches(String wanted, Object value)
    {
        return wanted == null || wanted.trim().isEmpty() || wanted.equalsIgnoreCase(String.valueOf(value));
    }

    private static String safe(String name)
    {
        return String.valueOf(name).replaceAll("[^A-Za-z0-9._ -]", "_");
    }

    private static int sportIndex(String sport)
    {
        try
        {
            Object[] sports = Class.forName("com.wellarel.commons.dictionary.Sport").getEnumConstants();
            for (int i = 0; i < sports.length; i++)
                if (sports[i].toString().equalsIgnoreCase(sport) || ((Enum<?>) sports[i]).name().equalsIgnoreCase(sport)) return i;
        }
        catch (ClassNotFoundException e)
        {
            // no sport list: index 0 (no sport)
        }
        return 0;
    }
}
