/*
 * Keeps an in-memory least-recently-used map from keys to values, capped at maxSize entries, which
 * subclasses fill through put and callers read through get. When a directory is given, the
 * constructor also starts a CacheCleaner task that walks the directory tree and deletes each file
 * the supplied ExpiryCheck reports as expired.
 */
package com.commonsware.cwac.cache;

import android.util.Log;

import com.commonsware.cwac.task.AsyncTaskEx;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseCache<K, V> {
  public interface ExpiryCheck {
    boolean isExpired(File file);
  }

  private static String logTag = "CacheBase";
  private File directory = null;
  private int maxSize = 0;
  /**
   * An access-ordered LinkedHashMap: get moves an entry to the end, so removeEldestEntry drops the
   * least recently used one. With maxSize 101, the 102nd distinct put evicts the entry untouched
   * longest.
   */
  private Map<K, V> cache = Collections.synchronizedMap(new LinkedHashMap<K, V>(
      101, 0.75f, true) {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
      return (size() > maxSize);
    }
  });

  public BaseCache(File directory, ExpiryCheck check, int maxSize) {
    super();
    this.directory = directory;
    this.maxSize = maxSize;
    if (directory != null) {
      new CacheCleaner().execute(new ExpiryCheck[] { check });
    }
  }

  public V get(K key) {
    return (cache.get(key));
  }

  // 1: held in memory, 3: not cached
  public int checkStatus(K key) {
    if (cache.containsKey(key)) {
      return (1);
    }
    return (3);
  }

  protected void put(K key, V value) {
    cache.put(key, value);
  }

  protected File getDirectory() {
    return (directory);
  }

  class CacheCleaner extends AsyncTaskEx {
    @Override
    protected Object doInBackground(Object... params) {
      return(doCleanup((ExpiryCheck[])params));
    }
    
    protected Void doCleanup(ExpiryCheck... checks) {
      try {
        cleanDirectory(directory, checks[0]);
      }
      catch (Throwable t) {
        Log.e(logTag, "Exception cleaning cache", t);
      }

      return(null);
    }

    void cleanDirectory(File dir, ExpiryCheck check) {
      if (dir.isDirectory()) {
        String[] children = dir.list();

        // Recurses into each child, so only plain files reach the check and directories themselves
        // are never deleted.
        for (int i = 0; i < children.length; i++) {
          cleanDirectory(new File(dir, children[i]), check);
        }
      } else {
        if (check.isExpired(dir)) {
          dir.delete();
        }
      }
    }
  }
}
