/*
 * Bus for thumbnail requests whose strategy matches a request to a filter when the filter string
 * equals the request's owner. newRequest stamps that owner, and a null key or null request never
 * matches.
 */
package com.commonsware.cwac.thumbnail;

import com.commonsware.cwac.bus.AbstractBus;

public class ThumbnailBus extends AbstractBus<ThumbnailRequest, String, ThumbnailBus.KeyMatchStrategy> {
  public ThumbnailBus() {
    super();

    setStrategy(new KeyMatchStrategy());
  }

  public ThumbnailRequest newRequest(String owner) {
    return (new ThumbnailRequest(owner));
  }

  class KeyMatchStrategy implements AbstractBus.Strategy {
    @Override
    public boolean isMatch(Object message, Object filter) {
      return (matches((ThumbnailRequest) message, (String) filter));
    }

    public boolean matches(ThumbnailRequest request, String key) {
      return (key != null && request != null && key.equals(request.getOwner()));
    }
  }
}
