/*
 * A small mutable box holding one public value of type T.
 */
package com.evernote.util;

public class ValueHolder<T> {
  public T value;

  public ValueHolder(T value) {
    this.value = value;
  }
}
