/*
 * Delivers messages to receivers registered with filters. send asks the strategy to match the
 * message against every registration while holding the lock, then calls the matching receivers on
 * the sender's thread in registration order. setStrategy must be called before the first send,
 * because send calls the strategy without a null check.
 */
package com.commonsware.cwac.bus;

import java.util.ArrayList;
import java.util.List;

/**
 * Small message bus: receivers register with a filter, and each message sent is delivered, on the
 * sender's thread, to every receiver whose filter the strategy matches against the message.
 */
public abstract class AbstractBus<M, F, S extends AbstractBus.Strategy> {
  public interface Receiver<M> {
    void onReceive(M message);
  }

  public interface Strategy {
    boolean isMatch(Object message, Object filter);
  }

  /**
   * Guarded by its own monitor. A receiver registered twice gets each matching message twice.
   */
  private final List<Registration> registrations = new ArrayList<Registration>();
  private S strategy = null;

  protected void setStrategy(S strategy) {
    this.strategy = strategy;
  }

  public void register(F filter, Receiver<M> receiver) {
    synchronized (registrations) {
      registrations.add(new Registration(filter, receiver));
    }
  }

  public void send(M message) {
    List<Registration> matches = new ArrayList<Registration>();

    synchronized (registrations) {
      for (Registration registration : registrations) {
        if (strategy.isMatch(message, registration.filter)) {
          matches.add(registration);
        }
      }
    }

    // Delivered outside the lock, so a receiver may register from onReceive.
    for (Registration registration : matches) {
      registration.receiver.onReceive(message);
    }
  }

  /**
   * Pairs one filter with its receiver. Entries are only ever added, and their fields never
   * change.
   */
  private class Registration {
    final F filter;
    final Receiver<M> receiver;

    Registration(F filter, Receiver<M> receiver) {
      this.filter = filter;
      this.receiver = receiver;
    }
  }
}
