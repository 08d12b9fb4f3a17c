/*
 * A checked exception that signRequest and handleResponse in NetworkTask may throw.
 */
package com.ixridor.sdk.network.network;

public class AuthorizationError extends Exception {
}
