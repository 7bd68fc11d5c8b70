/*
 * Wraps another PancettaApi. Each method logs its name and arguments at verbose level, then wraps
 * the delegate call in an anonymous RpcCallable labelled with that name. It hands the callable to
 * rpcRetryer.doRpcCall and returns whatever that yields. The delegate is only ever reached from
 * inside a callable, so rpcRetryer decides when and how many times it runs. No state is kept
 * between calls beyond the two final collaborators, and any RpcException that leaves
 * rpcRetryer.doRpcCall passes straight to the caller.
 */
package com.google.googlex.pancetta.mobilehost.core.rpc;

import android.util.Pair;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.api.services.pancetta.model.CheckUserAccessResponse;
import com.google.api.services.pancetta.model.EncodedStreamTransit;
import com.google.api.services.pancetta.model.GetTimeResponse;
import com.google.api.services.pancetta.model.GetTosResponse;
import com.google.api.services.pancetta.model.SensorDataFramesV0Transit;
import com.google.api.services.pancetta.model.TimeZoneTransit;
import com.google.api.services.pancetta.model.UserTransit;
import com.google.api.services.pancetta.model.WearableTransit;
import com.google.common.base.Preconditions;

import java.util.List;

public class RetryingPancettaApi implements PancettaApi {

  private static final String TAG = RetryingPancettaApi.class.getSimpleName();

  /**
   * Typed null for the Void callables, since RpcCallable<Void>.doRpcCall must still return a
   * value. The void methods discard whatever rpcRetryer.doRpcCall returns.
   */
  private static final Void VOID = null;

  private final PancettaApi pancettaApi;
  private final RpcRetryer rpcRetryer;

  /**
   * Both collaborators are required, so a null delegate or retryer fails here with
   * NullPointerException rather than on the first RPC.
   */
  public RetryingPancettaApi(PancettaApi pancettaApi, RpcRetryer rpcRetryer) {
    this.pancettaApi = Preconditions.checkNotNull(pancettaApi);
    this.rpcRetryer = Preconditions.checkNotNull(rpcRetryer);
  }

  @Override
  public void sensorRegisterUser() throws RpcException {
    // One local feeds both the log line and the RpcCallable label, which must be non-null, so the
    // two names cannot drift apart.
    final String methodName = "sensorRegisterUser";
    Log.vfmt(TAG, "%s()", methodName);
    rpcRetryer.doRpcCall(new RpcCallable<Void>(methodName) {
      @Override
      public Void doRpcCall() throws RpcException {
        pancettaApi.sensorRegisterUser();
        return VOID;
      }
    });
  }

  @Override
  public GetTosResponse sensorGetTos(final String getTosRequestType, final String specifiedTosVersion)
      throws RpcException {
    final String methodName = "sensorGetTos";
    Log.vfmt(TAG, "%s(): getTosRequestType=%s specifiedTosVersion=[%s]",
        methodName, getTosRequestType, specifiedTosVersion);
    // The parameters are final so the anonymous callable can capture them; every invocation of its
    // doRpcCall reuses these same captured values.
    return rpcRetryer.doRpcCall(new RpcCallable<GetTosResponse>(methodName) {
      @Override
      public GetTosResponse doRpcCall() throws RpcException {
        return pancettaApi.sensorGetTos(getTosRequestType, specifiedTosVersion);
      }
    });
  }

  @Override
  public void sensorAcceptTos(final boolean accepted, final String tosVersion) throws RpcException {
    final String methodName = "sensorAcceptTos";
    // A null tosVersion is logged as [null] and is still passed on to the delegate.
    Log.vfmt(TAG, "%s(): accepted=%s tosVersion=[%s]", methodName, accepted, tosVersion);
    rpcRetryer.doRpcCall(new RpcCallable<Void>(methodName) {
      @Override
      public Void doRpcCall() throws RpcException {
        pancettaApi.sensorAcceptTos(accepted, tosVersion);
        return VOID;
      }
    });
  }

