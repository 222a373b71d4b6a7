/*
 * Base for named accessors that read a value of type V from an object of type T; writing is
 * refused unless a subclass overrides set.
 */
package app.property;

import app.text.CommonUtils;

public abstract class Property<T, V> {
    private final String name;

    public Property(Class<V> cls, String str) {
        this.name = str;
    }

    public abstract V get(T t);

    public String getName() {
        return this.name;
    }

    public void set(T t, V v) {
        // Default makes every property read-only; the message names the property, for example
        // "Property alpha is read-only".
        throw new UnsupportedOperationException(android.support.v4.media.a_2.l(CommonUtils.newStringBuilder("Property "), this.name, " is read-only"));
    }
}
