/*
 * Plain data model for a parsed outline: the top-level Outline holds its attributes and an
 * exhibits array, each Exhibit can nest sections and further exhibits, and each Section can nest
 * sections. Exhibit and Section both implement OutlineItem, reporting a type constant, a title and
 * identifiers taken from their fields. A fixed lookup table translates outline exhibit type names
 * into s9ml exhibit type names. Field names line up with the attribute and element names the
 * outline grammar in Parsers accepts.
 */
package com.dalnotix.android.s9ml;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Outline {

	/**
	 * Returned by OutlineItem.getType: Exhibit reports 0 and Section reports 1.
	 */
	public static final int EXHIBIT_TYPE = 0;
	public static final int SECTION_TYPE = 1;

    // outline type to s9ml (exhibit type)
    static final Map<String, String> OUTLINE_EXHIBIT_TYPE_MAP;
    static {
        // Only html is renamed, to reading; each other entry maps a name to itself, and names
        // absent from the map, such as modelfigure, yield null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("html",         "reading"        );
        map.put("imagefigure",  "imagefigure"        );
        map.put("multifigure",  "multifigure"        );
        map.put("layeredfigure", "layeredfigure"     );
        map.put("sliderfigure", "sliderfigure"       );
        map.put("guidedtour",   "guidedtour"         );
        map.put("molecule",     "molecule"           );
        map.put("webfigure",    "webfigure"          );
        map.put("videofigure",  "videofigure"        );
        map.put("audiofigure",  "audiofigure"        );
        map.put("assessment",   "assessment"         );
        // Wrapped as unmodifiable, so the table cannot be changed after class initialization.
        OUTLINE_EXHIBIT_TYPE_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Maps an outline exhibit type (see {@link Exhibit#type}) to the corresponding s9ml
     * exhibit type.
     *
     * @param outlineTypeName outline exhibit type name
     * @return s9ml exhibit type name, or null if the type is not mapped
     */
    public static String getS9mlExhibitType(String outlineTypeName) {
        return OUTLINE_EXHIBIT_TYPE_MAP.get(outlineTypeName);
    }

	public static class Section implements OutlineItem {

        public String href;
        public String exhibitId;
        public String title;
        /**
         * Sections nest recursively, matching the grammar in which a section may contain a further
         * sections list.
         */
        public Section[] sections;
        
		/**
		 * (non-Javadoc)
		 * @see com.dalnotix.android.s9ml.OutlineItem#getType()
		 */
		@Override
		public int getType() {
			return SECTION_TYPE;
		}

		@Override
		public String getTitle(Context context) {
			return title;
		}

		@Override
		public String getExhibitId() {
			return exhibitId;
		}

		@Override
		public String getSectionId() {
			// A section's href serves as its section id, while its exhibit id comes from the
			// separate exhibitId field.
			return href;
		}
		
	}
	
	public static class Exhibit implements OutlineItem {

        public String href;
        public String title;
        public String caption;
        public String designation;
        public String enumeration;
        public String startpage;
        public String endpage;
        public double spineheight;
        public String type;
        public Section[] sections;
        public Exhibit[] exhibits;
        public String thumbnailpath;
        public String duration;
        public int questions;
        
		@Override
		public String getExhibitId() {
			// An exhibit's href doubles as its exhibit id; exhibits have no section id, so
			// getSectionId returns null.
			return href;
		}

		@Override
		public int getType() {
			return EXHIBIT_TYPE;
		}

		@Override
		public String getTitle(Context context) {
			return title;
		}

		@Override
		public String getSectionId() {
			return null;
		}
        
	}

    /**
     * String constants for outline exhibit type names; MODEL_FIGURE is the only one here without
     * an entry in OUTLINE_EXHIBIT_TYPE_MAP.
     */
    public static class ExhibitType {
        public static final String MODEL_FIGURE = "modelfigure";
        public static final String WEB_FIGURE = "webfigure";
        public static final String VIDEO_FIGURE = "videofigure";
        public static final String AUDIO_FIGURE = "audiofigure";
        public static final String HTML = "html";
        public static final String IMAGE_FIGURE = "imagefigure";
        public static final String MULTI_FIGURE = "multifigure";
        public static final String MOLECULE = "molecule";
        public static final String LAYERED_FIGURE = "layeredfigure";
        public static final String GUIDED_TOUR = "guidedtour";
        public static final String SLIDER_FIGURE = "sliderfigure";
        public static final String ASSESSMENT = "assessment";
    }

	/**
	 * Names match the designation, enumeration, href and id attributes and the title and exhibits
	 * elements accepted by the root tag in Parsers.outlineTag.
	 */
	public String designation;
	public String enumeration;
	public String href;
	public String id;
	public Exhibit[] exhibits;
	public String title;

}
