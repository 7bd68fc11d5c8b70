package com.google.api.services.pancetta;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;
import com.google.api.services.pancetta.model.AcceptTosRequest;
import com.google.api.services.pancetta.model.AcceptTosResponse;
import com.google.api.services.pancetta.model.CheckUserAccessRequest;
import com.google.api.services.pancetta.model.CheckUserAccessResponse;
import com.google.api.services.pancetta.model.GetFirmwareRequest;
import com.google.api.services.pancetta.model.GetFirmwareResponse;
import com.google.api.services.pancetta.model.GetTimeRequest;
import com.google.api.services.pancetta.model.GetTimeResponse;
import com.google.api.services.pancetta.model.GetTosRequest;
import com.google.api.services.pancetta.model.GetTosResponse;
import com.google.api.services.pancetta.model.QueryUserRequest;
import com.google.api.services.pancetta.model.QueryUserResponse;
import com.google.api.services.pancetta.model.RegisterMobileHostRequest;
import com.google.api.services.pancetta.model.RegisterMobileHostResponse;
import com.google.api.services.pancetta.model.RegisterUserRequest;
import com.google.api.services.pancetta.model.RegisterUserResponse;
import com.google.api.services.pancetta.model.UploadSensorDataFramesV0Request;
import com.google.api.services.pancetta.model.UploadSensorDataFramesV0Response;
import com.google.api.services.pancetta.model.UploadStreamsRequest;
import com.google.api.services.pancetta.model.UploadStreamsResponse;

import java.io.IOException;

/**
 * Service definition for Pancetta.
 *
 * <p>
 * Instances are created through its {@link Builder}.
 * </p>
 */
public class Pancetta extends AbstractGoogleJsonClient {

  static {
    // Runs once when the class loads; an older or different major client library version fails
    // here with IllegalStateException, before any request is built.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION.intValue() == 1 && GoogleUtils.MINOR_VERSION.intValue() >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.20.0-SNAPSHOT of the Pancetta Drip API library.", GoogleUtils.VERSION);
  }

  /** @param builder builder */
  Pancetta(Builder builder) {
    // The builder supplies the transport, JSON factory, root URL and service path used by every
    // request.
    super(builder);
  }

  /**
   * Every request factory below passes its new request through here before returning it, so
   * per-request setup added here applies to all methods.
   */
  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * An accessor for the "debug" collection.
   *
   * @return the resource collection
   */
  public Debug debug() {
    // A new, stateless accessor each call; it holds no methods yet.
    return new Debug();
  }

  /**
   * The "debug" collection of methods.
   */
  public class Debug {
  }

  /**
   * An accessor for creating requests from the Sensor collection.
   *
   * @return the resource collection
   */
  public Sensor sensor() {
    // A new accessor each call; the requests it creates are bound to this client instance.
    return new Sensor();
  }

  /**
   * The "sensor" collection of methods.
   */
  public class Sensor {

    /**
     * Accept ToS.
     *
     * Create a request for the method "sensor.accepttos".
     *
     * This request holds the parameters needed by the pancetta server. After setting any optional
     * parameters, call the {@link Accepttos#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.google.api.services.pancetta.model.AcceptTosRequest}
     * @return the request
     */
    public Accepttos accepttos(AcceptTosRequest content) throws IOException {
      // Built first and then initialized, so client-wide setup applies before the caller sets any
      // optional parameter.
      Accepttos result = new Accepttos(content);
      initialize(result);
      return result;
    }

    /**
     * Sends POST to "sensor/accepttos" relative to the root URL and service path, and parses the
     * JSON reply into AcceptTosResponse.
     */
    public class Accepttos extends PancettaRequest<AcceptTosResponse> {

      private static final String REST_PATH = "sensor/accepttos";

      /**
       * Accept ToS.
       *
       * Create a request for the method "sensor.accepttos".
       *
       * @param content the {@link com.google.api.services.pancetta.model.AcceptTosRequest}
       */
      protected Accepttos(AcceptTosRequest content) {
        // The response class passed here decides what execute() parses the reply into; "alt" set
        // to "json" asks the server for a JSON body.
        super(Pancetta.this, "POST", REST_PATH, content, AcceptTosResponse.class);
        set("alt", "json");
      }

      @Override
      public Accepttos set(String parameterName, Object value) {
        // Narrows the return type so chained set calls keep the Accepttos type.
        return (Accepttos) super.set(parameterName, value);
      }
    }

    /**
     * Check user access.
     *
     * Create a request for the method "sensor.checkuseraccess".
     *
     * This request holds the parameters needed by the pancetta server. After setting any optional
     * parameters, call the {@link Checkuseraccess#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.google.api.services.pancetta.model.CheckUserAccessRequest}
     * @return the request
     */
    public Checkuseraccess checkuseraccess(CheckUserAccessRequest content) throws IOException {
      // Initialized before return, as with every method of this collection.
      Checkuseraccess result = new Checkuseraccess(content);
      initialize(result);
      return result;
    }

