/*
 * Stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner), which the package registry here
 * does not serve. Written from the app's call sites only.
 */
package com.bigkoo.convenientbanner.holder;

/**
 * Supplies the {@link Holder} for a banner page. A single-method interface, so Kotlin callers can
 * pass a lambda such as {@code { holderView }}.
 */
public interface CBViewHolderCreator {
    Holder createHolder();
}
