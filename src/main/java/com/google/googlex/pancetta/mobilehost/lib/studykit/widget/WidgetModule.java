/*
 * Binds the controller interface to NormalDeviceStatusWidgetServiceControllerImpl for Dagger 1.
 * complete = false allows unresolved dependencies, and library = true allows bindings that no
 * listed class uses.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import dagger.Module;
import dagger.Provides;

@Module(
        complete = false,
        library = true,
        injects = {
                NormalDeviceStatusWidgetService.class,
                NormalDeviceStatusWidgetInfoActivity.class
        }
)
public class WidgetModule {
    @Provides
    NormalDeviceStatusWidgetServiceController provideNormalDeviceStatusWidgetServiceController(NormalDeviceStatusWidgetServiceControllerImpl impl) {
        return impl;
    }
}
