/*
 * Declares a set of hooks into OkHttp internals: header building, TLS setup, connection pool
 * access, stream allocation and route tracking. The hooks are reached through a single static
 * instance, which some implementation must assign before any caller uses it. With this
 * indirection, code in this package can call those operations through one abstract type.
 */
package net.solravia;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Route;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.OkHttpClient;

import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

public abstract class ConnectionInternals {
  /**
   * Starts null and stays so until an implementation assigns it; every hook call goes through this
   * reference.
   */
  public static ConnectionInternals instance;

  public abstract void addLenient(Headers.Builder builder, String line);

  public abstract void addHeaderPair(Headers.Builder builder, String name, String value);

  public abstract void configureTlsSpec(ConnectionSpec tlsSpec, SSLSocket sslSocket, boolean isFallback);

  public abstract int responseCode(Response.Builder builder);

  public abstract boolean isReusable(ConnectionPool pool, RealConnection connection);

  public abstract Socket openSocket(ConnectionPool pool, Address address, StreamAllocation streamAllocation);

  public abstract boolean equalsAddress(Address a, Address b);

  public abstract RealConnection acquireConnection(
      ConnectionPool pool, Address address, StreamAllocation streamAllocation, Route route);

  public abstract boolean isHostnameError(IllegalArgumentException e);

  public abstract Call newCall(OkHttpClient client, Request request);

  public abstract void poolConnection(ConnectionPool pool, RealConnection connection);

  public abstract StreamAllocation streamAllocationOf(Call call);

  public abstract RouteDatabase getRouteDatabase(ConnectionPool connectionPool);
}
