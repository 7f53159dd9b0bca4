/*
 * Builds the tag grammar for assessment blueprints as a tree of Tag objects. Static fields hold
 * shared child tags, and private factory methods assemble one tag per question kind. AssessmentTag
 * gathers those kinds under a questions wrapper, beside a result wrapper of resultmessage tags.
 * The first argument given to acceptOneOrMore matches the array field of the same name in
 * object.Assessment. Static fields are set in textual order, so any tag a factory reads must be
 * declared above the field that calls that factory.
 */
package com.dalnotix.android.s9ml.vocabulary.blueprints;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.s9ml.CoreTypes;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Formatting;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Media;

public class Assessment {

    static class Attr {

        static final String randomorder = "randomorder";
        static final String enumerationtype = "enumerationtype";
        static final String enumerationstart = "enumerationstart";
        static final String enumerationspan = "enumerationspan";
        static final String correct = "correct";

    }

    /**
     * Grammar of every feedback-style element: formatted text plus one each of img, audio and
     * video. Only the ident tells correct, incorrect, feedback, hint and resultmessage apart.
     */
    static class FeedbackTag extends Tag {

        FeedbackTag(String ident) {
            super(ident);

            acceptOne(text);
            acceptOne(Media.img);
            acceptOne(Media.audio);
            acceptOne(Media.video);

        }

    }

    /**
     * Order matters here. The FeedbackTag and QuestionTag constructors read text, and the
     * factories read answers, feedback, correct and incorrect, so all of these are assigned before
     * the question tags. If text were moved below correct, the feedback tags would register a null
     * child.
     */
    static final Tag answers = answersTag();
    static final Tag text = new Formatting.FormattedTextTag("text");
    static final Tag correct = new FeedbackTag("correct");
    static final Tag incorrect = new FeedbackTag("incorrect");
    static final Tag feedback = new FeedbackTag("feedback");
    /**
     * trueFalseTag reads Assessment.feedback by its qualified name, which the compiler accepts
     * even as a forward reference. Moving feedback below this line would therefore still compile
     * but pass null.
     */
    static final Tag truefalse = trueFalseTag();
    static final Tag multichoice = multiChoiceTag();
    static final Tag multianswer = multiAnswerTag();
    static final Tag orderedchoice = orderedChoiceTag();
    static final Tag matching = matchingTag();
    static final Tag imageregion = imageRegionTag();
    static final Tag imagefillin = imageFillInTag();
    static final Tag shortanswer = shortAnswerTag();
    /**
     * Built after all eight question tags, so no entry is null. AssessmentTag iterates the array
     * in the same order as the allowed tag names in object.Assessment.
     */
    static Tag questions[] = {
            truefalse,
            multichoice,
            multianswer,
            orderedchoice,
            matching,
            imageregion,
            imagefillin,
            shortanswer,
    };

    /**
     * Returns a new AssessmentTag on each call, so no root instance is shared between callers.
     */
    public static Tag tag() {
        return new AssessmentTag();
    }

    /* questions */

    private static class QuestionTag extends Tag {

        /**
         * Base for all eight kinds. It registers the id and enumerationspan attributes, a question
         * text tag created per instance that itself accepts the shared text tag, a hint feedback
         * tag, and audio and video.
         */
        public QuestionTag(String ident) {
            super(ident);

            acceptAttrs("id");
            acceptAttr(Attr.enumerationspan);

            Tag question = new Formatting.FormattedTextTag("question");
            question.acceptOne(text);
            acceptOne(question);

            acceptOne(new FeedbackTag("hint"));

            acceptOne(Media.audio);
            acceptOne(Media.video);

        }

    }

    /**
     * Adds img to the base. imageregion and imagefillin use the plain QuestionTag and register
     * Media.img themselves, so every kind ends up accepting one image.
     */
    private static class MediaQuestionTag extends QuestionTag {

        public MediaQuestionTag(String ident) {
            super(ident);

            acceptOne(Media.img);

        }

    }

    static class AssessmentTag extends Blueprint.BaseTag {

        private AssessmentTag() {
            super("assessment");

            // The local named questions hides the static array, hence the qualified
            // Assessment.questions in the loop. Every kind is added under the single group name
            // questions.
            Tag questions = new Tag("questions");
            questions.passThrough();
            for (Tag q : Assessment.questions) {
                questions.acceptOneOrMore("questions", q);
            }

            // The wrapper tag is result, while its resultmessage entries are collected under
            // results, the object field name. Each entry is a FeedbackTag with min and max
            // attributes.
            Tag results = new Tag("result").passThrough();
            Tag result = new FeedbackTag("resultmessage");
            result.acceptAttr("min");
            result.acceptAttr("max");
            results.acceptOneOrMore("results", result);

            acceptOne(questions);
            acceptOne(results);

        }

    }

    /**
     * Wrapper of answer elements, each with an id attribute and a title; only the image fill-in
     * annotations use it.
     */
    private static Tag answersTag() {
        Tag answers = new Tag("answers").passThrough();

        Tag answer = new Tag("answer");
        answer.acceptAttr("id");
        answer.acceptOne(CoreTypes.title);

        answers.acceptOneOrMore("answers", answer);

        return answers;
    }

