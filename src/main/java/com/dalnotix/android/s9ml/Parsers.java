/*
 * Builds Parser instances from grammars expressed as Tag trees. Each factory method assembles a
 * top Tag that declares which attributes, single children, repeated children and text each element
 * accepts, then wraps it in a new Parser. forTag instead loads a class by name and calls its
 * static tag() through reflection. Several grammars reuse tags from the blueprint vocabulary
 * classes, and helpers such as imageFigureTag are also embedded inside other grammars.
 */
package com.dalnotix.android.s9ml;

import com.dalnotix.android.s9ml.vocabulary.blueprints.Assessment;
import com.dalnotix.android.s9ml.vocabulary.blueprints.Blueprint;
import com.dalnotix.android.s9ml.vocabulary.blueprints.LayeredFigure;
import com.dalnotix.android.s9ml.vocabulary.blueprints.VideoFigure;
import com.dalnotix.android.s9ml.vocabulary.s9ml.CoreTypes;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Media;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A utility class with functionality to create blueprint parsers for popular blueprints.
 */
@SuppressWarnings({"JavaDoc", "unused"})
public class Parsers {

    static Parsers sParsers = new Parsers();

    private Parsers() {
    }

    // The named class must load and expose a public static no-argument tag() returning a Tag; a
    // missing method, an access failure or an exception thrown inside tag() all end in
    // AssertionError, while an unknown class name propagates ClassNotFoundException.
    public static Parser forTag(String vocManClassName) throws ClassNotFoundException {
        Class<?> vocabClass = null;

        Tag tag;
        try {
            vocabClass = Class.forName(vocManClassName);
            // the blueprint class exposes its grammar through a static tag() method
            Method method = vocabClass.getMethod("tag");
            // A null receiver requires tag() to be static; for an instance method, invoke would
            // throw NullPointerException, which none of the catch clauses handles.
            tag = (Tag) method.invoke(null);
        } catch (NoSuchMethodException e) {
            throw new AssertionError("tag() for blueprint: " + vocabClass.getSimpleName() + " not found.");
        } catch (IllegalAccessException e) {
            throw new AssertionError("tag() for blueprint: " + vocabClass.getSimpleName() + " not found.");
        } catch (InvocationTargetException e) {
            throw new AssertionError("tag() for blueprint: " + vocabClass.getSimpleName() + " not found.");
        }

        return new Parser(tag);
    }

    public static Parser assessmentParser() {
        return new Parser(Assessment.tag());
    }

    public static Parser guidedTourParser() {
        return new Parser(guidedTourTag());
    }

    static Tag guidedTourTag() {
        Tag tag = new Blueprint.BaseTag("guidedtour").root();
        Tag step = new Tag("step");
        Tag steps = new Tag("steps");

        // Each step accepts an id attribute, one frame and one annotation; the steps wrapper
        // carries enumeration attributes and collects its step children under the name steps.
        step.acceptAttr("id");
        step.acceptOne(CoreTypes.frame);
        step.acceptOne(Blueprint.annotation);

        steps.acceptAttr("enumerationType");
        steps.acceptAttr("enumerationStart");
        steps.acceptOneOrMore("steps", step);

        tag.acceptOne(Media.img);
        tag.acceptOne(Blueprint.caption);
        tag.acceptOne(Blueprint.cite);
        tag.acceptOne(Blueprint.Image.type);
        tag.acceptOne(steps);

        return tag;
    }

    public static Parser imageFigureParser() {
        // imageFigureTag itself is not marked with root(), so the same grammar can sit unrooted
        // inside the multifigure figures list; root() is added only when it is the top grammar
        // here.
        return new Parser(imageFigureTag().root());
    }

    static Tag imageFigureTag() {
        Tag tag = new Blueprint.BaseTag("imagefigure", false);

        tag.acceptOne(Media.img);
        tag.acceptOne(Blueprint.caption);
        tag.acceptOne(Blueprint.cite);
        tag.acceptOne(Blueprint.Image.type);
        tag.acceptOne(Blueprint.annotations);

        return tag;
    }

    public static Parser outlineParser() {
        return new Parser(outlineTag());
    }

