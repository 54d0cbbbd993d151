/*
 * Carries one image load: the owner key fixed at construction, which the bus matches on, plus the
 * target image view and URL that the adapter sets before loading.
 */
package com.commonsware.cwac.thumbnail;

import android.widget.ImageView;

public class ThumbnailRequest {
  private String owner = null;
  private ImageView imageView = null;
  private String url = null;

  public ThumbnailRequest(String owner) {
    super();

    this.owner = owner;
  }

  public String getOwner() {
    return (owner);
  }

  public ImageView getImageView() {
    return (imageView);
  }

  public void setImageView(ImageView imageView) {
    this.imageView = imageView;
  }

  public String getUrl() {
    return (url);
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
