/*
 * Property specialised to Float that routes boxed writes to a primitive setter subclasses
 * implement.
 */
package app.property;

public abstract class FloatProperty<T> extends Property<T, Float> {
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(T t, float f);

    @Override
    public void set(T object, Float value) {
        // Unboxes before delegating, so a null value throws instead of reaching setValue.
        setValue(object, (float) value);
    }
}
