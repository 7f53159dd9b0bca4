/*
 * Holds the in-memory form of an assessment blueprint. An Assessment carries the blueprint fields
 * inherited from Blueprint, an array of result messages and an array of questions, and each
 * question is one of eight Question subclasses. Field names mirror the tag and attribute names
 * declared in the vocabulary Assessment, such as questions, results, choices, regions and
 * annotations. Every Question subclass reports its kind through type(), so code holding a plain
 * Question can switch on the returned constant.
 */
package com.dalnotix.android.s9ml.object;

import com.dalnotix.android.s9ml.ReflectionObjectEmitter;

public class Assessment extends Blueprint {

    public boolean randomorder;
    public Datatype.EnumerationType enumerationtype;
    public ResultMessage[] results;
    /**
     * Tag names and classes are listed in the same order, so each name sits at the same index as
     * its class. A new question kind needs an entry at one position in both arrays, a constant in
     * Question.Type, and a tag in the vocabulary's questions array, which lists the same eight
     * tags.
     */
    @ReflectionObjectEmitter.AllowedTags(allowedTagNames = {
            "truefalse", "multichoice", "multianswer", "orderedchoice", "matching", "imageregion", "imagefillin", "shortanswer"},
            classes = {TrueFalse.class, MultiChoice.class, MultiAnswer.class, OrderedChoice.class, Matching.class, ImageRegion.class, ImageFillIn.class, ShortAnswer.class})
    public Question questions[];

    /**
     * Shared media-plus-text body used for hints, correct and incorrect responses, per-choice
     * feedback and result messages. It matches the children registered by the vocabulary
     * FeedbackTag: text, img, audio and video.
     */
    public static class Feedback {

        public Media.Img img;
        public Media.Audio audio;
        public Media.Video video;
        public String text;

    }

    /**
     * Adds the min and max attributes that the vocabulary accepts on resultmessage. The bounds are
     * plain ints, and nothing in this class relates min to max.
     */
    public static class ResultMessage extends Feedback {

        public int min;
        public int max;

    }

    public static class Answer {

        public String id;
        public String title;

    }

    /**
     * Fields common to every question kind, matching the id and enumerationspan attributes and the
     * question, hint, audio and video children registered by the vocabulary QuestionTag.
     */
    public abstract static class Question {
        public abstract Type type();

        public String id;
        public Media.Img img;
        public Media.Audio audio;
        public Media.Video video;
        public String question;
        public Feedback hint;
        public String enumerationspan;

        /**
         * One constant per concrete subclass, in the same order as the allowed tag names above;
         * each type() override returns exactly one of them.
         */
        public enum Type {
            TRUEFALSE,
            MULTICHOICE,
            MULTIANSWER,
            ORDEREDCHOICE,
            MATCHING,
            IMAGEREGION,
            IMAGEFILLIN,
            SHORTANSWER
        }

    }

    public static class TrueFalse extends Question {

        /**
         * Only true and false tags are allowed here, paired with the two empty subclasses, so the
         * runtime class of each entry tells a true element from a false one.
         */
        @ReflectionObjectEmitter.AllowedTags(allowedTagNames = {"true", "false"}, classes = {Choice.True.class, Choice.False.class})
        public Choice choices[];

        @Override
        public Type type() {
            return Type.TRUEFALSE;
        }

        public static class Choice {

            public String id;
            public boolean correct;
            public Feedback feedback;

            public static class True extends Choice {
            }

            public static class False extends Choice {
            }

        }

    }

    public static class MultiChoice extends Question {

        public boolean randomorder;
        public Choice choices[];

        @Override
        public Type type() {
            return Type.MULTICHOICE;
        }

        public static class Choice {

            public String text;
            public String id;
            public Media.Img img;
            public Feedback feedback;
            public boolean correct;

        }

    }

    public static class MultiAnswer extends Question {

        public boolean randomorder;
        public Choice[] choices;
        public Feedback correct;
        public Feedback incorrect;

        @Override
        public Type type() {
            return Type.MULTIANSWER;
        }

        public static class Choice {

            public String text;
            public String id;
            public Media.Img img;
            public boolean correct;

        }

    }

    public static class OrderedChoice extends Question {

        public Choice[] choices;
        public Feedback correct;
        public Feedback incorrect;

        @Override
        public Type type() {
            return Type.ORDEREDCHOICE;
        }

        public static class Choice {

            public String text;
            public String id;
            public Media.Img img;

        }

    }

    /**
     * Keeps reusable, enumerationtype and enumerationstart on the question itself, although the
     * vocabulary declares them on the options and choices wrapper tags rather than on matching.
     */
    public static class Matching extends Question {

        public boolean randomorder;
        public boolean reusable;
        public Datatype.EnumerationType enumerationtype;
        public int enumerationstart;
        public Feedback correct;
        public Feedback incorrect;
        public Option options[];
        public Choice choices[];

        @Override
        public Type type() {
            return Type.MATCHING;
        }

        public static class Option {

            public String id;
            public String title;

        }

        public static class Choice {

            public String id;
            public String text;
            public Media.Img img;
            /**
             * An int, unlike the string ids used elsewhere; it mirrors the choice tag's options
             * attribute.
             */
            public int options;

        }

    }

    public static class ImageRegion extends Question {

        public Media.Img img;
        public Feedback incorrect;
        public Region regions[];

        @Override
        public Type type() {
            return Type.IMAGEREGION;
        }

        public static class Region {

            public String id;
            public Media.Img img;
            public Feedback feedback;
            public boolean correct;

        }

    }

    public static class ImageFillIn extends Question {

        public Media.Img img;
        public Feedback correct;
        public Feedback incorrect;
        public Annotation annotations[];

        @Override
        public Type type() {
            return Type.IMAGEFILLIN;
        }

        /**
         * Extends Blueprint.Bubble, which is reachable by simple name because Assessment extends
         * Blueprint. Each annotation therefore carries orientation, label, location and
         * destinations in addition to its id and answers.
         */
        public static class Annotation extends Bubble {

            public String id;
            public Answer[] answers;

        }

    }

    public static class ShortAnswer extends Question {

        public Feedback feedback;

        @Override
        public Type type() {
            return Type.SHORTANSWER;
        }

    }

}
