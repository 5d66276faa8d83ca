/*
 * Contract for a JSON-RPC handler: isValid tests a method name, and execute turns a request into a
 * response.
 */
package app.jsonrpc;

import app.jsonrpc.model.JsonResponse;
import app.jsonrpc.model.JsonRequest;

import org.json.JSONException;

public interface JsonOperation {
    boolean isValid(String method) throws JSONException;

    JsonResponse execute(JsonRequest request) throws InterruptedException;
}
