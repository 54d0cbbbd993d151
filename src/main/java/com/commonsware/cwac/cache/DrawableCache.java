/*
 * Adds an optional disk layer to the memory cache, storing drawables in files named by the MD5 hex
 * of their key, and announces each ready image by sending the caller's model object on a bus. load
 * picks the cheapest source. A memory hit sends the model at once, and a disk hit decodes the file
 * in a DiskLoadTask. A miss downloads the URL in a DownloadTask, which caches the bytes in memory
 * and, when a directory exists, writes them to disk.
 */
package com.commonsware.cwac.cache;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.task.AsyncTaskEx;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

public class DrawableCache<B extends AbstractBus, M> extends
    BaseCache<String, Drawable> {
  private B bus = null;

  public DrawableCache(File directory, ExpiryCheck check, int maxSize, B bus) {
    super(directory, check, maxSize);
    this.bus = bus;
  }

  static public File fileFor(File directory, String key) throws Exception {
    return (new File(directory, hash(key)));
  }

  protected static String hash(String key) throws Exception {
    MessageDigest digest = MessageDigest.getInstance("MD5");
    digest.update(key.getBytes());

    byte[] md5 = digest.digest();
    StringBuffer result = new StringBuffer();

    for (int i = 0; i < md5.length; i++) {
      // Masks the signed byte to 0..255 before hex formatting, so a byte of -1 yields ff rather
      // than the sign-extended ffffffff.
      result.append(Integer.toHexString(0xFF & md5[i]));
    }

    return (result.toString());
  }

  // 2: cached on disk only
  @Override
  public int checkStatus(String key) {
    int rc = super.checkStatus(key);

    // A memory miss becomes 2 only if a directory is configured and the hashed file exists. Any
    // failure while hashing leaves the result at 3.
    if (rc == 3 && getDirectory() != null) {
      try {
        File localFile = getFile(key);

        if (localFile.exists()) {
          rc = 2;
        }
      } catch (Throwable t) {
      }
    }

    return (rc);
  }

  public File getFile(String key) throws Exception {
    // Returns null when there is no directory, and DownloadTask then skips the disk write and
    // caches in memory only.
    return (getDirectory() == null ? null : fileFor(getDirectory(), key));
  }

  public void load(String key, M model) throws Exception {
    int status = checkStatus(key);

    if (status == 3) {
      new DownloadTask().execute(model, key, getFile(key));
    } else if (status == 2) {
      new DiskLoadTask().execute(model, key, getFile(key));
    } else {
      bus.send(model);
    }
  }

  public B getBus() {
    return (bus);
  }

  class DiskLoadTask extends AsyncTaskEx {
    @Override
    protected Object doInBackground(Object... params) {
      return(loadBitmap(params));
    }

    protected Void loadBitmap(Object... params) {
      String url = params[1].toString();
      File localFile = (File) params[2];

      try {
        put(url, new BitmapDrawable(localFile.getAbsolutePath()));

        if (params[0] != null) {
          bus.send(params[0]);
        }
      } catch (Throwable t) {
      }

      return (null);
    }
  }

  class DownloadTask extends AsyncTaskEx {
    @Override
    protected Object doInBackground(Object... params) {
      return(downloadBitmap(params));
    }

    protected Void downloadBitmap(Object... params) {
      String url = params[1].toString();
      File localFile = (File) params[2];

      try {
        InputStream is = new URL(url).openConnection().getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        byte[] buf = new byte[4096];

        while (true) {
          int len = bis.read(buf);

          if (len == -1) {
            break;
          }

          baos.write(buf, 0, len);
        }

        baos.flush();
        baos.close();

        byte[] imageBytes = baos.toByteArray();

        // The drawable enters the cache before the bus message goes out, because the thumbnail
        // receiver looks the image up by url in this cache.
        put(url, new BitmapDrawable(new ByteArrayInputStream(imageBytes)));

        if (params[0] != null) {
          bus.send(params[0]);
        }

        // The disk write comes after notification, so a failure here still leaves the image in
        // memory and already delivered.
        if (localFile != null) {
          FileOutputStream fout = new FileOutputStream(localFile);

          fout.write(imageBytes);
          fout.flush();
          fout.close();
        }

        return (null);
      } catch (Throwable t) {
      }

      return (null);
    }
  }
}
