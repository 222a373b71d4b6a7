package net.solravia;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.a_2;
import okhttp3.b0_2;
import okhttp3.e0_2;
import okhttp3.e_2;
import okhttp3.g0_2;
import okhttp3.j_2;
import okhttp3.k_2;
import okhttp3.t_2;
import okhttp3.y_2;

import ul.c_2;
import ul.d_2;
import ul.g_2;

public abstract class ConnectionInternals {
  /**
   * Public, non-final and null until assigned. Every caller uses whichever subclass was assigned
   * last.
   */
  public static ConnectionInternals instance;

  public abstract void addLenient(t_2.a_2 builder, String line);

  public abstract void addHeaderPair(t_2.a_2 builder, String name, String value);

  public abstract void configureTlsSpec(k_2 tlsSpec, SSLSocket sslSocket, boolean isFallback);

  public abstract int responseCode(e0_2.a_2 builder);

  public abstract boolean isReusable(j_2 pool, c_2 connection);

  public abstract Socket openSocket(j_2 pool, a_2 address, g_2 streamAllocation);

  public abstract boolean equalsAddress(a_2 a, a_2 b);

  public abstract c_2 acquireConnection(
      j_2 pool, a_2 address, g_2 streamAllocation, g0_2 route);

  public abstract boolean isHostnameError(IllegalArgumentException e);

  public abstract e_2 newCall(y_2 client, b0_2 request);

  public abstract void poolConnection(j_2 pool, c_2 connection);

  public abstract g_2 streamAllocationOf(e_2 call);

  public abstract d_2 getRouteDatabase(j_2 connectionPool);
}
