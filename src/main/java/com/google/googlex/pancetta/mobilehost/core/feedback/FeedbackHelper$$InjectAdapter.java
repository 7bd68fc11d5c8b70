/*
 * Supplies FeedbackHelper instances to the Dagger object graph. It links no dependencies, so get
 * only calls the no-argument constructor.
 */
package com.google.googlex.pancetta.mobilehost.core.feedback;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FeedbackHelper$$InjectAdapter extends Binding<FeedbackHelper> implements Provider<FeedbackHelper> {

  public FeedbackHelper$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper", "members/com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper", false, FeedbackHelper.class);
  }
  
  @Override
  public FeedbackHelper get() {
    // Each call returns a fresh helper, and nothing is cached here.
    FeedbackHelper result = new FeedbackHelper();
    return result;
  }

}
