package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import com.google.common.base.Supplier;

import javax.inject.Inject;

/**
 * Factory to select all Bluetooth devices for use in {@link SetupPairFragment}
 */
public class SetupPairFragmentAllSelectorFactory implements Supplier<SetupPairFragment.Selector> {
  private final SetupPairFragment.Selector selector;

  /**
   * One selector is created per factory and handed out on every get.
   */
  @Inject public SetupPairFragmentAllSelectorFactory() {
    selector = new SetupPairAllSelector();
  }

  @Override public SetupPairFragment.Selector get() {
    return selector;
  }
}
