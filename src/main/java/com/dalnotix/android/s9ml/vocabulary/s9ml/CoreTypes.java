/*
 * Declares shared attribute-name sets and a few central s9ml Tag definitions, each built once
 * during static initialization. Attr holds the string constants and arrays that tag builders pass
 * to acceptAttrs. The frame, transform and camera tags are assembled by private factory methods
 * that chain acceptAttrs and acceptOne on new Tag objects. Each result is exposed as a static
 * final field for other vocabulary classes to reuse.
 */
package com.dalnotix.android.s9ml.vocabulary.s9ml;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.Util;

/**
 * Things that are either used everywhere or central to the model, or both.
 */
public class CoreTypes {

	static final String s9namespace = "http://www.standardnine.com/s9ml"; 
	
	// common s9ml attribute on most elements 
	public static final class Attr {

		public final static String datauuid = "id", alias = "alias", path = "path", thumbnailpath = "thumbnailpath", previewimg = "previewimg", spineheight = "spineheight", sandbox = "sandbox";
		public final static String designation = "designation", pattern = "pattern";
		public final static String enumeration = "enumeration"; 
		
		/** attrs expected on root */ 
		public static final String[] root = {datauuid, alias, designation, enumeration, pattern};
		
		/** attrs expected on just about anything */
		public static final String[] main = {pattern};
		
		// <reading> & <toc/> items that represent pages 
		public final static String[] page =   new String[] { "sourcepage", "startpage" }; 
				
		/**
		 * These arrays are built at class load from the listed names plus Attr.page via
		 * Util.concatAll, so a change to page carries into both reading and heading. Static fields
		 * initialize in text order and these are not compile-time constants, so page must stay
		 * declared above these lines or it would still be null here.
		 */
		public final static String[] reading = Util.concatAll( new String[] { datauuid, pattern, "tags", "subtitle", "auto-begin", "auto-end" }, page ); 
		public final static String[] heading = Util.concatAll( new String[] { datauuid, pattern }, page); 
		
		public final static String[] dimension2d = new String[] { "width", "height" }; 
		public final static String[] location = new String[] { "x", "y", "z" };  // todo: deprecate? 
		
	}

	public static final Tag title = new Titles.TextTag("title");
	
	// the core types 
	
	private static Tag frameTag() { 
		
		return new Tag("frame")
			.acceptAttrs(Attr.location)
			.acceptAttrs(Attr.dimension2d)
		;
	}
	public static final Tag frame = frameTag();
	
	
	private static Tag transformTag(){
		
		return new Tag("transform").acceptAttrs("scale", "roll", "pitch", "yaw");
				
	}	
	public static final Tag transform = transformTag();
	
	
	private static Tag cameraTag() { 
		
		// up, destination and direction are separate child tags that each take only the x, y, z
		// location names. camera registers each of them through acceptOne and also takes its own
		// location.
		Tag up = (new Tag("up")).acceptAttrs(Attr.location);
		Tag destination = (new Tag("destination")).acceptAttrs(Attr.location);
		Tag direction = (new Tag("direction")).acceptAttrs(Attr.location);
		
		return new Tag("camera")
			.acceptAttrs(Attr.location)
			.acceptOne(up)
			.acceptOne(destination)
			.acceptOne(direction);
		
	}
	public static final Tag camera = cameraTag();
	
}
