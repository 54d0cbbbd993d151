/*
 * Wraps each adapter set on this list activity in a ThumbnailAdapter that loads images into the
 * views from getViewIds, backed by a memory-only 101-entry drawable cache.
 */
package com.commonsware.cwac.thumbnail;

import android.app.ListActivity;
import android.widget.ListAdapter;

import com.commonsware.cwac.cache.DrawableCache;

public abstract class ThumbnailActivity extends ListActivity {
  private ThumbnailBus bus = new ThumbnailBus();
  private DrawableCache<ThumbnailBus, ThumbnailRequest> cache = new DrawableCache<ThumbnailBus, ThumbnailRequest>(
      null, null, 101, bus);

  @Override
  public void setListAdapter(ListAdapter adapter) {
    super.setListAdapter(new ThumbnailAdapter(this, adapter, cache,
        getViewIds()));
  }

  protected abstract int[] getViewIds();
}
