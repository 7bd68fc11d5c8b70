package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import com.google.common.base.Supplier;

import javax.inject.Inject;

/**
 * Factory to select only Capicola Bluetooth devices for use in {@link SetupPairFragment}
 */
public class SetupPairFragmentCapicolaSelectorFactory implements Supplier<SetupPairFragment.Selector> {
  private final SetupPairFragment.Selector selector;

  /**
   * Builds a single selector up front; get returns that same instance every time.
   */
  @Inject public SetupPairFragmentCapicolaSelectorFactory() {
    selector = new SetupPairCapicolaSelector();
  }

  @Override public SetupPairFragment.Selector get() {
    return selector;
  }
}
