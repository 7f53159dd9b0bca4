// Stand-in for the backend's search-index builder. From a title's chapter parts it makes the two indexes the app
// reads for in-book search: the full-text Lucene 5.5 index (the app's Lucene version), zipped under fts/ as the
// download service unpacks it into the book's lucene/ folder, and the book's index.db (SQLite: objects, terms,
// suggestions, glossary) that the table-of-contents part carries as assets/index.db. Each is built once, on first
// request, from the seeded chapter text.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.RAMDirectory;

/**
 * Each result is built in memory on first request and cached per search-index or table-of-contents
 * part id. Exhibits are read from every bundle of the title, taking each chapter part's
 * <chapter>/<exhibit>/<exhibit>.html file. The first h1 gives the title, or the exhibit folder
 * name if there is none, and the rest, with its tags stripped, gives the text. The root element of
 * the matching .s9ml file gives the type, with "reading" or a missing file counted as "html". For
 * index.db, word counts per exhibit fill term_object and whole-book counts fill suggestion.
 */
final class SearchIndexes {

    /** One exhibit of a chapter part: where it stands in the book, its type, title and text. */
    private record Exhibit(String unit, String chapter, String chapterId, String bpId, String type, String title, String text) {
    }

    private static final Pattern H1 = Pattern.compile("<h1[^>]*>(.*?)</h1>", Pattern.DOTALL);
    private static final Pattern ROOT = Pattern.compile("<([A-Za-z]\\w*)");

    private final BackendServer s;
    private final Map<String, byte[]> built = new ConcurrentHashMap<>();

    SearchIndexes(BackendServer s) {
        this.s = s;
    }

