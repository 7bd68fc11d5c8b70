/*
 * Assembles a ready-to-use PancettaApi for one account from injected transport, JSON, URL, retry
 * and credential collaborators. getPancettaApi builds a Pancetta client with an account-specific
 * request initializer and the current root URL, takes its debug and sensor services, describes the
 * installed app through buildAppTransit, and hands all of it to ApiaryPancettaApi. The result is
 * wrapped in RetryingPancettaApi so callers get retries from the shared RpcRetryer. All
 * collaborators are fixed at construction; only the account, host transit and TOS handler vary per
 * call.
 */
package com.google.googlex.pancetta.mobilehost.core.rpc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.libraries.bluetoothle.annotations.ApplicationContext;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.pancetta.Pancetta;
import com.google.api.services.pancetta.model.AndroidAppTransit;
import com.google.api.services.pancetta.model.AppTransit;
import com.google.api.services.pancetta.model.MobileHostTransit;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

/**
 * Constructs an instance of PancettaApi from configuration items.
 */
public class ApiFactory {
    private final SystemWrapper system;
    private final Context applicationContext;
    private final ApiaryRootUrlProvider apiaryRootUrlProvider;
    private final JsonFactory jsonFactory;
    private final HttpTransport httpTransport;
    private final RpcRetryer rpcRetryer;
    private final HttpRequestInitializerFactory httpRequestInitializerFactory;

    /**
     * Every dependency is required; a null one fails here with NullPointerException rather than
     * later during a request.
     */
    @Inject
    public ApiFactory(SystemWrapper system,
            @ApplicationContext Context applicationContext,
            ApiaryRootUrlProvider apiaryRootUrlProvider,
            JsonFactory jsonFactory,
            HttpTransport httpTransport,
            RpcRetryer rpcRetryer,
            HttpRequestInitializerFactory httpRequestInitializerFactory) {
        this.system = Preconditions.checkNotNull(system);
        this.applicationContext = Preconditions.checkNotNull(applicationContext);
        this.apiaryRootUrlProvider = Preconditions.checkNotNull(apiaryRootUrlProvider);
        this.jsonFactory = Preconditions.checkNotNull(jsonFactory);
        this.httpTransport = Preconditions.checkNotNull(httpTransport);
        this.rpcRetryer = Preconditions.checkNotNull(rpcRetryer);
        this.httpRequestInitializerFactory = Preconditions.checkNotNull(httpRequestInitializerFactory);
    }

    /**
     * Constructs a PancettaApi instance.
     *
     * @param accountName The accountName for credentials.
     * @param mobileHostTransit The mobileHostTransit.
     * @param tosHandler The, nullable, TosHandler.
     */
    public PancettaApi getPancettaApi(
             String accountName,
             MobileHostTransit mobileHostTransit,
             TosHandler tosHandler) {
        Preconditions.checkNotNull(accountName);
        Preconditions.checkNotNull(mobileHostTransit);
        // The initializer is created per call, so each returned API carries credentials for its
        // own account; it can be null, as NullCredentialFactory returns.
        HttpRequestInitializer httpRequestInitializer = httpRequestInitializerFactory
            .createHttpRequestInitializerForAccountName(accountName);

        Pancetta pancetta = new Pancetta.Builder(httpTransport,
                jsonFactory, httpRequestInitializer)
                .setRootUrl(apiaryRootUrlProvider.get())
                .build();

        Pancetta.Debug debugService = pancetta.debug();
        Pancetta.Sensor sensorService = pancetta.sensor();

        // Package data is looked up anew for each API instance and then reused in the header of
        // all of its requests.
        AppTransit appTransit = buildAppTransit();

        PancettaApi api = new ApiaryPancettaApi(
                system, appTransit,
                mobileHostTransit, debugService, sensorService,
                tosHandler);
        // tosHandler is passed through unchecked because it is optional.
        return new RetryingPancettaApi(api, rpcRetryer);
    }

    /**
     * Figures out the package name and version.
     */
    private AppTransit buildAppTransit() {
        String packageName = applicationContext.getPackageName();
        PackageManager packageManager = applicationContext.getPackageManager();
        ApplicationInfo applicationInfo;
        PackageInfo packageInfo;
        try {
            // Flags of 0 ask for the basic records only.
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the app is still described as an Android host, with
            // "unknown" strings and version code -1, so both branches fill in the same fields.
            return new AppTransit()
                .setType("MOBILE_HOST_TYPE_ANDROID")
                .setAndroidAppTransit(new AndroidAppTransit()
                .setName("unknown")
                .setLabel("unknown")
                .setVersionCode(-1)
                .setVersionName("unknown"));
        }
        // The label is resolved from its resource id rather than read as text, and versionCode
        // gives the integer build number.
        String label = applicationContext.getResources().getString(applicationInfo.labelRes);
        int versionCode = packageInfo.versionCode;
        String versionName = packageInfo.versionName;

        return new AppTransit()
            .setType("MOBILE_HOST_TYPE_ANDROID")
            .setAndroidAppTransit(new AndroidAppTransit()
            .setName(packageName)
            .setLabel(label)
            .setVersionCode(versionCode)
            .setVersionName(versionName));
    }
}