    /**
     * Sends POST to "sensor/checkuseraccess" and parses the reply into CheckUserAccessResponse.
     */
    public class Checkuseraccess extends PancettaRequest<CheckUserAccessResponse> {

      private static final String REST_PATH = "sensor/checkuseraccess";

      /**
       * Check user access.
       *
       * Create a request for the method "sensor.checkuseraccess".
       *
       * @param content the {@link com.google.api.services.pancetta.model.CheckUserAccessRequest}
       */
      protected Checkuseraccess(CheckUserAccessRequest content) {
        // The JSON content is the request body; "alt" set to "json" is added as a query parameter.
        super(Pancetta.this, "POST", REST_PATH, content, CheckUserAccessResponse.class);
        set("alt", "json");
      }

      @Override
      public Checkuseraccess set(String parameterName, Object value) {
        // Narrowing override kept so chained calls stay typed.
        return (Checkuseraccess) super.set(parameterName, value);
      }
    }

    /**
     * Get firmware.
     *
     * Create a request for the method "sensor.getfirmware".
     *
     * This request holds the parameters needed by the pancetta server. After setting any optional
     * parameters, call the {@link Getfirmware#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.google.api.services.pancetta.model.GetFirmwareRequest}
     * @return the request
     */
    public Getfirmware getfirmware(GetFirmwareRequest content) throws IOException {
      // Initialized before return so client-wide setup applies to this request.
      Getfirmware result = new Getfirmware(content);
      initialize(result);
      return result;
    }

    /**
     * Sends POST to "sensor/getfirmware"; the firmware image comes back Base64 encoded inside
     * GetFirmwareResponse.
     */
    public class Getfirmware extends PancettaRequest<GetFirmwareResponse> {

      private static final String REST_PATH = "sensor/getfirmware";

      /**
       * Get firmware.
       *
       * Create a request for the method "sensor.getfirmware".
       *
       * @param content the {@link com.google.api.services.pancetta.model.GetFirmwareRequest}
       */
      protected Getfirmware(GetFirmwareRequest content) {
        // The response class must match what the server returns, or parsing of the reply goes
        // wrong.
        super(Pancetta.this, "POST", REST_PATH, content, GetFirmwareResponse.class);
        set("alt", "json");
      }

      @Override
      public Getfirmware set(String parameterName, Object value) {
        // Narrowing override kept so chained calls stay typed.
        return (Getfirmware) super.set(parameterName, value);
      }
    }

    /**
     * Get time.
     *
     * Create a request for the method "sensor.gettime".
     *
     * This request holds the parameters needed by the pancetta server. After setting any optional
     * parameters, call the {@link Gettime#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.google.api.services.pancetta.model.GetTimeRequest}
     * @return the request
     */
    public Gettime gettime(GetTimeRequest content) throws IOException {
      // Initialized before return so client-wide setup applies to this request.
      Gettime result = new Gettime(content);
      initialize(result);
      return result;
    }

    /**
     * Sends POST to "sensor/gettime" and parses the reply into GetTimeResponse.
     */
    public class Gettime extends PancettaRequest<GetTimeResponse> {

      private static final String REST_PATH = "sensor/gettime";

      /**
       * Get time.
       *
       * Create a request for the method "sensor.gettime".
       *
       * @param content the {@link com.google.api.services.pancetta.model.GetTimeRequest}
       */
      protected Gettime(GetTimeRequest content) {
        // POST with a JSON body, even though this only reads data.
        super(Pancetta.this, "POST", REST_PATH, content, GetTimeResponse.class);
        set("alt", "json");
      }

      @Override
      public Gettime set(String parameterName, Object value) {
        // Narrowing override kept so chained calls stay typed.
        return (Gettime) super.set(parameterName, value);
      }
    }

    /**
     * Get ToS.
     *
     * Create a request for the method "sensor.gettos".
     *
     * This request holds the parameters needed by the pancetta server. After setting any optional
     * parameters, call the {@link Gettos#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.google.api.services.pancetta.model.GetTosRequest}
     * @return the request
     */
    public Gettos gettos(GetTosRequest content) throws IOException {
      // Initialized before return so client-wide setup applies to this request.
      Gettos result = new Gettos(content);
      initialize(result);
      return result;
    }

    /**
     * Sends POST to "sensor/gettos" and parses the reply into GetTosResponse.
     */
    public class Gettos extends PancettaRequest<GetTosResponse> {

      private static final String REST_PATH = "sensor/gettos";