    /** The search index zip of a /searchindex entry: the Lucene index files under fts/. */
    byte[] luceneZip(JsonObject index) {
        return built.computeIfAbsent("fts:" + index.get("s9id").getAsString(), k -> {
            try (RAMDirectory dir = new RAMDirectory()) {
                try (IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(new EnglishAnalyzer()))) {
                    for (Exhibit e : exhibits(index.get("bundleHistoryId").getAsString())) {
                        Document doc = new Document();
                        doc.add(new StringField("unit", e.unit, Field.Store.YES));
                        doc.add(new StringField("chapter", e.chapter, Field.Store.YES));
                        doc.add(new StringField("chapter_id", e.chapterId, Field.Store.YES));
                        doc.add(new StringField("bp_id", e.bpId, Field.Store.YES));
                        doc.add(new StringField("exhibit_type", e.type, Field.Store.YES));
                        doc.add(new StringField("designation", "", Field.Store.YES)); // the seed's exhibits have no label or number
                        doc.add(new StringField("enumeration", "", Field.Store.YES));
                        doc.add(new TextField("title", e.title, Field.Store.YES));
                        doc.add(new TextField("contents", e.text, Field.Store.YES));
                        writer.addDocument(doc);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    for (String name : dir.listAll()) {
                        try (IndexInput in = dir.openInput(name, IOContext.READONCE)) {
                            byte[] bytes = new byte[(int) in.length()];
                            in.readBytes(bytes, 0, bytes.length);
                            zip.putNextEntry(new ZipEntry("fts/" + name));
                            zip.write(bytes);
                        }
                    }
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A table-of-contents part's zip with the book's assets/index.db added, when the book has a search index. */
    byte[] tocPart(JsonObject part, byte[] zip) {
        String bundleId = BackendServer.str(part, "bundleId");
        JsonObject bundle = s.get("bundles", bundleId);
        String bh = bundle == null ? null : BackendServer.str(bundle, "bundleHistoryId");
        if (part.has("chapterId") || bh == null || s.find("searchIndexes", i -> bh.equals(BackendServer.str(i, "bundleHistoryId"))).isEmpty()) {
            return zip;
        }
        return built.computeIfAbsent("toc:" + part.get("s9id").getAsString(), k -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(out)) {
                    for (Map.Entry<String, byte[]> f : unzip(zip).entrySet()) {
                        z.putNextEntry(new ZipEntry(f.getKey()));
                        z.write(f.getValue());
                    }
                    z.putNextEntry(new ZipEntry("assets/index.db"));
                    z.write(indexDb(bh));
                }
                return out.toByteArray();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The book's index.db: its exhibits, their terms, the book's words as suggestions, and its glossary. */
    private byte[] indexDb(String bundleHistoryId) throws Exception {
        Path file = Files.createTempFile("index", ".db");
        Driver sqlite = (Driver) Class.forName("org.sqlite.JDBC").getDeclaredConstructor().newInstance();
        try (Connection db = sqlite.connect("jdbc:sqlite:" + file, new Properties()); Statement st = db.createStatement()) {
            st.executeUpdate("CREATE TABLE idx_object (unit TEXT, chapter TEXT, chapter_id TEXT, bp_id TEXT, bp_type TEXT, bp_desg TEXT, bp_enum TEXT, bp_title TEXT, thumbnail TEXT, content TEXT)");
            st.executeUpdate("CREATE TABLE term_object (term TEXT, bp_id TEXT, score REAL)");
            st.executeUpdate("CREATE TABLE suggestion (phrase TEXT, freq INTEGER)");
            st.executeUpdate("CREATE TABLE glossary (term_key TEXT, term TEXT, pronunciation TEXT, abbreviation TEXT, definition TEXT, enhanced INTEGER)");
            st.executeUpdate("CREATE TABLE page_index (page INTEGER, bp_id TEXT, obj_id TEXT)");
            st.executeUpdate("CREATE TABLE remarks (key TEXT, content TEXT)");
            Map<String, Integer> bookWords = new LinkedHashMap<>();
            for (Exhibit e : exhibits(bundleHistoryId)) {
                insert(db, "INSERT INTO idx_object VALUES (?, ?, ?, ?, ?, '', '', ?, '', ?)", e.unit, e.chapter, e.chapterId, e.bpId, e.type, e.title, e.text);
                Map<String, Integer> words = new LinkedHashMap<>();
                for (String w : (e.title + " " + e.text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                    if (!w.isEmpty()) {
                        words.merge(w, 1, Integer::sum);
                        bookWords.merge(w, 1, Integer::sum);
                    }
                }
                for (Map.Entry<String, Integer> w : words.entrySet()) {
                    insert(db, "INSERT INTO term_object VALUES (?, ?, ?)", w.getKey(), e.bpId, w.getValue());
                }
            }
            for (Map.Entry<String, Integer> w : bookWords.entrySet()) {
                insert(db, "INSERT INTO suggestion VALUES (?, ?)", w.getKey(), w.getValue());
            }
            JsonObject title = s.get("titles", bundleHistoryId);
            String book = title == null ? null : BackendServer.str(title, "shortName");
            for (JsonObject g : s.find("glossaryTerms", g -> book != null && book.equals(BackendServer.str(g, "bookName")))) {
                insert(db, "INSERT INTO glossary VALUES (?, ?, ?, ?, ?, 0)", BackendServer.str(g, "termKey"), BackendServer.str(g, "term"),
                        BackendServer.str(g, "pronunciation"), BackendServer.str(g, "abbreviation"), BackendServer.str(g, "definition"));
            }
        }
        try {
            return Files.readAllBytes(file);
        } finally {
            Files.delete(file);
        }
    }

    private static void insert(Connection db, String sql, Object... values) throws java.sql.SQLException {
        try (PreparedStatement p = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                p.setObject(i + 1, values[i]);
            }
            p.executeUpdate();
        }
    }

    /** The exhibits of a title's latest bundle, in book order: each chapter part's <chapter>/<exhibit>/<exhibit>.html. */
    private List<Exhibit> exhibits(String bundleHistoryId) throws IOException {
        List<Exhibit> out = new ArrayList<>();
        for (JsonObject bundle : s.find("bundles", b -> bundleHistoryId.equals(BackendServer.str(b, "bundleHistoryId")))) {
            for (JsonElement unit : bundle.getAsJsonObject("parts").getAsJsonArray("units")) {
                for (JsonElement c : unit.getAsJsonObject().getAsJsonArray("chapters")) {
                    JsonObject chapter = c.getAsJsonObject();
                    JsonObject part = s.get("bundleParts", BackendServer.str(chapter, "bundlePartId"));
                    String chapterId = BackendServer.str(chapter, "chapterId");
                    Map<String, byte[]> files = unzip(Routes.fileBytes(part));
                    for (Map.Entry<String, byte[]> f : files.entrySet()) {
                        String[] path = f.getKey().split("/");
                        if (path.length != 3 || !path[2].equals(path[1] + ".html")) {
                            continue;
                        }
                        String html = new String(f.getValue(), StandardCharsets.UTF_8);
                        byte[] s9ml = files.get(path[0] + "/" + path[1] + "/" + path[1] + ".s9ml");
                        Matcher root = ROOT.matcher(s9ml == null ? "" : new String(s9ml, StandardCharsets.UTF_8));
                        String type = !root.find() || root.group(1).equals("reading") ? "html" : root.group(1);
                        Matcher h1 = H1.matcher(html);
                        String title = h1.find() ? text(h1.group(1)) : path[1];
                        out.add(new Exhibit(BackendServer.str(unit.getAsJsonObject(), "title"), BackendServer.str(chapter, "title"),
                                chapterId, path[1], type, title, text(html.replaceFirst("(?s)<h1[^>]*>.*?</h1>", ""))));
                    }
                }
            }
        }
        return out;
    }

    private static String text(String html) {
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                files.put(e.getName(), in.readAllBytes());
            }
        }
        return files;
    }
}
