package com.dalnotix.android.utils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Container class for cache entries.
 * Auto-creates an entry if it doesn't exist, and sets it up to use the
 * passed in directory as the parent for its file.
 */
public class FileCache
{
	/**
	 * Wrapper for individual file and associated lock.
	 */
	public static class CacheEntry
	{
		private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		private File file;
		private String key;
		public CacheEntry(String key)
		{
			this.key = key;
		}
	}
	
	/**
	 * Entries are never removed, so the map grows with every distinct key.
	 */
	private HashMap entries = new HashMap();
	private File directory;
	private Object lock = new Object();
	
	public FileCache(File directory)
	{
		this.directory = directory;
	}
	
	/**
	 * Locks a cache entry for reading and returns the cached file.
	 */
	public File lockForReading(CacheEntry entry)
	{
		// Each lock must be released by the matching unlock call on the same thread.
		entry.lock.readLock().lock();
		return entry.file;
	}
	
	/**
	 * Locks a cache entry for writing and returns the cached file.
	 */
	public File lockForWriting(CacheEntry entry)
	{
		entry.lock.writeLock().lock();
		return entry.file;
	}

	/**
	 * Gets (and creates if needed) the cache entry for the keyed file.
	 */
	public CacheEntry getEntry(String key)
	{
		// Entries are created under this lock, so each key maps to exactly one entry and all
		// callers share that entry's read/write lock.
		synchronized(lock)
		{
			CacheEntry entry = (CacheEntry) entries.get(key);
			if(entry == null)
			{
				entry = new CacheEntry(key);
				// The key is the file name inside the directory, and the file is set only here.
				entry.file = new File(directory, key);
				entries.put(key, entry);
			}
			return entry;
		}
	}

	/**
	 * Unlocks a cache entry for reading.
	 */
    public void unlockRead(CacheEntry entry)
    {
        entry.lock.readLock().unlock();
    }

	/**
	 * Unlocks a cache entry for writing.
	 */
    public void unlockWrite(CacheEntry entry)
    {
        entry.lock.writeLock().unlock();
    }
}
