/*
 * Defines the snippet tag and the child tags it may contain. ContentTag wires a label, a title and
 * named groups of text blocks, images, audio clips, videos, link groups and equations into a tag,
 * and snippet is a single instance of it.
 */
package com.dalnotix.android.s9ml.vocabulary.s9ml;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.html.Common;
import com.dalnotix.android.s9ml.vocabulary.mathml2.MmlMath;

public class Snippet {
	
	// attributes for media styling 
	public static class Attr {
		static final String[] render = new String[] { "height", "width", "scrollable" };
		
		public static final String SCROLLABLE_SCROLLABLE = "scrollable";
		public static final String SCROLLABLE_TRUE = "true";
	}
	
	static Tag imgTag() {
		Tag tag = new Tag("img");
		tag.acceptAttr("id");
		tag.acceptAttrs(Attr.render);
		tag.acceptAttr("alt");
		tag.acceptAttr("src");
		return tag;
	}
	public static final Tag img = imgTag(); 
	
	static Tag linkgroupTag() { 
		
		Tag tag = new Tag("linkgroup");
		tag.acceptAttr("title");
		
		Tag link = new Tag("link");
		link.acceptAttr("title");
		link.acceptAttrs(Common.Attrs.hyperlink);
		
		// The links are registered as a named group, "links", through acceptOneOrMore. Each link
		// takes a title plus the shared hyperlink attribute names.
		tag.acceptOneOrMore("links", link);
		
		return tag;
	}
	public static final Tag linkgroup = linkgroupTag(); 
	
	// basic content model for snippets 
	private static class ContentTag extends Tag { 
		
		public ContentTag(final String name) { 
			
			super(name);
			
			acceptOne(new Tag("label").acceptOnlyText());
			
			acceptOne(new TitleTag("title"));
			
			acceptOneOrMore("textblocks", new Formatting.FormattedTextTag("text"));
			// This uses the img and linkgroup fields, which static initialization sets up before
			// snippet because they are declared above it. Moving snippet above them would pass
			// null here.
			acceptOneOrMore("images", img);
			acceptOneOrMore("audioclips", Media.audio);
			acceptOneOrMore("videos", Media.video);
			acceptOneOrMore("linkgroups", linkgroup);
			
			acceptOneOrMore("equations", MmlMath.qname);
			
		}
		
	}
	
	private static class TitleTag extends Tag { 
		
		public TitleTag(final String name) { 
			super(name);
			acceptXmlAsText();
		}
		
	}

	public static final Tag snippet = new ContentTag("snippet");
	
	
}
