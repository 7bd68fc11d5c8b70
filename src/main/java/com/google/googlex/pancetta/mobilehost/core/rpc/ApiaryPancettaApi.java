/*
 * Carries out each PancettaApi call as a blocking request on the sensor service of a Pancetta
 * client. Every method builds its request object, attaches a fresh RequestHeader made from the
 * session's app and host descriptions plus the current clock, runs execute, and turns any
 * IOException into RpcException. The server time, firmware and user access responses are also
 * checked for a pending terms-of-service version, which is handed to the optional TosHandler. All
 * fields are final and set in the constructor, and each call builds its own request, so the object
 * keeps no per-call state.
 */
package com.google.googlex.pancetta.mobilehost.core.rpc;

import android.util.Pair;

import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.api.services.pancetta.Pancetta;
import com.google.api.services.pancetta.model.AcceptTosRequest;
import com.google.api.services.pancetta.model.AppTransit;
import com.google.api.services.pancetta.model.CheckUserAccessRequest;
import com.google.api.services.pancetta.model.CheckUserAccessResponse;
import com.google.api.services.pancetta.model.EncodedStreamTransit;
import com.google.api.services.pancetta.model.GetFirmwareRequest;
import com.google.api.services.pancetta.model.GetFirmwareResponse;
import com.google.api.services.pancetta.model.GetTimeRequest;
import com.google.api.services.pancetta.model.GetTimeResponse;
import com.google.api.services.pancetta.model.GetTosRequest;
import com.google.api.services.pancetta.model.GetTosResponse;
import com.google.api.services.pancetta.model.MobileHostTransit;
import com.google.api.services.pancetta.model.QueryUserRequest;
import com.google.api.services.pancetta.model.QueryUserResponse;
import com.google.api.services.pancetta.model.RegisterMobileHostRequest;
import com.google.api.services.pancetta.model.RegisterUserRequest;
import com.google.api.services.pancetta.model.RequestHeader;
import com.google.api.services.pancetta.model.ResponseHeader;
import com.google.api.services.pancetta.model.SensorDataFramesV0Transit;
import com.google.api.services.pancetta.model.TimeZoneTransit;
import com.google.api.services.pancetta.model.UploadSensorDataFramesV0Request;
import com.google.api.services.pancetta.model.UploadStreamsRequest;
import com.google.api.services.pancetta.model.UserTransit;
import com.google.api.services.pancetta.model.WearableTransit;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.List;

/**
 * PancettaApi backend.
 */
class ApiaryPancettaApi implements PancettaApi {
    /**
     * Source of the host clock stamped into every request header.
     */
    private final SystemWrapper system;

    // Created once per session and reused in all requests.
    private final AppTransit appTransit;

    // Doesn't change per session.
    private final MobileHostTransit mobileHostTransit;

    private final Pancetta.Debug debugService;

    /**
     * Every RPC in this class goes through this sensor resource.
     */
    private final Pancetta.Sensor sensorService;

    // May be null.
    private final TosHandler tosHandler;

    /**
     * All collaborators except tosHandler are required; a null tosHandler simply turns off the
     * terms-of-service notifications.
     */
    ApiaryPancettaApi(
            SystemWrapper system,
            AppTransit appTransit,
            MobileHostTransit mobileHostTransit,
            Pancetta.Debug debugService,
            Pancetta.Sensor sensorService,
            TosHandler tosHandler) {
        this.system = Preconditions.checkNotNull(system);
        this.appTransit = Preconditions.checkNotNull(appTransit);
        this.mobileHostTransit = Preconditions.checkNotNull(mobileHostTransit);
        this.debugService = Preconditions.checkNotNull(debugService);
        this.sensorService = Preconditions.checkNotNull(sensorService);
        this.tosHandler = tosHandler;
    }

