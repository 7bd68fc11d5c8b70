/*
 * Base of the requests sent through a Pancetta client: it passes the HTTP method, URI template,
 * JSON body and response class to the JSON client request it extends.
 */
package com.google.api.services.pancetta;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Pancetta request.
 *
 * @param <T> type of the response
 */
public abstract class PancettaRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Pancetta client
   * @param method HTTP method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content a POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public PancettaRequest(Pancetta client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    super(client, method, uriTemplate, content, responseClass);
  }

  @Override
  public PancettaRequest<T> set(String parameterName, Object value) {
    // Narrows the return type so that set calls can be chained on a PancettaRequest without losing
    // its type.
    return (PancettaRequest<T>) super.set(parameterName, value);
  }
}
