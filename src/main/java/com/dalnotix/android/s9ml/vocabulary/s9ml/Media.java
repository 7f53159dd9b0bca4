/*
 * Defines the img, video and audio media tags, each built once by a private factory that creates a
 * Tag and registers its allowed attribute names. img and video also take the width and height
 * names from CoreTypes.Attr.dimension2d.
 */
package com.dalnotix.android.s9ml.vocabulary.s9ml;

import com.dalnotix.android.s9ml.Tag;

/**
 * Things that represent either whole or as fragment of media.
 */
public class Media {

	
	private static Tag imgTag() {
		
		final Tag tag = new Tag("img");

		tag.acceptAttrs("id", "src");
		tag.acceptAttrs(CoreTypes.Attr.dimension2d);

		return tag;

	}
	public static final Tag img = imgTag();
	
	
	private static Tag videoTag() { 
		
		final Tag tag = new Tag("video");
		tag.acceptAttrs("id", "src", "poster");
		tag.acceptAttrs(CoreTypes.Attr.dimension2d);
		return tag;
		
	}
	public static final Tag video = videoTag();
	
	
	private static Tag audioTag() {
		
		final Tag tag = new Tag("audio");

		tag.acceptAttrs("id", "src", "title");

		return tag;
		
	}
	public static final Tag audio = audioTag();

}
