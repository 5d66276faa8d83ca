/*
 * Declares an empty response type with no fields or methods.
 */
package app.jsonrpc.model;

public class JsonResponse {
}
