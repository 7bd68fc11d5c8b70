package com.google.googlex.pancetta.mobilehost.lib.studykit.licenses;

import dagger.Module;

/** Injects LicensesDetailFragment. */
@Module(library = true, complete = false, injects = LicensesDetailFragment.class)
public class LicensesModule {}
