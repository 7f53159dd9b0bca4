// Rewrites, in place, the resources of unzipped AARs (written for aapt2) so that Debian's aapt (aapt1) accepts them:
//   <id name="x"/>                  -> <item type="id" name="x"/>
//   <macro name="m">v</macro>       -> removed, and each @macro/m replaced by v
//   <dimen name="x">30%</dimen>     -> <item type="dimen" format="fraction" name="x">30%</item>
//   a declare-styleable repeating an <attr> keeps the first; android: attrs there lose format=
//   outside values/: "@id/ -> "@+id/ (aapt1 takes no forward references)
// Usage: java AarResFilter.java DIR   (DIR holds one folder an AAR, each with its res/)
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

/**
 * Runs two passes over each AAR's res/ tree: the first gathers the macros of its values files, the
 * second rewrites each XML file and writes it back only when its text changed.
 */
public class AarResFilter {
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * Group 1 keeps the leading whitespace and name attribute for the replacement. Both <id
     * name="x"/> and <id name="x"></id> match, but an id tag with any other attribute does not.
     */
    static final Pattern ID = Pattern.compile("<id(\\s+name=\"[^\"]+\")\\s*(/>|>\\s*</id>)");
    /**
     * Matches only a value with no markup that ends in %, such as 30% or 12.5%; group 2 carries
     * that value over unchanged.
     */
    static final Pattern PERCENT = Pattern.compile("<dimen(\\s+name=\"[^\"]+\")\\s*>([^<]*%)</dimen>");
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    static final Pattern ATTR = Pattern.compile("<attr\\s+[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);

    public static void main(String[] args) throws Exception {
        for (File aar : Objects.requireNonNull(new File(args[0]).listFiles())) {
            File res = new File(aar, "res");
            if (!res.isDirectory()) continue;
            // Macros are kept per AAR, so one AAR's definitions never substitute into another
            // AAR's files.
            Map<String, String> macros = new HashMap<>();
            List<File> files = new ArrayList<>();
            collect(res, files);
            // Macros are gathered before any file is rewritten, so a macro defined in one values
            // file still reaches files handled earlier. A name defined twice keeps the value read
            // last.
            for (File f : files) {
                if (!isValues(f)) continue;
                Matcher m = MACRO.matcher(read(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
            for (File f : files) {
                String s = read(f), t = s;
                if (isValues(f)) {
                    t = MACRO.matcher(t).replaceAll("");
                    t = ID.matcher(t).replaceAll("<item type=\"id\"$1/>");
                    t = PERCENT.matcher(t).replaceAll("<item type=\"dimen\" format=\"fraction\"$1>$2</item>");
                    t = styleables(t);
                } else {
                    t = t.replace("\"@id/", "\"@+id/");
                }
                // The trailing quote or < anchors each name. With m mapped to 12dp, "@macro/m"
                // becomes "12dp", while @macro/mm is left alone.
                for (Map.Entry<String, String> e : macros.entrySet())
                    t = t.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                         .replace(">@macro/" + e.getKey() + "<", ">" + e.getValue() + "<");
                if (!t.equals(s)) Files.writeString(f.toPath(), t, StandardCharsets.UTF_8);
            }
        }
    }

    static String styleables(String s) {
        Matcher m = STYLEABLE.matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            Matcher a = ATTR.matcher(m.group());
            StringBuilder body = new StringBuilder();
            while (a.find()) {
                String attr = a.group();
                // seen is fresh for each block, so a repeated attr is dropped only within the same
                // declare-styleable, and the first occurrence keeps its place.
                if (!seen.add(a.group(1))) attr = "";
                else if (a.group(1).startsWith("android:")) attr = attr.replaceFirst("\\s+format=\"[^\"]*\"", "");
                // quoteReplacement stops a $ or \ in the XML from being read as a group reference.
                a.appendReplacement(body, Matcher.quoteReplacement(attr));
            }
            a.appendTail(body);
            m.appendReplacement(out, Matcher.quoteReplacement(body.toString()));
        }
        m.appendTail(out);
        return out.toString();
    }

    static boolean isValues(File f) {
        // Qualified folders such as values-v21 or values-night count as values folders too.
        return f.getParentFile().getName().startsWith("values");
    }

    static void collect(File dir, List<File> out) {
        for (File f : Objects.requireNonNull(dir.listFiles())) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().endsWith(".xml")) out.add(f);
        }
    }

    static String read(File f) throws Exception {
        return Files.readString(f.toPath(), StandardCharsets.UTF_8);
    }
}
