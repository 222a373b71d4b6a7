package contentclass;

/**
 * Reprocesses a copied note of a content class through a draft editor (E) that carries the
 * copy's data; none of this app's content classes has one (see ContentClasses.getHandler).
 */
public interface ContentClassHandler<E> {
    void process(E editor, int reason);
}