    @Override
    public void sensorRegisterUser() throws RpcException {
        RegisterUserRequest request = new RegisterUserRequest()
            .setRequestHeader(createRequestHeader());
        // execute blocks until the server answers; the response body is not used here.
        try {
            Pancetta.Sensor.Registeruser googlexRpc = sensorService.registeruser(request);
            googlexRpc.execute();
        } catch (IOException e) {
            // Every IOException, including HTTP error responses raised by the client library,
            // leaves as an RpcException built by causedBy.
            throw RpcException.causedBy(e);
        }
    }

    @Override
    public GetTosResponse sensorGetTos(String getTosRequestType, String specifiedTosVersion)
            throws RpcException {
        // Type and version are sent as given without checks here, and the parsed response is
        // returned whole.
        GetTosRequest getTosRequest = new GetTosRequest()
            .setRequestHeader(createRequestHeader())
            .setType(getTosRequestType)
            .setVersion(specifiedTosVersion);
        try {
            Pancetta.Sensor.Gettos googlexRpc = sensorService.gettos(getTosRequest);
            return googlexRpc.execute();
        } catch (IOException e) {
            throw RpcException.causedBy(e);
        }
    }

    @Override
    public void sensorAcceptTos(boolean accepted, String tosVersion) throws RpcException {
        // An empty or null version is rejected before any network work, with
        // IllegalArgumentException rather than RpcException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(tosVersion),
                "null or empty tosVersion");
        AcceptTosRequest acceptTosRequest = new AcceptTosRequest()
            .setRequestHeader(createRequestHeader())
            .setIsAccepted(accepted)
            .setVersion(tosVersion);
        try {
            Pancetta.Sensor.Accepttos googlexRpc = sensorService.accepttos(acceptTosRequest);
            googlexRpc.execute();
        } catch (IOException e) {
            throw RpcException.causedBy(e);
        }
    }

    @Override
    public UserTransit sensorQueryUser() throws RpcException {
        QueryUserRequest request = new QueryUserRequest()
            .setRequestHeader(createRequestHeader());
        try {
            Pancetta.Sensor.Queryuser googlexRpc = sensorService.queryuser(request);
            QueryUserResponse response = googlexRpc.execute();
            // Only the user record is returned; the rest of the response is dropped.
            return response.getUserTransit();
        } catch (IOException e) {
            throw RpcException.causedBy(e);
        }
    }

    @Override
    public void sensorRegisterMobileHost() throws RpcException {
        RegisterMobileHostRequest request = new RegisterMobileHostRequest()
            .setRequestHeader(createRequestHeader())
            .setMobileHostTransit(mobileHostTransit);
        try {
            Pancetta.Sensor.Registermobilehost googlexRpc = sensorService.registermobilehost(request);
            googlexRpc.execute();
        } catch (IOException e) {
            throw RpcException.causedBy(e);
        }
    }

    @Override
    public void sensorUploadSensorDataFramesV0(WearableTransit wearableTransit,
            TimeZoneTransit timeZoneTransit,
            String streamIdPrefix,
            List<SensorDataFramesV0Transit> sensorDataFramesV0Transits)
            throws RpcException {
        // All four inputs are checked before the request is built, so bad arguments fail with
        // NullPointerException or IllegalArgumentException and no call is made; an empty frame
        // list passes the check.
        Preconditions.checkNotNull(wearableTransit);
        Preconditions.checkNotNull(timeZoneTransit);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(streamIdPrefix));
        Preconditions.checkNotNull(sensorDataFramesV0Transits);
        UploadSensorDataFramesV0Request request = new UploadSensorDataFramesV0Request()
            .setRequestHeader(createRequestHeader(wearableTransit))
            .setTimeZoneTransit(timeZoneTransit)
            .setStreamIdPrefix(streamIdPrefix)
            .setSensorDataFramesV0Transits(sensorDataFramesV0Transits);
        try {
            Pancetta.Sensor.Uploadsensordataframesv0 googlexRpc = sensorService.uploadsensordataframesv0(request);
            googlexRpc.execute();
        } catch (IOException e) {
            throw RpcException.causedBy(e);
        }
    }

    @Override
    public void sensorUploadStreams(WearableTransit wearableTransit,
            List<EncodedStreamTransit> streamTransits) throws RpcException {
        // Only the stream list is checked here; the wearable goes straight into the header as
        // given.
        Preconditions.checkNotNull(streamTransits);
        UploadStreamsRequest request = new UploadStreamsRequest()
            .setRequestHeader(createRequestHeader(wearableTransit))
            .setEncodedStreamTransits(streamTransits);
        try {
            Pancetta.Sensor.Uploadstreams googlexRpc = sensorService.uploadstreams(request);
            googlexRpc.execute();
        } catch (IOException e) {
            throw RpcException.causedBy(e);
        }
    }

    @Override
    public GetTimeResponse sensorGetServerTime() throws RpcException {
        GetTimeRequest request = new GetTimeRequest().setRequestHeader(createRequestHeader());
        try {
            Pancetta.Sensor.Gettime googlexRpc = sensorService.gettime(request);
            GetTimeResponse response = googlexRpc.execute();
            // The TOS check runs only after a successful response; any RpcException it throws
            // propagates out of the try, because only IOException is caught.
            handleNotYetMandatoryTermsOfServiceUpdate(response.getResponseHeader());
            return response;
        } catch (IOException e) {
            throw RpcException.causedBy(e);
        }
    }

    @Override
    public Pair<String, byte[]> sensorGetFirmware(WearableTransit wearableTransit)
            throws RpcException {
        // Here the wearable is attached inline, with the same effect as the one-argument header
        // helper.
        GetFirmwareRequest request = new GetFirmwareRequest()
            .setRequestHeader(
                    createRequestHeader().setWearableTransit(wearableTransit));
        try {
            Pancetta.Sensor.Getfirmware googlexRpc = sensorService.getfirmware(request);
            GetFirmwareResponse response = googlexRpc.execute();
            handleNotYetMandatoryTermsOfServiceUpdate(response.getResponseHeader());
            // A response without a firmware version yields null instead of a Pair; otherwise the
            // Pair holds the version string first and the bytes from decodeFirmware second.
            return response.getFirmwareVersion() == null ? null
                    : Pair.create(response.getFirmwareVersion(), response.decodeFirmware());
        } catch (IOException e) {
            throw RpcException.causedBy(e);
        }
    }

    @Override
    public CheckUserAccessResponse sensorCheckUserAccess() throws RpcException {
        CheckUserAccessRequest request = new CheckUserAccessRequest()
            .setRequestHeader(createRequestHeader());
        try {
            Pancetta.Sensor.Checkuseraccess googlexRpc = sensorService.checkuseraccess(request);
            CheckUserAccessResponse response = googlexRpc.execute();
            handleNotYetMandatoryTermsOfServiceUpdate(response.getResponseHeader());
            return response;
        } catch (IOException e) {
            throw RpcException.causedBy(e);
        }
    }

    private RequestHeader createRequestHeader() {
        // The clock is read while the request is built, so each call, including each repeated one,
        // carries its own timestamp.
        long currentTimeMillis = system.currentTimeMillis();
        // The mobile host id is copied out of the host transit into its own field, in addition to
        // sending the whole transit.
        return new RequestHeader()
                .setMobileHostId(mobileHostTransit.getMobileHostId())
                .setMobileHostClockMillis(currentTimeMillis)
                .setAppTransit(appTransit)
                .setMobileHostTransit(mobileHostTransit);
    }

    private RequestHeader createRequestHeader(WearableTransit wearableTransit) {
        // The wearable is set on a freshly built base header, so headers made for other calls
        // never carry it.
        return createRequestHeader().setWearableTransit(wearableTransit);
    }

    /**
     * Reports the newTosAvailable value from a response header to the handler.
     */
    private void handleNotYetMandatoryTermsOfServiceUpdate(
            ResponseHeader header) throws RpcException {
        // Nothing happens when there is no handler or the response lacks a header.
        if (tosHandler != null && header != null) {
            String newTos = header.getNewTosAvailable();
            // The handler is called even when the header reports no new version, so it receives
            // null in that case and must tolerate it.
            tosHandler.onNewTosAvailable(newTos);
        }
    }
}