  @Override
  public UserTransit sensorQueryUser() throws RpcException {
    final String methodName = "sensorQueryUser";
    Log.vfmt(TAG, "%s()", methodName);
    return rpcRetryer.doRpcCall(new RpcCallable<UserTransit>(methodName) {
      @Override
      public UserTransit doRpcCall() throws RpcException {
        return pancettaApi.sensorQueryUser();
      }
    });
  }

  @Override
  public void sensorRegisterMobileHost() throws RpcException {
    final String methodName = "sensorRegisterMobileHost";
    Log.vfmt(TAG, "%s()", methodName);
    rpcRetryer.doRpcCall(new RpcCallable<Void>(methodName) {
      @Override
      public Void doRpcCall() throws RpcException {
        pancettaApi.sensorRegisterMobileHost();
        return VOID;
      }
    });
  }

  @Override
  public void sensorUploadSensorDataFramesV0(final WearableTransit wearableTransit,
      final TimeZoneTransit timeZoneTransit, final String streamIdPrefix,
      final List<SensorDataFramesV0Transit> sensorDataFramesV0Transits) throws RpcException {
    final String methodName = "sensorUploadSensorDataFramesV0";
    // sensorDataFramesV0Transits.size() is evaluated for the log before rpcRetryer is reached, so
    // a null list throws NullPointerException here and no RPC is attempted. Only the list size is
    // logged, not its frames, and wearableTransit is not logged at all.
    Log.vfmt(TAG, "%s(): timeZoneTransit=[%s] streamIdPrefix=[%s] "
        + "sensorDataFramesV0Transits.size()=%s",
        methodName, timeZoneTransit, streamIdPrefix, sensorDataFramesV0Transits.size());
    rpcRetryer.doRpcCall(new RpcCallable<Void>(methodName) {
      @Override
      public Void doRpcCall() throws RpcException {
        pancettaApi.sensorUploadSensorDataFramesV0(
            wearableTransit, timeZoneTransit, streamIdPrefix, sensorDataFramesV0Transits);
        return VOID;
      }
    });
  }

  @Override
  public void sensorUploadStreams(final WearableTransit wearableTransit,
      final List<EncodedStreamTransit> streamTransits) throws RpcException {
    final String methodName = "sensorUploadStreams";
    // As above, a null streamTransits fails on size() before any call goes through rpcRetryer.
    Log.vfmt(TAG, "%s(): streamTransits.size()=%s", methodName, streamTransits.size());
    rpcRetryer.doRpcCall(new RpcCallable<Void>(methodName) {
      @Override
      public Void doRpcCall() throws RpcException {
        pancettaApi.sensorUploadStreams(wearableTransit, streamTransits);
        return VOID;
      }
    });
  }

  @Override
  public GetTimeResponse sensorGetServerTime() throws RpcException {
    Log.vfmt(TAG, "sensorGetServerTime()");
    // Here the label is a literal repeated from the log line, not a shared local, so renaming the
    // method means changing both strings.
    return rpcRetryer.doRpcCall(new RpcCallable<GetTimeResponse>("sensorGetServerTime") {
      @Override
      public GetTimeResponse doRpcCall() throws RpcException {
        return pancettaApi.sensorGetServerTime();
      }
    });
  }

  @Override
  public Pair<String, byte[]> sensorGetFirmware(final WearableTransit wearableTransit) throws RpcException {
    Log.vfmt(TAG, "sensorGetFirmware()");
    // The Pair type parameter is spelled out in full because the anonymous class must name its
    // concrete return type.
    return rpcRetryer.doRpcCall(new RpcCallable<Pair<String, byte[]>>("sensorGetFirmware") {
      @Override
      public Pair<String, byte[]> doRpcCall() throws RpcException {
        return pancettaApi.sensorGetFirmware(wearableTransit);
      }
    });
  }

  @Override
  public CheckUserAccessResponse sensorCheckUserAccess() throws RpcException {
    Log.vfmt(TAG, "sensorCheckUserAccess()");
    return rpcRetryer.doRpcCall(new RpcCallable<CheckUserAccessResponse>("sensorCheckUserAccess") {
      @Override
      public CheckUserAccessResponse doRpcCall() throws RpcException {
        return pancettaApi.sensorCheckUserAccess();
      }
    });
  }
}