      /**
       * Get ToS.
       *
       * Create a request for the method "sensor.gettos".
       *
       * @param content the {@link com.google.api.services.pancetta.model.GetTosRequest}
       */
      protected Gettos(GetTosRequest content) {
        // The response type must match the server's reply for parsing to work.
        super(Pancetta.this, "POST", REST_PATH, content, GetTosResponse.class);
        set("alt", "json");
      }

      @Override
      public Gettos set(String parameterName, Object value) {
        // Narrowing override kept so chained calls stay typed.
        return (Gettos) super.set(parameterName, value);
      }
    }

    /**
     * Query user.
     *
     * Create a request for the method "sensor.queryuser".
     *
     * This request holds the parameters needed by the pancetta server. After setting any optional
     * parameters, call the {@link Queryuser#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.google.api.services.pancetta.model.QueryUserRequest}
     * @return the request
     */
    public Queryuser queryuser(QueryUserRequest content) throws IOException {
      // Initialized before return so client-wide setup applies to this request.
      Queryuser result = new Queryuser(content);
      initialize(result);
      return result;
    }

    /**
     * Sends POST to "sensor/queryuser" and parses the reply into QueryUserResponse.
     */
    public class Queryuser extends PancettaRequest<QueryUserResponse> {

      private static final String REST_PATH = "sensor/queryuser";

      /**
       * Query user.
       *
       * Create a request for the method "sensor.queryuser".
       *
       * @param content the {@link com.google.api.services.pancetta.model.QueryUserRequest}
       */
      protected Queryuser(QueryUserRequest content) {
        // Path and response class must be kept paired; a mismatch fails only when the reply is
        // parsed.
        super(Pancetta.this, "POST", REST_PATH, content, QueryUserResponse.class);
        set("alt", "json");
      }

      @Override
      public Queryuser set(String parameterName, Object value) {
        // Narrowing override kept so chained calls stay typed.
        return (Queryuser) super.set(parameterName, value);
      }
    }

    /**
     * Register mobile host.
     *
     * Create a request for the method "sensor.registermobilehost".
     *
     * This request holds the parameters needed by the pancetta server. After setting any optional
     * parameters, call the {@link Registermobilehost#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link com.google.api.services.pancetta.model.RegisterMobileHostRequest}
     * @return the request
     */
    public Registermobilehost registermobilehost(RegisterMobileHostRequest content)
        throws IOException {
      // Initialized before return so client-wide setup applies to this request.
      Registermobilehost result = new Registermobilehost(content);
      initialize(result);
      return result;
    }

    /**
     * Sends POST to "sensor/registermobilehost" and parses the reply into
     * RegisterMobileHostResponse.
     */
    public class Registermobilehost extends PancettaRequest<RegisterMobileHostResponse> {

      private static final String REST_PATH = "sensor/registermobilehost";

      /**
       * Register mobile host.
       *
       * Create a request for the method "sensor.registermobilehost".
       *
       * @param content the {@link com.google.api.services.pancetta.model.RegisterMobileHostRequest}
       */
      protected Registermobilehost(RegisterMobileHostRequest content) {
        // "alt" set to "json" fixes the reply format that the JSON parser expects.
        super(Pancetta.this, "POST", REST_PATH, content, RegisterMobileHostResponse.class);
        set("alt", "json");
      }

      @Override
      public Registermobilehost set(String parameterName, Object value) {
        // Narrowing override kept so chained calls stay typed.
        return (Registermobilehost) super.set(parameterName, value);
      }
    }

    /**
     * Register user.
     *
     * Create a request for the method "sensor.registeruser".
     *
     * This request holds the parameters needed by the pancetta server. After setting any optional
     * parameters, call the {@link Registeruser#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.google.api.services.pancetta.model.RegisterUserRequest}
     * @return the request
     */
    public Registeruser registeruser(RegisterUserRequest content) throws IOException {
      // Initialized before return so client-wide setup applies to this request.
      Registeruser result = new Registeruser(content);
      initialize(result);
      return result;
    }

    /**
     * Sends POST to "sensor/registeruser" and parses the reply into RegisterUserResponse.
     */
    public class Registeruser extends PancettaRequest<RegisterUserResponse> {

      private static final String REST_PATH = "sensor/registeruser";

      /**
       * Register user.
       *
       * Create a request for the method "sensor.registeruser".
       *
       * @param content the {@link com.google.api.services.pancetta.model.RegisterUserRequest}
       */
      protected Registeruser(RegisterUserRequest content) {
        // POST with a JSON body; the path is joined to the root URL and service path.
        super(Pancetta.this, "POST", REST_PATH, content, RegisterUserResponse.class);
        set("alt", "json");
      }

      @Override
      public Registeruser set(String parameterName, Object value) {
        // Narrowing override kept so chained calls stay typed.
        return (Registeruser) super.set(parameterName, value);
      }
    }