    /**
     * The true and false tags are both added under the group name choices, so a single choices
     * array holds entries of either kind. Each entry carries id, correct and a feedback child.
     */
    private static Tag trueFalseTag() {
        Tag truefalse = new MediaQuestionTag("truefalse");

        Tag choices = new Tag("choices").passThrough();

        Tag trueC = new Tag("true");
        trueC.acceptAttr("id");
        trueC.acceptOne(Assessment.feedback);
        trueC.acceptAttr("correct");
        choices.acceptOneOrMore("choices", trueC);

        Tag falseC = new Tag("false");
        falseC.acceptAttr("id");
        falseC.acceptOne(Assessment.feedback);
        falseC.acceptAttr("correct");
        choices.acceptOneOrMore("choices", falseC);

        truefalse.acceptOne(choices);

        return truefalse;
    }

    private static Tag multiChoiceTag() {
        Tag multichoice = new MediaQuestionTag("multichoice");
        multichoice.acceptAttr("randomorder");

        Tag choices = new Tag("choices").passThrough();

        Tag choice = new Tag("choice");
        choice.acceptAttr("id");
        choice.acceptOne(text);
        choice.acceptOne(Media.img);
        choice.acceptOne(feedback);
        choice.acceptAttr("correct");
        choices.acceptOneOrMore("choices", choice);

        multichoice.acceptOne(choices);

        return multichoice;
    }

    private static Tag multiAnswerTag() {
        Tag multianswer = new MediaQuestionTag("multianswer");
        multianswer.acceptOne(correct);
        multianswer.acceptOne(incorrect);
        multianswer.acceptAttr("randomorder");

        Tag choices = new Tag("choices").passThrough();

        Tag choice = new Tag("choice");
        choice.acceptAttr("id");
        choice.acceptOne(text);
        choice.acceptOne(Media.img);
        choice.acceptAttr("correct");
        choices.acceptOneOrMore("choices", choice);

        multianswer.acceptOne(choices);

        return multianswer;
    }

    private static Tag orderedChoiceTag() {
        Tag orderedchoice = new MediaQuestionTag("orderedchoice");
        orderedchoice.acceptOne(correct);
        orderedchoice.acceptOne(incorrect);

        Tag choices = new Tag("choices").passThrough();

        Tag choice = new Tag("choice");
        choice.acceptAttr("id");
        choice.acceptOne(text);
        choice.acceptOne(Media.img);
        choices.acceptOneOrMore("choices", choice);

        orderedchoice.acceptOne(choices);

        return orderedchoice;
    }

    /**
     * reusable goes on the options wrapper, and enumerationtype and enumerationstart go on the
     * choices wrapper. object.Assessment.Matching keeps all three on the question itself.
     */
    private static Tag matchingTag() {
        Tag matching = new MediaQuestionTag("matching");
        matching.acceptOne(correct);
        matching.acceptOne(incorrect);
        matching.acceptAttr("randomorder");

        Tag options = new Tag("options").passThrough();
        options.acceptAttr("reusable");
        Tag option = new Tag("option");
        option.acceptAttr("id");
        option.acceptOne(CoreTypes.title);
        options.acceptOneOrMore("options", option);
        matching.acceptOne(options);

        Tag choices = new Tag("choices").passThrough();

        Tag choice = new Tag("choice");
        choice.acceptAttr("id");
        choice.acceptOne(text);
        choice.acceptOne(Media.img);
        choice.acceptAttr("options");
        choices.acceptOneOrMore("choices", choice);
        choices.acceptAttr("enumerationtype");
        choices.acceptAttr("enumerationstart");

        matching.acceptOne(choices);

        return matching;
    }

    /**
     * Registers incorrect but not correct; instead, each region carries its own feedback child and
     * correct attribute.
     */
    private static Tag imageRegionTag() {
        Tag imageregion = new QuestionTag("imageregion");
        imageregion.acceptOne(Media.img);
        imageregion.acceptOne(incorrect);

        Tag regions = new Tag("regions").passThrough();

        Tag region = new Tag("region");
        region.acceptAttr("id");
        region.acceptOne(Media.img);
        region.acceptOne(feedback);
        region.acceptAttr("correct");
        regions.acceptOneOrMore("regions", region);

        imageregion.acceptOne(regions);

        return imageregion;
    }

    private static Tag imageFillInTag() {
        Tag imagefillin = new QuestionTag("imagefillin");
        imagefillin.acceptOne(Media.img);
        imagefillin.acceptOne(correct);
        imagefillin.acceptOne(incorrect);

        Tag annotations = new Tag("annotations").passThrough();

        // Builds on BubbleTag, so each annotation also takes orientation, label, location and
        // destinations, matching ImageFillIn.Annotation extending Bubble.
        Tag annotation = new Blueprint.Annotation.BubbleTag("annotation");
        annotation.acceptAttr("id");
        annotation.acceptOne(answers);
        annotations.acceptOneOrMore("annotations", annotation);

        imagefillin.acceptOne(annotations);

        return imagefillin;
    }

    /**
     * Unlike the other kinds, it registers no choices wrapper, only a single feedback child.
     */
    private static Tag shortAnswerTag() {
        Tag shortanswer = new MediaQuestionTag("shortanswer");
        shortanswer.acceptOne(feedback);
        return shortanswer;
    }

}
