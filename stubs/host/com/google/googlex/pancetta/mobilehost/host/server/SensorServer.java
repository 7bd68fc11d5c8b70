// Stands in for the REST server behind com.google.api.services.pancetta.Pancetta: the ten POST
// methods under pancetta/v1/sensor/, answered on 127.0.0.1 from the state this class keeps.
package com.google.googlex.pancetta.mobilehost.host.server;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.GenericData;
import com.google.api.services.pancetta.model.AcceptTosRequest;
import com.google.api.services.pancetta.model.AcceptTosResponse;
import com.google.api.services.pancetta.model.CheckUserAccessRequest;
import com.google.api.services.pancetta.model.CheckUserAccessResponse;
import com.google.api.services.pancetta.model.EncodedStreamTransit;
import com.google.api.services.pancetta.model.EncryptedSensorDataFrameV0;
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
import com.google.api.services.pancetta.model.RegisterMobileHostResponse;
import com.google.api.services.pancetta.model.RegisterUserRequest;
import com.google.api.services.pancetta.model.RegisterUserResponse;
import com.google.api.services.pancetta.model.ResponseHeader;
import com.google.api.services.pancetta.model.SensorDataFramesV0Transit;
import com.google.api.services.pancetta.model.UploadSensorDataFramesV0Request;
import com.google.api.services.pancetta.model.UploadSensorDataFramesV0Response;
import com.google.api.services.pancetta.model.UploadStreamsRequest;
import com.google.api.services.pancetta.model.UploadStreamsResponse;
import com.google.api.services.pancetta.model.UserProfileTransit;
import com.google.api.services.pancetta.model.UserTransit;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamTransit;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Keeps users (known by their bearer token), the terms of service, registrations, uploads, profile
 * weights and a firmware image, and answers the sensor methods from them.
 */
public class SensorServer implements HttpHandler {
  private static final String PATH = "/pancetta/v1/sensor/";
  private static final JsonFactory JSON_FACTORY = new GsonFactory();
  /** Methods a user may call only once registered and with the terms in force accepted. */
  private static final Set<String> REGISTERED_METHODS = ImmutableSet.of("registermobilehost",
      "queryuser", "uploadsensordataframesv0", "uploadstreams", "getfirmware");

  /** A user of the service and everything the server holds for them. */
  public static class User {
    public final String accountName;
    public String accessState;
    public String acceptedTosVersion;
    public boolean registered;
    public final Map<String, MobileHostTransit> mobileHosts = new LinkedHashMap<>();
    public Double weightGrams;
    public Long weightMeasurementTimeMillis;
    public final List<SensorDataFramesV0Transit> frames = new ArrayList<>();
    public final List<StreamTransit> streams = new ArrayList<>();
    private final Set<String> streamIds = new HashSet<>();
    /** The methods this user called, in order. */
    public final List<String> calls = new ArrayList<>();

    User(String accountName, String accessState) {
      this.accountName = accountName;
      this.accessState = accessState;
    }

    boolean isAllowed() {
      return !"USER_ACCESS_STATE_UNKNOWN".equals(accessState)
          && !"USER_ACCESS_STATE_UNAUTHORIZED".equals(accessState);
    }
  }

  private final Map<String, User> usersByToken = new HashMap<>();
  private final Map<String, String> tosDocuments = new HashMap<>();
  private String tosVersion;
  /** Whether users who accepted older terms are refused until they accept the current ones. */
  private boolean tosMandatory;
  private String firmwareVersion;
  private byte[] firmware;
  private HttpServer httpServer;

  /** The state a command-line start serves; the README describes it. */
  public static SensorServer withStartingState() {
    SensorServer server = new SensorServer();
    User participant = server.addUser("participant-token", "participant@example.com", true);
    participant.weightGrams = 70000.0;
    participant.weightMeasurementTimeMillis = 1500000000000L;
    server.addUser("refused-token", "refused@example.com", false);
    server.publishTos("1", "<html><body><h1>Terms of service</h1>"
        + "<p>Your sensor data is uploaded for the study.</p></body></html>", false);
    server.setFirmware("2.0", "firmware image 2.0".getBytes(Charsets.UTF_8));
    return server;
  }