    static Tag outlineTag() {
        Tag tagTitle = new Tag("title").acceptOnlyText();
        Tag tagCaption = new Tag("caption").acceptOnlyText();

        // section and sections refer to each other, so the grammar is recursive: a section can
        // hold a sections element that holds more sections.
        Tag sections = new Tag("sections");
        Tag section = new Tag("section");
        section.acceptAttrs("href");
        section.acceptOne(tagTitle);
        section.acceptOne(sections);
        sections.passThrough().acceptOneOrMore("sections", section);

        // exhibits and exhibit are recursive in the same way, and the same title tag instance is
        // shared by section, exhibit and the root.
        Tag exhibits = new Tag("exhibits").passThrough();
        Tag exhibit = new Tag("exhibit");
        // These names, together with href, thumbnailpath, duration and questions added below,
        // mirror the fields of Outline.Exhibit.
        exhibit.acceptAttrs("designation", "enumeration", "startpage", "endpage", "spineheight", "type");
        exhibit.acceptOne(tagTitle);
        exhibit.acceptOne(tagCaption);
        exhibit.acceptAttrs("href");
        exhibit.acceptOne(sections);
        exhibit.acceptOne(exhibits);
        exhibits.passThrough().acceptOneOrMore("exhibits", exhibit);
        exhibit.acceptAttr("thumbnailpath");
        exhibit.acceptAttr("duration");
        exhibit.acceptAttr("questions");

        Tag tag = new Tag("outline").root();
        tag.acceptAttrs("designation", "enumeration", "href", "id");
        tag.acceptOne(tagTitle);
        tag.acceptOne(exhibits);

        return tag;
    }

    public static Parser poptipParser() {
        return new Parser(poptipTag());
    }

    static Tag poptipTag() {
        Tag poptip = new Tag("poptip").root();

        // title and text use acceptXmlAsText rather than acceptOnlyText;
        // PoptipHtmlEmitter.appendText looks for img markup inside text content.
        Tag title = new Tag("title").acceptXmlAsText();

        Tag img = new Tag("img").acceptAttr("src");

        Tag text = new Tag("text").acceptXmlAsText();

        Tag linkgroup = new Tag("linkgroup").acceptAttr("title");
        Tag link = new Tag("link").acceptAttrs("href", "title");


        poptip.acceptOne(title);
        // img, text and linkgroup are all registered under the one collection name sections.
        poptip.acceptOneOrMore("sections", img);
        poptip.acceptOneOrMore("sections", text);
        poptip.acceptOneOrMore("sections", linkgroup);

        linkgroup.acceptOneOrMore("links", link);

        return poptip;
    }

    public static Parser readingParser() {
        return new Parser(readingTag());
    }

    static Tag readingTag() {
        // A reading carries a single fileName element with only text, the value FilenameEmitter
        // picks up.
        Tag tag = new Blueprint.BaseTag("reading").root();

        tag.acceptOne(new Tag("fileName").acceptOnlyText());

        return tag;
    }

    public static Parser slideShowParser() {
        return new Parser(slideShowTag());
    }

    public static Tag slideShowTag() {

        Tag tag = new Blueprint.BaseTag("multifigure").root();

        Tag enumerationType = new Tag("enumerationtype").acceptOnlyText();

        // figures accepts both image figures and layered figures under the same name steps, so one
        // multifigure can mix the two.
        Tag layeredFigure = LayeredFigure.tag(false);
        Tag figures = new Tag("figures");
        figures.acceptAttr("fixed");
        figures.acceptOneOrMore("steps", imageFigureTag());
        figures.acceptOneOrMore("steps", layeredFigure);

        tag.acceptOne(Blueprint.caption);
        tag.acceptOne(Blueprint.cite);
        tag.acceptOne(Blueprint.Image.type);
        tag.acceptOne(figures);
        tag.acceptOne(enumerationType);

        return tag;
    }

    public static Parser tocParser() {
        return new Parser(tocTag());
    }

    static Tag tocTag() {
        Tag tag = new Tag("toc").root();

        Tag metadata = new Tag("metadata");
        Tag language = new Tag("language").acceptOnlyText();

        Tag spine = new Tag("spine");
        Tag unit = new Tag("unit");
        Tag chapter = new Tag("chapter");
        Tag exhibit = new Tag("exhibit");
        Tag title = new Tag("title").acceptOnlyText();
        Tag outline = new Tag("outline");

        // Shared attribute list for unit, chapter and exhibit.
        String idAttrs[] = new String[] {"id","designation","enumeration"};

        tag.acceptOne(metadata.acceptOne(language));
        // toc holds one spine of units, each unit holds chapters, and each chapter holds an
        // outline path and exhibits; exhibit lists itself as a repeated child, so exhibits nest to
        // any depth.
        tag.acceptOne(spine.acceptOneOrMore("units", unit
                                               .acceptAttrs(idAttrs).acceptOne(title)
                                               .acceptOneOrMore("chapters", chapter
                                                                               .acceptAttrs(idAttrs)
                                                                               .acceptAttr("thumbnailpath")
                                                                               .acceptOne(title)
                                                                               .acceptOne(outline.acceptAttr("path"))
                                                                               .acceptOneOrMore("exhibits", exhibit
                                                                                                                   .acceptAttrs(idAttrs)
                                                                                                                   .acceptOne(title)
                                                                                                                   .acceptOneOrMore("exhibits", exhibit)))));

        return tag;
    }

    public static Parser videoFigureParser() {
        return new Parser(VideoFigure.tag());
    }
}
