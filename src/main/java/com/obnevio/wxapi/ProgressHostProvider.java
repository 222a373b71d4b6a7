/*
 * Supplies the ProgressHost to use, so callers can reach it without holding it.
 */
package com.obnevio.wxapi;

public interface ProgressHostProvider {

    ProgressHost getProgressHost();
}