  public synchronized User addUser(String token, String accountName, boolean allowed) {
    User user = new User(accountName,
        allowed ? "USER_ACCESS_STATE_AUTHORIZED" : "USER_ACCESS_STATE_UNAUTHORIZED");
    usersByToken.put(token, user);
    return user;
  }

  public synchronized User getUser(String token) {
    return usersByToken.get(token);
  }

  public synchronized void publishTos(String version, String document, boolean mandatory) {
    tosDocuments.put(version, document);
    tosVersion = version;
    tosMandatory = mandatory;
  }

  public synchronized void setFirmware(String version, byte[] image) {
    firmwareVersion = version;
    firmware = image;
  }

  /** Starts serving on 127.0.0.1; port 0 picks a free port. Returns the root URL to call. */
  public String start(int port) throws IOException {
    httpServer = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    httpServer.createContext(PATH, this);
    httpServer.start();
    return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
  }

  public void stop() {
    httpServer.stop(0);
  }

  @Override
  public synchronized void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestURI().getPath().substring(PATH.length());
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    User user =
        authorization == null ? null : usersByToken.get(authorization.replace("Bearer ", ""));
    int status = 200;
    GenericJson reply;
    try {
      if (user == null) {
        throw new Refusal(401, "unknown or missing bearer token");
      }
      user.calls.add(method);
      InputStream body = exchange.getRequestBody();
      if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
        body = new GZIPInputStream(body);
      }
      reply = answer(method, user, body);
    } catch (Refusal refusal) {
      status = refusal.status;
      reply = new GenericJson().set("error",
          new GenericData().set("code", status).set("message", refusal.getMessage()));
    }
    byte[] bytes = JSON_FACTORY.toByteArray(reply);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  private GenericJson answer(String method, User user, InputStream body)
      throws IOException, Refusal {
    if (!"checkuseraccess".equals(method) && !user.isAllowed()) {
      throw new Refusal(403, "user may not use the service");
    }
    if (REGISTERED_METHODS.contains(method)) {
      if (!user.registered) {
        throw new Refusal(403, "user is not registered");
      }
      if (user.acceptedTosVersion == null
          || (tosMandatory && !tosVersion.equals(user.acceptedTosVersion))) {
        throw new Refusal(412, "terms of service " + tosVersion + " not accepted");
      }
    }
    switch (method) {
      case "checkuseraccess":
        parse(body, CheckUserAccessRequest.class);
        return new CheckUserAccessResponse()
            .set("userAccessState", user.accessState)
            .set("newTosVersion", newerTosVersion(user))
            .set("responseHeader", responseHeader(user));
      case "gettos": {
        GetTosRequest request = parse(body, GetTosRequest.class);
        String version =
            request.get("version") == null ? tosVersion : (String) request.get("version");
        if (!tosDocuments.containsKey(version)) {
          throw new Refusal(404, "no terms of service " + version);
        }
        return new GetTosResponse()
            .set("version", version)
            .set("document", tosDocuments.get(version));
      }
      case "accepttos": {
        AcceptTosRequest request = parse(body, AcceptTosRequest.class);
        String version = (String) request.get("version");
        if (!tosDocuments.containsKey(version)) {
          throw new Refusal(400, "no terms of service " + version);
        }
        if (Boolean.TRUE.equals(request.get("isAccepted"))) {
          user.acceptedTosVersion = version;
        }
        return new AcceptTosResponse();
      }
      case "registeruser":
        parse(body, RegisterUserRequest.class);
        user.registered = true;
        return new RegisterUserResponse();
      case "registermobilehost": {
        MobileHostTransit mobileHost = (MobileHostTransit)
            parse(body, RegisterMobileHostRequest.class).get("mobileHostTransit");
        user.mobileHosts.put(mobileHost.getMobileHostId(), mobileHost);
        return new RegisterMobileHostResponse();
      }
      case "queryuser":
        parse(body, QueryUserRequest.class);
        return new QueryUserResponse().set("userTransit", new UserTransit().set("userProfile",
            new UserProfileTransit()
                .set("weightGrams", user.weightGrams)
                .set("weightMeasurementTimeMillis", user.weightMeasurementTimeMillis)));
      case "uploadsensordataframesv0": {
        UploadSensorDataFramesV0Request request =
            parse(body, UploadSensorDataFramesV0Request.class);
        @SuppressWarnings("unchecked")
        List<SensorDataFramesV0Transit> frames =
            (List<SensorDataFramesV0Transit>) request.get("sensorDataFramesV0Transits");
        if (frames != null) {
          for (SensorDataFramesV0Transit transit : frames) {
            for (EncryptedSensorDataFrameV0 frame : transit.getEncryptedSensorDataFrames()) {
              if (Strings.isNullOrEmpty((String) frame.get("ciphertext"))) {
                throw new Refusal(400, "empty sensor data frame");
              }
            }
          }
          user.frames.addAll(frames);
        }
        return new UploadSensorDataFramesV0Response();
      }
      case "uploadstreams": {
        UploadStreamsRequest request = parse(body, UploadStreamsRequest.class);
        @SuppressWarnings("unchecked")
        List<EncodedStreamTransit> encodedStreams =
            (List<EncodedStreamTransit>) request.get("encodedStreamTransits");
        for (EncodedStreamTransit encodedStream : encodedStreams) {
          byte[] bytes = Base64.decodeBase64((String) encodedStream.get("streamTransitBytes"));
          StreamTransit stream = MessageNano.mergeFrom(new StreamTransit(), bytes);
          // The app re-posts a batch under the same stream id until it is confirmed: kept once.
          if (user.streamIds.add(stream.streamHeaderTransit.streamId)) {
            user.streams.add(stream);
          }
        }
        return new UploadStreamsResponse();
      }
      case "gettime":
        parse(body, GetTimeRequest.class);
        return new GetTimeResponse().set("responseHeader", responseHeader(user));
      case "getfirmware": {
        GetFirmwareRequest request = parse(body, GetFirmwareRequest.class);
        GetFirmwareResponse response =
            new GetFirmwareResponse().set("responseHeader", responseHeader(user));
        String deviceVersion = (String) field(request,
            "requestHeader", "wearableTransit", "smokyTransit", "firmwareVersion");
        if (firmwareVersion != null && !firmwareVersion.equals(deviceVersion)) {
          response.set("firmwareVersion", firmwareVersion)
              .set("firmware", Base64.encodeBase64String(firmware));
        }
        return response;
      }
      default:
        throw new Refusal(404, "no method " + method);
    }
  }

  /** The current terms version when the user has not accepted it, else null. */
  private String newerTosVersion(User user) {
    return tosVersion.equals(user.acceptedTosVersion) ? null : tosVersion;
  }

  private ResponseHeader responseHeader(User user) {
    return new ResponseHeader().set("newTosAvailable", newerTosVersion(user));
  }

  private static <T> T parse(InputStream body, Class<T> requestClass) throws IOException {
    return JSON_FACTORY.createJsonParser(body, Charsets.UTF_8).parse(requestClass);
  }

  /** Follows the named fields down from {@code json}; null where one is missing. */
  private static Object field(GenericData json, String... names) {
    Object value = json;
    for (String name : names) {
      if (value == null) {
        return null;
      }
      value = ((GenericData) value).get(name);
    }
    return value;
  }

  /** An HTTP error reply. */
  private static class Refusal extends Exception {
    final int status;

    Refusal(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  /** Serves the starting state on the port given as the only argument until killed. */
  public static void main(String[] args) throws IOException {
    System.out.println("Serving at " + withStartingState().start(Integer.parseInt(args[0])));
  }
}
