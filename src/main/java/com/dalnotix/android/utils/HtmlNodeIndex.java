/*
 * Decrypts each exhibit of a book's chapter and reads it with a SAX parser. For each element that
 * has an id, it appends one "id,index" line to a file named html-node-indices in the book's
 * folder, and readNodeIndices turns that file back into a map. The writer field is shared:
 * writeNodeIndices opens it before parsing, and IdIndexHandler writes through it during the parse,
 * so the handler only works inside that call.
 */
package com.dalnotix.android.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.drm.DrmFile;
import com.dalnotix.android.content.ContentBundle;
import graph.ArrayWriter;
import graph.GraphNode;
import toc.ChapterData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes the element ids found in a book's HTML exhibits, together with
 * their element index, to an index file and reads that index back.
 */
public class HtmlNodeIndex {

	private final static String logTag = "y";

	private PrintWriter writer;

	private ContentBundle content;

	/**
	 * The index counts only elements that carry an id, in document order, and starts at 0 for each
	 * new handler, so for each exhibit: ids "a" then "b" give the lines "a,0" and "b,1".
	 */
	private class IdIndexHandler extends DefaultHandler {
		private int index = 0;

		public IdIndexHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			String idValue = attributes.getValue("id");
			if (idValue != null) {
				writer.append(idValue + "," + (index++) + "\n");
			}
		}
	}

	public HtmlNodeIndex(ContentBundle content) {
		this.content = content;
	}

	public boolean hasContent(String bookId) {
		File book = content.fileIn(bookId);
		return book.exists();
	}

	/**
	 * Here content is the book's folder, which shadows the bundle field. A null stream writes
	 * nothing and creates no file.
	 */
	private void writeNodeIndices(InputStream in, File content) throws IOException,
			ParserConfigurationException, SAXException {
		if (in == null) {
			return;
		}
		File mappedFile = new File(content, "html-node-indices");
		if (!mappedFile.exists()) {
			mappedFile.createNewFile();
		}
		// Append mode keeps the lines from earlier exhibits and earlier runs in the same file.
		writer = new PrintWriter(new FileWriter(mappedFile, true));
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		DefaultHandler handler = new IdIndexHandler();
		parser.parse(in, handler);
		writer.close();
	}

	/**
	 * Each exhibit is handled on its own: any of the caught exceptions is logged and recorded, and
	 * the loop goes on with the next node.
	 */
	public void indexExhibits(String bookId, String keyId, String key) {
		ChapterData chapterData = content.getBookData();
		ArrayWriter nodes = chapterData.chapterOf(bookId).getNodes();
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		for (int i = 0; i < nodes.size(); i++) {
			GraphNode node = (GraphNode) nodes.getElement(i, GraphNode.class);
			ChapterData.ExhibitRef ref = chapterData.new ExhibitRef(node, bookId);
			String exhibitId = ref.exhibitId;
			try {
				File file = content.fileIn(bookId);
				String uriString = HtmlUtils.getExhibitUriString(file, exhibitId);
				URI exhibitUri = new URI(uriString);
				// Only file URIs are decrypted and indexed; other schemes are skipped without a
				// log entry.
				if (exhibitUri.getScheme().equals("file")) {
					DrmFile exhibitFile = new DrmFile(new File(exhibitUri.getPath()));
					InputStream exhibitStream = HtmlUtils.openDecryptedStream(exhibitFile, keyId,
							key, null);
					writeNodeIndices(exhibitStream, file);
				}
			} catch (IOException e) {
				Log.w(logTag, "Exception reading file for exhibitId = " + exhibitId, e);
				crashlytics.recordException(e);
			} catch (XmlPullParserException e) {
				Log.w(logTag, "Exception parsing HTML for exhibitId = " + exhibitId, e);
				crashlytics.recordException(e);
			} catch (ParserConfigurationException e) {
				Log.w(logTag, "Parser configuration exception for exhibitId = " + exhibitId, e);
				crashlytics.recordException(e);
			} catch (SAXException e) {
				Log.w(logTag, "SAX exception for exhibitId = " + exhibitId, e);
				crashlytics.recordException(e);
			} catch (URISyntaxException e) {
				Log.w(logTag, "URI syntax exception for exhibitId = " + exhibitId, e);
				crashlytics.recordException(e);
			} catch (NullPointerException e) {
				Log.w(logTag, "Null pointer exception for exhibitId = " + exhibitId, e);
				crashlytics.recordException(e);
			}
		}
	}

	/**
	 * Each line splits at its commas into an id and an index. When an id occurs more than once,
	 * the last line wins, because put replaces the earlier value. A missing index file throws
	 * FileNotFoundException.
	 */
	public Map readNodeIndices(String bookId) throws IOException {
		Map nodeIds = new HashMap();
		File file = content.fileIn(bookId);
		File mappedFile = new File(file, "html-node-indices");
		FileReader reader = new FileReader(mappedFile);
		BufferedReader buffReader = new BufferedReader(reader);
		String line;
		while ((line = buffReader.readLine()) != null) {
			CharSequence seq = line;
			String[] nodeId = TextUtils.split(seq.toString(), ",");
			nodeIds.put(nodeId[0], Integer.parseInt(nodeId[1]));
		}
		buffReader.close();
		return nodeIds;
	}
};
