/*
 * Declares an empty request type with no fields or methods.
 */
package app.jsonrpc.model;

public class JsonRequest {
}
