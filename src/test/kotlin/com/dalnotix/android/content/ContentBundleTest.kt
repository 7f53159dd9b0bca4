/*
 * Writes a small TOC into assets/toc.s9ml under a temporary folder and opens it as a
 * ContentBundle. The calls run in order: ingest, then open, then read bookData, then close. The
 * test then checks what the book data gives back: the locale from the metadata, the first item,
 * the next item after it, lookups by exhibit and chapter id, and what happens for an unknown id.
 */
package com.dalnotix.android.content

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** A downloaded title's TOC is ingested into its content graph and read back for navigation. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContentBundleTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Exhibit ex1a is nested inside ex1 and comes before its sibling ex2. The test expects ex1a to
     * follow ex1, so getNextItem goes into nested exhibits before moving on to siblings.
     */
    private val toc = """<?xml version="1.0" encoding="utf-8"?>
        <toc><metadata><language>fr-CA</language></metadata>
          <spine><unit id="u1" designation="Unit" enumeration="1"><title>Basics</title>
            <chapter id="ch1" designation="Chapter" enumeration="1"><title>Start</title>
              <exhibit id="ex1"><title>Welcome</title><exhibit id="ex1a"><title>Inner</title></exhibit></exhibit>
              <exhibit id="ex2"><title>Next</title></exhibit>
            </chapter></unit></spine></toc>"""

    @Test
    fun ingestedTocLeadsToItsExhibits() {
        val root = folder.newFolder("bh1")
        File(root, "assets").mkdirs()
        File(root, "assets/toc.s9ml").writeText(toc)
        val bundle = ContentBundle(root, "bh1", "Title")
        bundle.ingest()
        bundle.open()
        val book = bundle.bookData
        assertEquals("fr-CA", book.locale.toLanguageTag())
        val first = book.firstItem
        assertEquals("ex1", first.exhibitId)
        assertEquals("ch1", first.chapterId)
        assertEquals("ex1a", book.getNextItem(first).exhibitId)
        assertEquals("Next", book.getItemById("ex2").title)
        assertEquals("Start", book.findChapter("ch1").title)
        // An unknown id gives null from getItemById, but findExhibit throws a ContentException;
        // the test fails if no exception is thrown.
        assertNull(book.getItemById("nowhere"))
        try {
            book.findExhibit("nowhere")
            throw AssertionError("an unknown exhibit must be refused")
        } catch (expected: ContentException) {
        }
        bundle.close()
    }
}
