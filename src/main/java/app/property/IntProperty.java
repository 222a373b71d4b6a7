/*
 * Property specialised to Integer whose boxed writes all funnel into the primitive setValue that
 * subclasses implement.
 */
package app.property;

public abstract class IntProperty<T> extends Property<T, Integer> {
    public IntProperty(String name) {
        super(Integer.class, name);
    }

    public abstract void setValue(T t, int i);

    @Override
    public void set(T object, Integer value) {
        setValue(object, (int) value);
    }

    /**
     * Final boxed overload, so callers holding an Integer reach the int setter; a null value fails
     * on unboxing.
     */
    public final void setValue(T object, Integer value) {
        setValue(object, (int) value);
    }
}
