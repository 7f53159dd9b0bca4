package com.dalnotix.s9object;

/** One downloadable part of a bundle (GET /bundleparts/{id}). */
public class BundlePart {
    public String s9id;
    public String chapterId;
    public Long offset;
    public long size;
    public long uncompressedSize;
    public String userBundleKey;
    public String temporaryUrl;
    public String checksum;
}
