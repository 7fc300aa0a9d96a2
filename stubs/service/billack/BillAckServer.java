/*
 * Stand-in for the company's "billAck" web service (.../billAckAPI/Webservice.asmx/<Method>), which
 * cannot be had here: a plain JDK HTTP server on loopback answering the methods the app calls, each
 * answer computed from the data file beside it (data.tsv) and the request. Writes (BillAck_Update,
 * DocumentUpload, FileUpload) change what later reads return while it runs; uploaded files are kept
 * in a temporary folder of its own. "@M0", "@M-1", ... in the data stand for this month, last month,
 * ... as "Dec 2026". An empty parameter filters nothing, except that GetDocumentUpload with FetchType
 * "App" and no MonthYear (the attendance scanner's call) answers only the site's online attendance
 * (UploadType OA) of this month.
 *
 * On its own, from the project's root: java stubs/service/billack/BillAckServer.java 8086
 */
package billack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class BillAckServer {
    private static final List<String> INT_COLUMNS = Arrays.asList("ClientGroupMasterID", "SiteID", "Mst_DocumentID");
    private static final Pattern DATA_URI = Pattern.compile("data:([\\w.+/-]+);base64,(.*)", Pattern.DOTALL);
    private static final Pattern MONTH = Pattern.compile("@M(-?\\d+)");

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Path files;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    public BillAckServer(int port) throws IOException {
        load(Paths.get("stubs/service/billack/data.tsv"));
        files = Files.createTempDirectory("billack-files");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/billAckAPI/Webservice.asmx/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BillAckServer server = new BillAckServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("billAck stand-in listening on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops answering and removes the uploaded files. */
    public void stop() throws IOException {
        server.stop(0);
        try (Stream<Path> paths = Files.walk(files)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    /** Tables start with "# name", then a header line, then tab-separated rows. */
    private void load(Path data) throws IOException {
        List<Map<String, String>> table = null;
        String[] header = null;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.startsWith("# ")) {
                table = new ArrayList<>();
                tables.put(line.substring(2).trim(), table);
                header = null;
            } else if (line.trim().isEmpty() || table == null) {
                continue;
            } else if (header == null) {
                header = line.split("\t");
            } else {
                String[] values = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < values.length ? months(values[i]) : "");
                }
                table.add(row);
            }
        }
    }

    private static String months(String value) {
        Matcher m = MONTH.matcher(value);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            YearMonth month = YearMonth.now().plusMonths(Integer.parseInt(m.group(1)));
            m.appendReplacement(sb, month.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)));
        }
        return m.appendTail(sb).toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        int status = 200;
        String answer;
        try {
            answer = answer(method, params);
            if (answer == null) {
                status = 404;
                answer = "No web method " + method;
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            status = 500;
            answer = e.toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Query strings and form bodies; Volley's form body ends with a stray '&'. */
    private static void parseForm(String form, Map<String, String> params) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized String answer(String method, Map<String, String> params) throws IOException {
        Map<String, String> p = new HashMap<>();
        params.forEach((k, v) -> p.put(k, v.trim()));
        switch (method) {
            case "UserLogin":
                return list(method, p.getOrDefault("UserName", "").isEmpty() || p.getOrDefault("Password", "").isEmpty()
                                ? new ArrayList<>()
                                : select("users", "UserName", p.get("UserName"), "Password", p.get("Password")),
                        "UserMasterId", "UserFullName", "BillAcknowledgement", "OnlineAttendance", "OnlineAttendanceManual",
                        "FtpUserName", "FtpPassword", "FtpUrl");
            case "LoadCompanyFYBranch":
                return list(method, select("companies", "UserMasterId", p.get("UserMasterId")),
                        "CompanyMasterID", "CompanyCode", "CompanyName");
            case "GetUserClientMapping":
                return list(method, select("clients", "UserId", p.get("UserId"), "CompanyID", p.get("CompanyID")),
                        "ClientGroupMasterID", "ClientGroupName");
            case "GetUserSiteMapping":
                String clientId = "0".equals(p.get("clientId")) ? "" : p.get("clientId");
                return list(method, select("sites", "UserId", p.get("UserId"), "ClientId", clientId, "CompanyID", p.get("CompanyID")),
                        "SiteID", "SiteName");
            case "GetDocumentType":
                return list(method, select("doctypes", "CompanyID", p.get("CompanyID")), "Mst_DocumentID", "DocumentName");
            case "GETInvoiceData":
                return list(method, select("invoices", "CompanyCode", p.get("CompanyCode"), "DocumentNo", p.get("DocNo")),
                        "DocumentNo", "DocumentDate", "CustomerCode", "CustomerName", "BillAmount", "AckDate", "Remarks",
                        "AttachmentFileName", "ApprovalStatus");
            case "BillAck_Update":
                return billAckUpdate(p);
            case "GetDocumentUpload":
                return getDocumentUpload(method, p);
            case "DocumentUpload":
                return documentUpload(p);
            case "FileUpload":
                return fileUpload(p);
            case "FileInBase64String":
                return fileInBase64String(p);
            default:
                return null;
        }
    }

    private String billAckUpdate(Map<String, String> p) {
        List<Map<String, String>> invoices = select("invoices", "CompanyCode", p.get("CompanyCode"), "DocumentNo", p.get("DocNo"));
        if (p.getOrDefault("DocNo", "").isEmpty() || invoices.size() != 1 || isTaken(invoices.get(0))) {
            return "0";
        }
        Map<String, String> invoice = invoices.get(0);
        invoice.put("AckDate", p.getOrDefault("AcknowledgementDate", ""));
        invoice.put("Remarks", p.getOrDefault("Remarks", ""));
        invoice.put("AttachmentFileName", p.getOrDefault("AttachmentFileName", ""));
        invoice.put("ApprovalStatus", "Pending");
        return "1";
    }

    private String getDocumentUpload(String method, Map<String, String> p) {
        String month = p.getOrDefault("MonthYear", "");
        String uploadType = "";
        // the attendance scanner asks with no month: this month's online attendance of the site
        if ("App".equals(p.get("FetchType")) && month.isEmpty()) {
            month = months("@M0");
            uploadType = "OA";
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> upload : select("uploads", "MonthYear", month, "ClientId", p.get("ClientId"),
                "SiteId", p.get("SiteID"), "ApprovalStatus", p.get("ApprovalStatus"), "DocumentId", p.get("DocId"),
                "CompanyID", p.get("CompanyID"), "UploadType", uploadType)) {
            Map<String, String> row = new HashMap<>(upload);
            row.put("DocumentName", lookup("doctypes", "Mst_DocumentID", upload.get("DocumentId"), "DocumentName"));
            row.put("ClientGroupName", lookup("clients", "ClientGroupMasterID", upload.get("ClientId"), "ClientGroupName"));
            rows.add(row);
        }
        // newest first
        rows.sort(Comparator.comparing((Map<String, String> row) -> Integer.parseInt(row.get("Tr_DocumentUploadId"))).reversed());
        return list(method, rows, "Tr_DocumentUploadId", "Attachment", "ApprovalStatus", "SiteName", "DocumentName", "SiteId",
                "ClientId", "ClientGroupName", "DocumentId", "MonthYear", "UploadType", "Remark", "CheckerName");
    }

    private String documentUpload(Map<String, String> p) {
        for (String required : Arrays.asList("ClientId", "SiteId", "Attachment", "MonthYear", "DocumentId", "CompanyID")) {
            if (p.getOrDefault(required, "").isEmpty()) {
                return "\"Failure\",\"" + required + " is missing\"";
            }
        }
        for (Map<String, String> upload : select("uploads", "CompanyID", p.get("CompanyID"), "ClientId", p.get("ClientId"),
                "SiteId", p.get("SiteId"), "DocumentId", p.get("DocumentId"), "MonthYear", p.get("MonthYear"))) {
            if (isTaken(upload)) {
                return "\"Failure\",\"Document already uploaded for " + p.get("MonthYear") + " (" + upload.get("ApprovalStatus") + ")\"";
            }
        }
        int id = 0;
        for (Map<String, String> upload : tables.get("uploads")) {
            id = Math.max(id, Integer.parseInt(upload.get("Tr_DocumentUploadId")));
        }
        Map<String, String> upload = new LinkedHashMap<>();
        upload.put("Tr_DocumentUploadId", String.valueOf(id + 1));
        for (String column : Arrays.asList("CompanyID", "ClientId", "SiteId", "SiteName", "DocumentId", "MonthYear", "UploadType",
                "Attachment", "CreatedBy")) {
            upload.put(column, p.getOrDefault(column, ""));
        }
        upload.put("ApprovalStatus", "Pending");
        upload.put("Remark", "");
        upload.put("CheckerName", "");
        tables.get("uploads").add(upload);
        return "\"Success\",\"Document uploaded successfully\"";
    }

    private String fileUpload(Map<String, String> p) throws IOException {
        Matcher m = DATA_URI.matcher(p.getOrDefault("FileBase64", ""));
        if (!ftpAccount(p) || !m.matches()) {
            return "\"\"";
        }
        byte[] bytes = Base64.getMimeDecoder().decode(m.group(2));
        String mime = m.group(1).toLowerCase(Locale.ROOT);
        String extension = mime.equals("application/pdf") ? "pdf" : mime.equals("image/png") ? "png"
                : mime.startsWith("image/jp") ? "jpg" : null;
        if (bytes.length == 0 || extension == null) {
            return "\"\"";
        }
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            name.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        name.append('.').append(extension);
        Path folder = Files.createDirectories(folder(p));
        Files.write(folder.resolve(name.toString()), bytes);
        return "\"" + name + "\"";
    }

    private String fileInBase64String(Map<String, String> p) throws IOException {
        String name = p.getOrDefault("FileName", "");
        if (!ftpAccount(p) || !name.matches("[A-Za-z0-9]+\\.[A-Za-z0-9]+")) {
            return "\"\"";
        }
        Path file = folder(p).resolve(name);
        return Files.isRegularFile(file) ? "\"" + Base64.getEncoder().encodeToString(Files.readAllBytes(file)) + "\"" : "\"\"";
    }

    /** Files are kept per month, "Dec_2026" in Dec2026/, none given in the folder itself. */
    private Path folder(Map<String, String> p) {
        return files.resolve(p.getOrDefault("MonthYear", "").replaceAll("[^A-Za-z0-9]", ""));
    }

    /** Only the FTP accounts the service hands out to its users may store and read files. */
    private boolean ftpAccount(Map<String, String> p) {
        return !p.getOrDefault("FtpUserName", "").isEmpty() && !p.getOrDefault("FtpPassword", "").isEmpty()
                && !select("users", "FtpUserName", p.get("FtpUserName"), "FtpPassword", p.get("FtpPassword")).isEmpty();
    }

    private static boolean isTaken(Map<String, String> row) {
        return "Pending".equals(row.get("ApprovalStatus")) || "Accept".equals(row.get("ApprovalStatus"));
    }

    /** Rows of a table matching each given column value; an empty or missing value filters nothing. */
    private List<Map<String, String>> select(String table, String... columnValues) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : tables.get(table)) {
            boolean match = true;
            for (int i = 0; i < columnValues.length; i += 2) {
                String value = columnValues[i + 1];
                match &= value == null || value.isEmpty() || value.equals(row.get(columnValues[i]));
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    private String lookup(String table, String column, String value, String wanted) {
        for (Map<String, String> row : tables.get(table)) {
            if (row.get(column).equals(value)) {
                return row.get(wanted);
            }
        }
        return "";
    }

    private static String list(String method, List<Map<String, String>> rows, String... columns) {
        StringBuilder json = new StringBuilder("{\"").append(method).append("\":[");
        for (int r = 0; r < rows.size(); r++) {
            json.append(r == 0 ? "{" : ",{");
            for (int c = 0; c < columns.length; c++) {
                String value = rows.get(r).getOrDefault(columns[c], "");
                json.append(c == 0 ? "" : ",").append(quote(columns[c])).append(':')
                        .append(INT_COLUMNS.contains(columns[c]) ? value : quote(value));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private static String quote(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : value.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