    /**
     * Upload sensor data frames.
     *
     * Create a request for the method "sensor.uploadsensordataframesv0".
     *
     * This request holds the parameters needed by the pancetta server. After setting any optional
     * parameters, call the {@link Uploadsensordataframesv0#execute()} method to invoke the remote
     * operation.
     *
     * @param content the
     *        {@link com.google.api.services.pancetta.model.UploadSensorDataFramesV0Request}
     * @return the request
     */
    public Uploadsensordataframesv0 uploadsensordataframesv0(UploadSensorDataFramesV0Request content)
        throws IOException {
      // Initialized before return so client-wide setup applies to this request.
      Uploadsensordataframesv0 result = new Uploadsensordataframesv0(content);
      initialize(result);
      return result;
    }

    /**
     * Sends POST to "sensor/uploadsensordataframesv0"; the frames carry ciphertext that is already
     * Base64 encoded.
     */
    public class Uploadsensordataframesv0 extends PancettaRequest<UploadSensorDataFramesV0Response> {

      private static final String REST_PATH = "sensor/uploadsensordataframesv0";

      /**
       * Upload sensor data frames.
       *
       * Create a request for the method "sensor.uploadsensordataframesv0".
       *
       * @param content the
       *        {@link com.google.api.services.pancetta.model.UploadSensorDataFramesV0Request}
       */
      protected Uploadsensordataframesv0(UploadSensorDataFramesV0Request content) {
        // The whole content is serialized into one JSON body, so large uploads are held in memory.
        super(Pancetta.this, "POST", REST_PATH, content, UploadSensorDataFramesV0Response.class);
        set("alt", "json");
      }

      @Override
      public Uploadsensordataframesv0 set(String parameterName, Object value) {
        // Narrowing override kept so chained calls stay typed.
        return (Uploadsensordataframesv0) super.set(parameterName, value);
      }
    }

    /**
     * Upload streams.
     *
     * Create a request for the method "sensor.uploadstreams".
     *
     * This request holds the parameters needed by the pancetta server. After setting any optional
     * parameters, call the {@link Uploadstreams#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.google.api.services.pancetta.model.UploadStreamsRequest}
     * @return the request
     */
    public Uploadstreams uploadstreams(UploadStreamsRequest content) throws IOException {
      // Initialized before return so client-wide setup applies to this request.
      Uploadstreams result = new Uploadstreams(content);
      initialize(result);
      return result;
    }

    /**
     * Sends POST to "sensor/uploadstreams" and parses the reply into UploadStreamsResponse.
     */
    public class Uploadstreams extends PancettaRequest<UploadStreamsResponse> {

      private static final String REST_PATH = "sensor/uploadstreams";

      /**
       * Upload streams.
       *
       * Create a request for the method "sensor.uploadstreams".
       *
       * @param content the {@link com.google.api.services.pancetta.model.UploadStreamsRequest}
       */
      protected Uploadstreams(UploadStreamsRequest content) {
        // "alt" set to "json" keeps the reply in JSON for parsing.
        super(Pancetta.this, "POST", REST_PATH, content, UploadStreamsResponse.class);
        set("alt", "json");
      }

      @Override
      public Uploadstreams set(String parameterName, Object value) {
        // Narrowing override kept so chained calls stay typed.
        return (Uploadstreams) super.set(parameterName, value);
      }
    }

  }

  /**
   * Builder for {@link Pancetta}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport, which should normally be:
     *        <ul>
     *        <li>Google App Engine:
     *        {@code com.google.api.client.extensions.appengine.http.UrlFetchTransport}</li>
     *        <li>Android: {@code newCompatibleTransport} from
     *        {@code com.google.api.client.extensions.android.http.AndroidHttp}</li>
     *        <li>Java: {@link com.google.api.client.googleapis.javanet.GoogleNetHttpTransport#newTrustedTransport()}
     *        </li>
     *        </ul>
     * @param jsonFactory JSON factory, which may be:
     *        <ul>
     *        <li>Jackson: {@code com.google.api.client.json.jackson2.JacksonFactory}</li>
     *        <li>Google GSON: {@code com.google.api.client.json.gson.GsonFactory}</li>
     *        <li>Android Honeycomb or higher:
     *        {@code com.google.api.client.extensions.android.json.AndroidJsonFactory}</li>
     *        </ul>
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      super(
          transport,
          jsonFactory,
          "https://www.googleapis.com/",
          "pancetta/v1/",
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link Pancetta}. */
    @Override
    public Pancetta build() {
      // Each call creates a new client from the builder's current settings.
      return new Pancetta(this);
    }

    /**
     * Overridden only to return Builder, so chained calls keep the subclass type.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    /**
     * Overridden only to return Builder, so chained calls keep the subclass type.
     */
    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }
  }
}
